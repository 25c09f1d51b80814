#!/bin/bash
# Builds the app and runs all tests on a clean checkout: installs aapt and android-framework-res where they
# are missing, starts the backend replacement (stubs/server) and runs Maven's tests against it.
set -e
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
STUB="${STUB_DIR:-$PWD/target/stub}"
bash stubs/server/run.sh "$STUB" --background
trap 'kill $(cat "$STUB/server.pid") 2>/dev/null || true' EXIT
mvn -B "$@" test -DhostArgs="$(cat "$STUB/jvm.args")"
