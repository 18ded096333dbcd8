#!/usr/bin/env bash
# Starts the example host with the plug-in loaded: the database stand-in first, then the host
# window on its connection (under Xvfb on display :99 when there is no display).
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/db/db.sh start
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:99
  pgrep -f "Xvfb :99" >/dev/null || (Xvfb :99 -screen 0 1280x1024x24 >/dev/null 2>&1 &)
  sleep 1
fi
exec java -cp "target/classes:$(cat target/classpath.txt)" example.ExampleHost
