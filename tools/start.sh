#!/usr/bin/env bash
# Starts the app: the backend stand-in on loopback, then the launcher activity under Robolectric;
# prints what the first screen shows (and writes target/start-screen.png where native graphics work).
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
if tools/build.sh -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false > target/start.log 2>&1; then
  grep -E '^(===|  )' target/start.log
else
  tail -60 target/start.log
  exit 1
fi
