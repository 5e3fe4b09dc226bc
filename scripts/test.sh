#!/usr/bin/env bash
# Builds the app and runs its tests: scripts/prepare.sh, then Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/prepare.sh
mvn -B test "$@"
