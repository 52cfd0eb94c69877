#!/usr/bin/env bash
# Run from the project root (bash build/fixpoint.sh). Puts every source file back into the build except the kept-out section
# of out-of-build.txt (the lines above the marker), then compiles and moves each file with an
# error below the marker, until the build compiles. Leaves out-of-build.txt updated.
set -u
mkdir -p target
MARK='# --- not compiling yet ---'
grep -q -x -F -- "$MARK" out-of-build.txt || { echo "$MARK" >> out-of-build.txt; }
sed -n "1,/^$MARK\$/p" out-of-build.txt > /tmp/fp.$$.keep
cp /tmp/fp.$$.keep out-of-build.txt
for i in $(seq 1 40); do
  rm -rf target/classes/com/sollazo target/classes/app target/classes/com/smarteist target/classes/server target/classes/META-INF/*.kotlin_module target/kotlin-ic; mvn -B -o -q compile > target/fp.log 2>&1 && { echo "iteration $i: compiles"; rm -f /tmp/fp.$$.*; exit 0; }
  grep '^\[ERROR\]' target/fp.log | grep -oE 'target/in-build/[^:]+\.(java|kt)' | sed 's#target/in-build/##' | sort -u > /tmp/fp.$$.bad
  n=$(wc -l < /tmp/fp.$$.bad)
  echo "iteration $i: $n files with errors"
  if [ "$n" = 0 ]; then echo "errors outside the linked files:"; grep ERROR target/fp.log | head -20; exit 1; fi
  { cat /tmp/fp.$$.keep; sed -n "/^$MARK\$/,\$p" out-of-build.txt | tail -n +2 | cat - /tmp/fp.$$.bad | sed '/^$/d' | sort -u; } > /tmp/fp.$$.new
  cp /tmp/fp.$$.new out-of-build.txt
done
