#!/bin/sh
# Makes R and target/resources.ap_ with Debian's aapt from src/main/res and the AARs' res.
# Run by the pom in target/, with the project's folder as $1.
set -e
base=$1
for a in aar/*.aar; do
  d=${a%.aar}
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d classes
done
# aapt 1 does not know the <id name="..."/> tag
sed -i 's|<id name=\(.*\)/>|<item type="id" name=\1/>|' aar/*/res/values/values.xml
packages=$(cat aar/*/AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2 | paste -sd:)
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  $(for d in aar/*/res; do [ -d "$d" ] && echo "-S $d"; done) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
