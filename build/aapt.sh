#!/usr/bin/env bash
# Android resources for the Maven build (run by exec-maven-plugin in generate-sources).
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes into
# target/classes, has Debian's aapt build R.java (app and AAR packages) and the resource APK from
# src/main/res and the AARs' res, and points Robolectric at them through test_config.properties.
set -euo pipefail
framework=$1
top=$(pwd)
t=$2
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res_args=(-S "$top/src/main/res" -S "$top/stubs/pdftron/res")
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes"
    # aapt reads <id name="x"/> only as <item type="id" name="x"/>
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' \
      -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.renraria.oxloopchecker
EOF
