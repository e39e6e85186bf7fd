#!/usr/bin/env bash
# Android steps of the Maven build (called by maven-antrun-plugin in generate-sources):
#   unpack: unzip each AAR dependency, put its classes on the class path, list its manifest for the merger
#   aapt:   make R.java and the resource package from the app's and the AARs' resources, and point Robolectric at them
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
case "$1" in
unpack)
  mkdir -p $T/aar-x $T/aar-test-x $T/classes $T/test-classes
  manifests=()
  for a in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
      unzip -q -o "$a" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && { unzip -q -o "$j" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; }  # 11: only META-INF inside
      done
    fi
    manifests+=("$d/AndroidManifest.xml")
  done
  (IFS=:; echo -n "${manifests[*]}") > $T/library-manifests.txt
  # AARs that only the tests bring (androidx.test monitor, espresso idling resource)
  for a in $T/aar-test/*.aar; do
    [ -f "$T/aar/$(basename "$a")" ] && continue
    d=$T/aar-test-x/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
      unzip -q -o "$a" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/test-classes -x 'META-INF/*'
    fi
  done
  ;;
aapt)
  res=(-S src/main/res)
  pkgs=()
  rm -rf $T/assets; mkdir -p $T/assets $T/generated-sources/r
  [ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
  for d in $T/aar-x/*; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
  aapt package -f -m --auto-add-overlay --no-version-vectors -M $T/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A $T/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
  mkdir -p $T/test-classes/com/android/tools
  cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.valdatra
PROPS
  ;;
esac
