#!/bin/sh
# Unpacks each AAR (its classes go to the classes or test-classes folder), then builds R.java and the resource apk
# with Debian's aapt from src/main/res and each AAR's res/, and writes the test config that tells
# Robolectric where they are.
set -e
aars=$1; out=$2; base=$(cd "$(dirname "$0")" && pwd)
res=""; pkgs=""
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
for f in "$aars"/classes/*.aar "$aars"/test-classes/*.aar; do
  d=${f%.aar}; dest=$(basename "$(dirname "$f")")
  [ -d "$d" ] || unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qq -o "$d/classes.jar" -d "$out/$dest" -x "META-INF/*" || [ $? -eq 11 ]; }
  [ "$dest" = classes ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res="$res -S $d/res" && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "${pkgs#:}" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
# the app writes its own Manifest class (src/main/java/com/welmelio/wazypark/Manifest.java)
rm -f "$out/generated-sources/r/com/welmelio/wazypark/Manifest.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.welmelio.wazypark
P
