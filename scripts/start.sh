#!/usr/bin/env bash
# Starts the app: MainActivity under Robolectric receives one Dart call and prints the answer, or
# the screen that the call opened.
#   bash scripts/start.sh CHANNEL METHOD [JSON_ARGUMENTS]
# e.g. bash scripts/start.sh flutter_native_interactive_channel getReadAgreementInfo
set -euo pipefail
cd "$(dirname "$0")/.."
[ $# -ge 2 ] || { sed -n 2,5p "$0"; exit 2; }
bash scripts/prepare.sh
START_CHANNEL="$1" START_METHOD="$2" START_ARGS="${3:-}" \
  mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
