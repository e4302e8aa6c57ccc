#!/bin/sh
# Expands each AAR copied into $1: its classes.jar and libs/*.jar into $2 (the module's classes),
# and its res/, AndroidManifest.xml and R.txt into $3/<aar name>/ for aapt.
set -e
aars=$1 classes=$2 out=$3
rm -rf "$out"; mkdir -p "$classes" "$out"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  mkdir -p "$dir"
  unzip -qq -o "$aar" -d "$dir" -x 'jni/*' 'assets/*'
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 'module-info.class'
  done
  rm -rf "$dir"/classes.jar "$dir"/libs
  # aapt v1 rejects the shorthand <id name="x"/> of newer libraries.
  [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
done
exit 0
