#!/usr/bin/env bash
# Builds the plug-in with the host and database stand-ins and runs every test. It starts the
# database stand-in first (a clean, seeded database each time) and runs under Xvfb when there is
# no display, since tests open the plug-in's dialogs.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/db/db.sh start
if [ -z "${DISPLAY:-}" ]; then
  xvfb-run -a -s "-screen 0 1280x1024x24" mvn -B test "$@"
else
  mvn -B test "$@"
fi
