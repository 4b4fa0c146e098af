#!/bin/bash
# Runs in the project dir (antrun, generate-sources). Compiles src/main/res with the res/ of every unpacked AAR
# using Debian's aapt against API 29 framework-res, writes R.java for the app and each library package,
# the resource apk, and the test_config.properties that Robolectric reads from the test class path.
set -euo pipefail
PKG=$1
JETIFIER_CP=${2:-}
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools $T/merged-assets
# unpack each AAR copied by maven-dependency-plugin into target/aar/<group.artifact-version>/
rm -rf $T/aar; mkdir -p $T/aar
unpack() { local d=$T/aar/$(basename "$1" .aar) A; A=$(realpath "$1"); rm -rf "$d"; mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -qo "$A" -d "$d"; else (cd "$d" && jar xf "$A"); fi; }   # jar: the JDK's, if unzip is missing
old=()
for a in $T/aars/*.aar; do
  unpack "$a"; d=$T/aar/$(basename "$a" .aar)
  # an AAR built on the old support library (its classes or layouts name android.support) is rewritten to androidx
  if grep -rqs 'android\.support\.' "$d/res" || { [ -f "$d/classes.jar" ] && (mkdir -p "$d.x" && cd "$d.x" && jar xf "../$(basename "$d")/classes.jar" && grep -rqa 'android/support/' .); }; then old+=("$a"); fi
  rm -rf "$d.x"
done
if [ ${#old[@]} -gt 0 ]; then
  java -cp "$JETIFIER_CP" buildtools/Jetify.java "${old[@]}"
  for a in "${old[@]}"; do unpack "$a"; done
fi
res=(-S src/main/res); pkgs=()
for m in $(ls $T/aar/*/AndroidManifest.xml | sort); do
  d=$(dirname "$m")
  p=$(tr '\n' ' ' < "$m" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && [ "$p" != "$PKG" ] && pkgs+=("$p")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/merged-assets/
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/merged-assets/
pkgs+=(com.android.inputmethod.latin com.dramerio.tmelib com.timmy.fortunewheel)   # the last: R.id.iv_go of the fortune wheel stand-in
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -A $T/merged-assets \
  -I "$FW" -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/resources.ap_ 2>&1 | tee $T/aapt.log   # with set -o pipefail a failing aapt fails the build; mvn -q hides [exec] lines, so read target/aapt.log
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$B/$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/$T/merged-assets
android_custom_package=$PKG
PROPS
