#!/bin/bash
# Starts LANTANIX on http://localhost:8080: the database first (db.sh), then Jetty.
set -e
cd "$(dirname "$0")"
./db.sh
cd ..
mvn -q -N install
mvn -q -pl stubs install -DskipTests
mvn -q -pl 001_LANTANIX jetty:run
