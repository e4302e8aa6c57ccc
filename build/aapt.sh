#!/bin/sh
# Compiles the app's resources together with every expanded AAR's (Debian's aapt v1) into R
# classes for the app and each library package and one packaged resources file, then writes the
# config through which Robolectric finds them.  Usage: aapt.sh <project root> <target dir> <aars dir>
set -e
root=$1 target=$2 aars=$3
fw=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$target/aapt"
aapt package -f -x -M "$root/build/lstar/AndroidManifest.xml" -S "$root/build/lstar/res" -I $fw -F "$target/aapt/lstar.apk"
res="" pkgs=""
for a in "$aars"/*/; do
  [ -d "$a/res" ] && res="$res -S $a/res"
  [ -s "$a/R.txt" ] && pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)"
done
pkgs=$(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I $fw -I "$target/aapt/lstar.apk" \
  -S "$root/src/main/res" $res --extra-packages "$pkgs" -J "$gen" -F "$target/aapt/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/aapt/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.drarara.app
PROPS
