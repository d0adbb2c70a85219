#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path and
# runs aapt once: R for the app and every library, and the resource apk that Robolectric reads.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t="$top/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aars/unpacked" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
resdirs=(-S "$top/res")
packages=com.alexfu.countdownview:com.pelvinix.appumslibrary:com.example.library
# aapt keeps the first of two definitions of an attr: a library before the ones it builds on (reverse order works)
for aar in $(ls -r "$t"/aars/main/*.aar) "$t"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  out="$t/aars/unpacked/$name"
  [ -d "$out" ] || unzip -qo "$aar" -d "$out"
  case "$aar" in
    "$t"/aars/main/*) dest="$t/classes" ;;
    *) [ -f "$t/aars/main/$name.aar" ] && continue; dest="$t/test-classes" ;;
  esac
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
  if [ "$dest" = "$t/classes" ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    resdirs+=(-S "$out/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$top/AndroidManifest.xml" "${resdirs[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$packages"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.pelvinix.music_pitcher
PROPS
