#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aars into a folder of its own (its res is read
# by build/aapt.sh) and, since Maven puts no AAR on a class path, its classes.jar and libs/*.jar
# into target/classes, which is on every compile and test class path.
set -euo pipefail
cd "${1:-$(dirname "$0")/../target}"
mkdir -p classes
for a in aars/*.aar; do
  d="${a%.aar}"
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -q -o "$a" -d "$d"
  # API 29's aapt reads ids declared as <item type="id">, not as <id>
  [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d classes -x 'META-INF/*'
  done
done
exit 0
