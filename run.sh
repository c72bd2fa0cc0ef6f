#!/usr/bin/env bash
# Starts TimeConnector on this machine together with what it talks to here: the clocking API
# stand-in of stubs/ (port 8090) and a GreenMail SMTP/IMAP server (ports 3025/3143).
# Usage: bash run.sh [file|direct] [--setting=value ...]
#   file:   imports the booking file (clock.direct.communication=false), the default
#   direct: clocks push their bookings to /iclock (clock.direct.communication=true)
set -e
cd "$(dirname "$0")"
mode=${1:-file}
shift || true
mvn -B -q package -DskipTests
mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target
trap 'kill 0' EXIT
java stubs/ClockingApiStub.java &
java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.auth.disabled \
     -Dgreenmail.api.port=8025 -jar target/greenmail-standalone-1.6.15.jar > target/greenmail.log 2>&1 &
java -jar target/booking-service.jar --clock.direct.communication=$([ "$mode" = direct ] && echo true || echo false) "$@"
