#!/usr/bin/env bash
# The start command: builds the app and starts it under Robolectric, then reads commands from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test >&2
cp="target/test-classes:target/classes:target/aar/androidx.test.monitor/classes.jar:$(tr ':' '\n' < target/test-classpath.txt | grep -v '\.aar$' | paste -sd:)"
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=tools/hosts --add-opens java.base/java.io=ALL-UNNAMED -Xmx3g -cp "$cp" org.junit.runner.JUnitCore com.veltarix.onelink.host.StartApp
