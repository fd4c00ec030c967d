#!/usr/bin/env bash
# Starts the app as a tap on its icon does, on the Robolectric host (see README.md).
# External storage persists in target/device, as a device's does; when the app restarts itself
# (alarm, then exit), the alarm's launch runs here as a new process.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile dependency:build-classpath \
    -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test 2>&1 | sed 's/\x1b\[[0-9;]*m//g'
cp="target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)"
launch() {
    java -Dstart.by="$1" -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false \
        --add-opens=java.base/java.io=ALL-UNNAMED \
        -Dstart.storage=target/device -cp "$cp" com.velvevio.hospital.start.AppStart 2>/dev/null \
        | grep -v '^\[Robolectric\]'
}
launch tap
if [ -f target/device/relaunch ]; then
    rm target/device/relaunch
    echo "the alarm fires: the app starts again in a new process"
    launch alarm
fi
