#!/bin/sh
# Builds the MIDlet suite and starts it in MicroEmulator's window at 360x640, with the stand-in services of stubs/
# (score server and billing on 127.0.0.1:8765, also the JVM's HTTP proxy so that no request leaves this machine).
# Without a screen: xvfb-run -a ./play.sh
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
java stubs/ScoreServer.java 8765 &
STUB=$!
trap 'kill $STUB' EXIT INT TERM
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8765 -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=8765 -cp "target/game-1.0.0.jar:$(cat target/cp.txt)" \
  org.microemu.app.Main --resizableDevice 360 640 --propertiesjad target/game.jad --appclassloader system Enter "$@"
