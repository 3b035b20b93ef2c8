#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes,
# and has aapt make R and the resource apk from the app's and the AARs' resources.
set -e
mkdir -p target/aar target/classes target/generated-sources/r
res=""; pkgs=""
for a in target/aars/*.aar; do
  d=target/aar/$(basename "$a" .aar)
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../../../$a")
  if [ -f "$d/classes.jar" ]; then (cd target/classes && jar xf "../../$d/classes.jar"); fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M src/main/AndroidManifest.xml \
  -S src/main/res $res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
