#!/bin/bash
# Runs the in-host tests: starts the IDE with configuration-test (the host's bundles plus the
# tests fragment com.callelor.voiceartisan.tests), whose runner runs every test class of the
# fragment once the workbench is up, prints the results and ends the IDE with 0 (all passed)
# or 1. Called by host/pom.xml at integration-test; can be run by hand after `mvn verify`.
#
#   run-tests.sh [TIMEOUT_SECONDS]      (default 900)
#
# Fresh workspace: host/target/test-workspace; fresh user.home: host/target/test-home (so no
# licence of the developer's own is seen); results: host/target/test-results.txt.
set -uo pipefail

here=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
target="$here/target"
limit=${1:-900}
results="$target/test-results.txt"
workspace="$target/test-workspace"
home="$target/test-home"

if [ -z "${DISPLAY:-}" ]; then
    echo "run-tests: DISPLAY is not set: run under Xvfb, e.g. xvfb-run -a mvn -B verify" >&2
    exit 1
fi

rm -rf "$workspace" "$home" "$results"
mkdir -p "$workspace" "$home"

echo "run-tests: starting the IDE with the tests fragment (time limit ${limit}s)"
VA_CONFIGURATION="$target/eclipse/configuration-test" \
VA_VMARGS="-Duser.home=$home -Dvoiceartisan.tests.results=$results ${VA_TEST_VMARGS:-}" \
    timeout --kill-after=30 "$limit" "$here/start" "$workspace" -nosplash
rc=$?

if [ $rc -eq 124 ] || [ $rc -eq 137 ]; then
    echo "run-tests: FAILED: the IDE did not end within ${limit}s (no test run? see $workspace/.metadata/.log)" >&2
    [ -f "$workspace/.metadata/.log" ] && tail -n 60 "$workspace/.metadata/.log" >&2
    exit 1
fi
if [ ! -f "$results" ]; then
    echo "run-tests: FAILED: the IDE ended (exit $rc) without writing $results (was the tests fragment resolved? see $workspace/.metadata/.log)" >&2
    [ -f "$workspace/.metadata/.log" ] && tail -n 60 "$workspace/.metadata/.log" >&2
    exit 1
fi
if [ $rc -ne 0 ]; then
    echo "run-tests: FAILED (exit $rc); results in $results" >&2
    exit 1
fi
echo "run-tests: all tests passed; results in $results"
