#!/bin/bash
# Starts the app in its host: the stand-in servers (stubs/), the app booted under Robolectric as a
# freshly installed device, its launcher activity followed to the screen it ends on; writes that
# screen as a PNG and its texts (default directory: target/start). Extra arguments go to Maven
# (e.g. -o to stay offline).
# usage: build/start.sh [-Dstart.out=DIR] [maven options]
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -B test -Dtest=StartLauncherRun -Dsurefire.failIfNoSpecifiedTests=false "$@"
