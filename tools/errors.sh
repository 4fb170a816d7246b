#!/bin/bash
# Shows each file's own compile errors: compiles every Java file at once (only the Kotlin files now in
# tools/not-built.txt stay out), prints the error lines per file under the given path prefixes (default all;
# Maven prints each error twice), and puts tools/not-built.txt back. Messages: target/errors.log
cd "$(dirname "$0")/.."
mkdir -p target
cp tools/not-built.txt target/not-built.save
{ grep '^#' target/not-built.save; grep -v '^#' target/not-built.save | grep '\.kt$'; } > tools/not-built.txt
mvn -q -o compile > target/errors.log 2>&1
cp target/not-built.save tools/not-built.txt
pat=$(printf '%s|' "${@:-.}"); pat=${pat%|}
grep -oE 'built-src/[^:]*\.(java|kt)' target/errors.log | sed 's#built-src/##' | grep -E "^($pat)" | sort | uniq -c | sort -rn
echo "total error lines: $(grep -c 'ERROR.*built-src' target/errors.log)"
