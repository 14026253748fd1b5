#!/usr/bin/env bash
# Runs Debian's aapt over the app's manifest and res/ and every unpacked AAR's res/: writes R.java for
# com.lorridex.yolo, the two other packages the code reads R from and each library package, and the
# resource package (target/yolo.ap_) that Robolectric loads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
src=$(cd ../src/main && pwd)
out=target/generated-sources/r
rm -rf "$out" && mkdir -p "$out" target/test-classes/com/android/tools

res=() pkgs=(com.lorridex.coreui com.lorridex.getmessagesstickerpreview)
for lib in ../android-libs/target/unpacked/*/; do
    [ -d "$lib/res" ] && res+=(-S "$lib/res")
    [ -s "$lib/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$lib/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

aapt package -f -m -J "$out" -M "$src/AndroidManifest.xml" -S "$src/res" "${res[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk -F target/yolo.ap_ \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"

cat > target/test-classes/com/android/tools/test_config.properties <<CONFIG
android_resource_apk=$PWD/target/yolo.ap_
android_merged_manifest=$src/AndroidManifest.xml
android_custom_package=com.lorridex.yolo
CONFIG
