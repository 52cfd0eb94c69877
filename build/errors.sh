#!/usr/bin/env bash
# Run from the project root (bash build/errors.sh). Diagnostic, leaves out-of-build.txt as it was:
# puts every file in (except the kept-out section), compiles and lists the Kotlin errors per file; takes the
# failing .kt files out until Kotlin passes, then lists javac's errors per file (all files in but those .kt).
# Output: target/errors.txt (per-file error counts), target/errors-kotlin.log, target/errors-java.log.
set -u
mkdir -p target
MARK='# --- not compiling yet ---'
cp out-of-build.txt target/oob.saved
sed -n "1,/^$MARK\$/p" target/oob.saved > out-of-build.txt
: > target/kt-errors.txt
for i in 1 2 3 4 5 6 7 8; do
  rm -rf target/classes/com/sollazo target/classes/app target/classes/com/smarteist target/classes/server target/classes/META-INF/*.kotlin_module target/kotlin-ic; mvn -B -o -q compile > target/errors-build.log 2>&1
  grep '^\[ERROR\] file://' target/errors-build.log | sort -u > target/kt-now.txt
  [ -s target/kt-now.txt ] || break
  cat target/kt-now.txt >> target/kt-errors.txt
  grep -oE 'target/in-build/[^:]+\.kt' target/kt-now.txt | sed 's#target/in-build/##' | sort -u >> out-of-build.txt
done
cp target/errors-build.log target/errors-java.log
sort -u target/kt-errors.txt > target/errors-kotlin.log
cp target/oob.saved out-of-build.txt
{ grep -oE 'target/in-build/[^:]+\.kt' target/errors-kotlin.log ;
  grep '^\[ERROR\] /' target/errors-java.log | sort -u | grep -oE 'target/in-build/[^:]+\.java'; } | sed 's#target/in-build/##' | sort | uniq -c | sort -rn > target/errors.txt
echo "files with errors: $(wc -l < target/errors.txt); errors: $(awk '{s+=$1} END {print s}' target/errors.txt) (Kotlin $(wc -l < target/errors-kotlin.log), javac $(grep '^\[ERROR\] /' target/errors-java.log | sort -u | wc -l))"
