#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, links their res/ and src/main/res with
# Debian's aapt2 into target/app.ap_, generates R for the app and every library, and tells
# Robolectric where the linked resources are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${T:-target}
AARS=${AARS:-$T/aars}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/res-zips" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/res-zips" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

packages=()
libzips=()
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*'
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/res-zips/$name.zip"
    libzips+=(-R "$T/res-zips/$name.zip")
  fi
  [ -n "$pkg" ] && packages+=("$pkg")
done

aapt2 compile --dir src/main/res -o "$T/res-zips/app.zip"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt2 link -o "$T/app.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  --java "$T/generated-sources/r" --extra-packages "$extra" --auto-add-overlay \
  "${libzips[@]}" "$T/res-zips/app.zip"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(cd "$T" && pwd)/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=jp.velberia.fitness.fitness
EOF
