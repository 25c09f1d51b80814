#!/bin/bash
# Resource step of the Maven build (generate-sources): unpacks the AAR and apklib dependencies that
# maven-dependency-plugin copied to $T/archives, puts the AARs' classes on the class path, generates R with
# Debian's aapt for the app and the libraries whose res it links, and packages the resources for Robolectric.
set -e
T="$1"; ROOT="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aars" "$T/apklib" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/apklib" "$T/classes" "$T/aar-test-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(-S "$ROOT/src/main/res"); PKGS=()
for a in "$T"/archives/*.aar; do
  n=$(basename "$a" .aar); d="$T/aars/$n"
  unzip -q -o "$a" -d "$d"
  case "$n" in androidx.test.*) out="$T/aar-test-classes" ;; *) out="$T/classes" ;; esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]
  if [ "$out" = "$T/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in "$T"/archives/*.apklib; do
  unzip -q -o "$a" -d "$T/apklib"
  RES+=(-S "$T/apklib/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/apklib/AndroidManifest.xml" | head -1)")
done
ASSETS=(); [ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$ROOT/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.valrorio.baitu
PROPS
