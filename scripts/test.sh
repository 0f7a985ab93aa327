#!/usr/bin/env bash
# Builds the app, starts the replacement market server (stubs/) and runs the Robolectric tests.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile
bash stubs/server.sh start
trap 'bash stubs/server.sh stop' EXIT
mvn -B test
