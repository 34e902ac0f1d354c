#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build dir>/aar (argument 1, default target), puts their
# classes on the class path (<build dir>/classes), and links the app's resources with Debian's aapt, writing R for the app and
# for every AAR package, and the resources file and config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r"
res_args=() pkgs=()
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d="$T/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$j" ] && { unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' || [ $? = 11 ]; }
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FW" -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$T/app.ap_"
# the app keeps its own Manifest.java, which mirrors the manifest's permission
rm -f "$T/generated-sources/r/com/dralenia/wlhy/vhc/Manifest.java"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$T" && pwd)/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dralenia.wlhy.vhc
PROPS
