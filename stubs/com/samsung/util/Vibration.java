/*
 * Stand-in for the Samsung phone API of the same name, which no registry serves: off a Samsung
 * phone there is no motor, so a vibration does nothing.
 */
package com.samsung.util;

public class Vibration {

    /**
     * Empty here; Samsung's version runs the vibration motor.
     */
    public static void start(int duration, int strength) {
    }
}
