#!/usr/bin/env bash
# Boots the app under Robolectric (its host) and makes the game script's bridge calls given as arguments,
# one call per argument: its first word is the method of prinoRio.ApkManager or prinoRio.AdManager, the
# other words its string arguments, e.g.  ./start.sh 'sendMsg initSDK 1.0.0' ShowBannerAd
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >/dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" demo.AppStart "$@"
