#!/usr/bin/env bash
# Run by Maven in the build directory given as $1 (default target): takes the classes (into classes/)
# and res/ out of the AARs that Maven copied into aar-files/, builds the resource
# APK and the R classes with Debian's aapt from src/main/res plus each AAR's res/, and writes the
# test_config.properties through which Robolectric finds the APK, the manifest and the assets.
set -euo pipefail
cd "$(dirname "$0")/.."
src=$PWD
mkdir -p "${1:-target}" && cd "${1:-target}"
top=$PWD
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen=generated-sources/r
config=test-classes/com/android/tools
mkdir -p "$gen" "$config" classes
res=(-S "$src/src/main/res")
packages=com.sec.game.gamecast.common:com.sec.game.gamecast.floatingui:com.sec.game.gamecast.movieplayer
for scope in main test; do
  for file in aar-files/$scope/*.aar; do
    aar=aar/$(basename "$file" .aar)
    rm -rf "$aar" && mkdir -p "$aar"
    (cd "$aar" && jar xf "$top/$file")
    [ $scope = test ] && continue  # surefire puts their classes.jar on the test class path
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && (cd classes && jar xf "$top/$jar")
    done
    if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
      res+=(-S "$aar/res")
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    fi
  done
done
rm -f classes/META-INF/MANIFEST.MF
aapt package -f -m --auto-add-overlay -J "$gen" -M "$src/src/main/AndroidManifest.xml" "${res[@]}" -A "$src/src/main/assets" \
  -I "$framework" -F resources.ap_ --custom-package com.sec.game.gamecastglobal --extra-packages "$packages"
# The sources hold their own Manifest classes with the permission names.
find "$gen/com/sec" -name Manifest.java -delete
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$top/resources.ap_
android_merged_manifest=$src/src/main/AndroidManifest.xml
android_merged_assets=$src/src/main/assets
android_custom_package=com.sec.game.gamecastglobal
PROPS
