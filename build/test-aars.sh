#!/usr/bin/env bash
# Build step (generate-test-resources): puts the classes of Robolectric's androidx.test AARs on
# the test class path.
set -euo pipefail
cd "$(dirname "$0")/../target"
for aar in test-aars/*.aar; do
  [ -f "$aar" ] || continue
  unzip -p "$aar" classes.jar > test-aars/classes.tmp.jar
  unzip -qo test-aars/classes.tmp.jar -x 'META-INF/*' -d test-classes
done
rm -f test-aars/classes.tmp.jar
