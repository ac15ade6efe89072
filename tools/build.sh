#!/usr/bin/env bash
# One command from a clean checkout: installs aapt2, framework-res and unzip if missing, then runs Maven.
# Usage: tools/build.sh [maven args...]   (default: test)
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt2 >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
  SUDO=; [ "$(id -u)" -eq 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
exec mvn -B "${@:-test}"
