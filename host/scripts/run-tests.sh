#!/bin/bash
# Runs the in-host tests: starts the IDE with configuration-test (the host's bundles plus the
# tests fragment com.callelor.voiceartisan.tests), whose runner runs every test class of the
# fragment once the workbench is up, prints the results and ends the IDE with 0 (all passed)
# or 1. Called by host/pom.xml at integration-test; can be run by hand after `mvn verify`
# (on a display: xvfb-run -a host/scripts/run-tests.sh).
#
#   run-tests.sh [TIMEOUT_SECONDS]      (default 900)
#
# Fresh workspace: host/target/test-workspace; fresh user.home: host/target/test-home (so no
# licence of the developer's own is seen); results: host/target/test-results.txt; the IDE's
# output: host/target/test-run.log. The p2 tests install from the update site stand-in
# (stubs/updatesite/target/repository), whose unsigned content p2 is told to allow.
# Extra JVM arguments: VA_TEST_VMARGS, e.g.
# "-Dvoiceartisan.tests.include=.*StartTest" to run a subset.
set -uo pipefail

here=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
target="$here/target"
limit=${1:-900}
results="$target/test-results.txt"
workspace="$target/test-workspace"
home="$target/test-home"
log="$target/test-run.log"

if [ -z "${DISPLAY:-}" ]; then
    echo "run-tests: DISPLAY is not set: run under Xvfb, e.g. xvfb-run -a mvn -B verify" >&2
    exit 1
fi

rm -rf "$workspace" "$home" "$results" "$log"
mkdir -p "$workspace" "$home"
: > "$log"

echo "run-tests: starting the IDE with the tests fragment (time limit ${limit}s)"
VA_CONFIGURATION="$target/eclipse/configuration-test" \
VA_VMARGS="-Duser.home=$home -Dvoiceartisan.tests.results=$results ${VA_TEST_VMARGS:-}
    -Dvoiceartisan.tests.updatesite=$here/../stubs/updatesite/target/repository -Declipse.p2.unsignedPolicy=allow" \
    timeout --kill-after=30 "$limit" "$here/start" "$workspace" -nosplash >>"$log" 2>&1 &
pid=$!
tail -n +1 -f --pid=$pid "$log" &
tailpid=$!

# The workbench application failing (e.g. a bundle that does not resolve), or the runner not
# being created (e.g. the plug-in's activator failing), leaves the JVM up without ever running
# the tests: stop it at once instead of waiting for the time limit.
failed_start=
while kill -0 $pid 2>/dev/null; do
    if grep -q -e '^!MESSAGE Application error' \
            -e "^!MESSAGE Unable to execute early startup code for .*'com.callelor.voiceartisan'" "$log"; then
        failed_start=1
        sleep 2
        for child in $(pgrep -P $pid); do kill -TERM "$child" 2>/dev/null; done
        for _ in $(seq 1 15); do kill -0 $pid 2>/dev/null || break; sleep 1; done
        for child in $(pgrep -P $pid); do kill -KILL "$child" 2>/dev/null; done
        break
    fi
    sleep 2
done
wait $pid
rc=$?
sleep 1
kill $tailpid 2>/dev/null
wait $tailpid 2>/dev/null

wslog="$workspace/.metadata/.log"
if [ -n "$failed_start" ]; then
    echo "run-tests: FAILED: the workbench or the test runner failed to start (see above and $wslog)" >&2
    exit 1
fi
if [ $rc -eq 124 ] || [ $rc -eq 137 ]; then
    echo "run-tests: FAILED: the IDE did not end within ${limit}s (no test run, or a test hung? see $log and $wslog)" >&2
    exit 1
fi
if [ ! -f "$results" ]; then
    echo "run-tests: FAILED: the IDE ended (exit $rc) without writing $results (was the tests fragment resolved? see $wslog)" >&2
    exit 1
fi
if [ $rc -ne 0 ]; then
    echo "run-tests: FAILED (exit $rc); results in $results" >&2
    exit 1
fi
echo "run-tests: all tests passed; results in $results"
