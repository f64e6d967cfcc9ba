/*
 * Stand-in for the Samsung phone API of the same name, which no registry serves: it lets the
 * reader compile and run off a Samsung phone, where there is no backlight to switch.
 */
package com.samsung.util;

public class LCDLight {

    /**
     * Empty here, as is off; Samsung's versions switch the backlight.
     */
    public static void on(int duration) {
    }

    public static void off() {
    }
}
