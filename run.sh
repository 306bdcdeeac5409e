#!/usr/bin/env bash
# Starts Pinkr in MicroEmulator's window (under Xvfb when DISPLAY points there), building it first
# when needed, with the stand-ins of stubs/ beside it:
#   - the tracker server, on http://127.0.0.1:$PINKR_PORT/ (type that as the Server URL);
#   - the Bluetooth GPS device "GPS Receiver", on BlueCove's emulated stack, sending $PINKR_NMEA;
#   - the phone's own GPS (JSR-179), reading $PINKR_TRACK.
# Settings, each with its default:
#   PINKR_HOME=$HOME/.pinkr   the phone's home: record stores under .microemulator/suite-null/,
#                             files under .microemulator/filesystem/
#   PINKR_TRACK=stubs/track.txt  PINKR_NMEA=stubs/gps.nmea  PINKR_PORT=8080  PINKR_BT_PORT=8091
set -e
cd "$(dirname "$0")"
PINKR_HOME=${PINKR_HOME:-$HOME/.pinkr}
PINKR_TRACK=${PINKR_TRACK:-stubs/track.txt}
PINKR_NMEA=${PINKR_NMEA:-stubs/gps.nmea}
PINKR_PORT=${PINKR_PORT:-8080}
PINKR_BT_PORT=${PINKR_BT_PORT:-8091}

if [ ! -f target/classpath.txt ] || [ ! -f target/pinkr.jar ] || [ -n "$(find pom.xml src stubs -newer target/pinkr.jar 2>/dev/null | head -n 1)" ]; then
  mvn -q -B package dependency:build-classpath -DskipTests -Dmdep.includeScope=provided -Dmdep.outputFile=target/classpath.txt
fi
CP="$(cat target/classpath.txt):target/pinkr-stubs.jar"
mkdir -p "$PINKR_HOME"

trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -cp "$CP" org.brivolia.pink.stubs.TrackerServer "$PINKR_PORT" &
java -cp "$CP" -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistry=true \
  -Dbluecove.emu.rmiRegistryPort="$PINKR_BT_PORT" -Dbluecove.emulator.properties=stubs/bluecove.properties \
  -Dbluecove.deviceAddress=0B1000000042 org.brivolia.pink.stubs.GpsDevice "$PINKR_NMEA" &
sleep 3
java -cp "$CP" -Duser.home="$PINKR_HOME" -Dmicroedition.location.version=1.0 -Dpinkr.track="$PINKR_TRACK" \
  -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryPort="$PINKR_BT_PORT" \
  org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem \
  --appclasspath target/pinkr.jar org.brivolia.pink.m.PinkrMIDlet "$@"
