#!/usr/bin/env bash
# Unpacks the AAR dependencies into the class folders and makes R and the resource table with
# Debian's aapt, so that Robolectric can run the app (see README.md).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=() pkgs=()
for kind in main test; do
  out="$t/classes"; [ "$kind" = test ] && out="$t/test-classes"
  for aar in "$t/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    x="$t/aar/x/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$x"
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -q -o "$jar" -x 'META-INF/*' -d "$out" >/dev/null || [ $? -eq 11 ]
    done
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res+=(-S "$x/res"); fi
    if [ -s "$x/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
echo "android_resource_apk=$(pwd)/$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
