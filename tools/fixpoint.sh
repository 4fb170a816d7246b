#!/bin/bash
# Recomputes tools/not-built.txt: starts from every file, compiles again and again, and lists each file
# with a compile error, until the rest compiles. Run from the checkout after a change: bash tools/fixpoint.sh
cd "$(dirname "$0")/.."
mkdir -p target
grep '^#' tools/not-built.txt > target/not-built.head
cp target/not-built.head tools/not-built.txt
LOG=target/fixpoint.log
for i in $(seq 1 40); do
  if mvn -q -o compile > $LOG 2>&1; then
    { cat target/not-built.head; grep -v '^#' tools/not-built.txt | sort -u; } > $LOG.nb
    cp $LOG.nb tools/not-built.txt
    echo "compiled after $i rounds; $(grep -vc '^#' tools/not-built.txt) files not built"; exit 0
  fi
  grep -oE 'built-src/[^:]*\.(kt|java)' $LOG | sed 's#built-src/##' | sort -u > $LOG.bad
  echo "round $i: $(wc -l < $LOG.bad) files with errors"
  [ -s $LOG.bad ] || { echo "no file named in the errors; see $LOG"; exit 1; }
  cat $LOG.bad >> tools/not-built.txt
done
