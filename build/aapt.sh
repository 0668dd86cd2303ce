#!/usr/bin/env bash
# Compiles src/main/res and src/main/assets with every unpacked AAR's res (target/aars/*/res):
# writes R.java for the app and for each library package named below, and the resource apk
# that Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
out="${1:-target}"
mkdir -p "$out/generated-sources/r"
args=(-S src/main/res)
for d in "$out"/aars/*/res; do [ -d "$d" ] && args+=(-S "$d"); done
# library packages whose R the code or the libraries read: each AAR's own package, from its
# manifest, and those that the code imports R from without a served AAR
pkgs=$( (for m in "$out"/aars/*/AndroidManifest.xml; do
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m"; done
  echo butterknife; echo cc.shinichi.library; echo com.donkingliang.imageselector) | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
