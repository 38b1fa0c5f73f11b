#!/usr/bin/env bash
# The start command: builds, then runs the app under Robolectric as a TV (stub.tv.TvConsole) with
# the API stand-in server on 127.0.0.1 (port 8024, or --port). Remote commands come from standard
# input. Options: --maker NAME --model NAME (the device's Build values), --network NAME (the API
# stand-in's network: default, city, wildred), --no-gms (no Play services on the device).
set -euo pipefail
cd "$(dirname "$0")/../.."
props=()
while [ $# -gt 0 ]; do
  case "$1" in
    --maker) props+=("-Dtv.maker=$2"); shift 2 ;;
    --model) props+=("-Dtv.model=$2"); shift 2 ;;
    --network) props+=("-Dtv.network=$2"); shift 2 ;;
    --port) props+=("-Dtv.port=$2"); shift 2 ;;
    --no-gms) props+=("-Dtv.gms=false"); shift ;;
    *) echo "unknown option $1" >&2; exit 2 ;;
  esac
done
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false "${props[@]}" \
  -cp "target/test-classes:target/classes:$(cat target/classpath)" stub.tv.TvConsole
