#!/bin/sh
# Starts build X (package X, MIDlet X.ML) in MicroEmulator's phone window: ./run.sh X [book folder]
# The book folder defaults to book/plain, and to book/xor for N, whose config reads XOR-encoded chapters.
set -e
cd "$(dirname "$0")"
X=${1:?usage: ./run.sh D|E|L|M|N|O|S|T [book folder]}
[ "$X" = N ] && BOOK=book/xor || BOOK=book/plain
BOOK=${2:-$BOOK}
mvn -q compile
JAR=${HOME}/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
exec java -Duser.home="${HOME}/.bookreader/$X" -cp "$JAR:target/classes:$BOOK" org.microemu.app.Main --usesystemclassloader "$X.ML"
