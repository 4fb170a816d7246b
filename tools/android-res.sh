#!/usr/bin/env bash
# Prepares AndroidX AARs for a plain-Maven build and runs Debian's aapt (Android 10).
#   - target/aar-main/*.aar (compile+runtime AARs, copied by maven-dependency-plugin)
#       -> classes.jar unpacked into target/classes, res/ handed to aapt
#   - target/aar-test/*.aar (test-only AARs, e.g. androidx.test:monitor)
#       -> classes.jar unpacked into target/test-classes
#   - aapt -> R.java for the app package and every AAR package (target/generated-sources/r),
#             resource apk target/resources.ap_ for Robolectric
#   - target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASEDIR=${1:?basedir}
TARGET=${2:?target dir}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install -y unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# the sources that build: src/main/java less the first-commit files listed in tools/not-built.txt
BUILT=$TARGET/built-src
rm -rf "$BUILT"; mkdir -p "$BUILT"
(cd "$BASEDIR/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' \
  | { grep -vxF -f <(grep -v '^#' "$BASEDIR/tools/not-built.txt" | sed '/^$/d'; echo '//none') || true; } \
  | xargs -r cp --parents -t "$BUILT")

GEN=$TARGET/generated-sources/r
EXPLODED=$TARGET/aar
rm -rf "$GEN" "$EXPLODED"
# copy-dependencies never deletes: drop the copies afterwards so a changed version leaves no stale AAR
trap 'rm -rf "$TARGET/aar-main" "$TARGET/aar-test"' EXIT
mkdir -p "$GEN" "$EXPLODED" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

res_args=()
pkgs=()
explode() { # $1=aar file, $2=classes destination, $3=1 if resources go to aapt
  local aar=$1 dest=$2 use_res=$3 name dir pkg
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$dest"; fi
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
  if [ "$use_res" = 1 ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
    # an AAR with resources gets an R class; an AAR without res still gets one (its code may use R)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt (v1) fixes for values written by newer AGP/aapt2:
      #  <id name="x"/> -> <item type="id" name="x"/>;  no format= on redeclared android: attrs
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      # aapt (v1) rejects @id/x used before its @+id/x: declare every @+id of the AAR as a value
      { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
        { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$dir/res" || true; } | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
        echo '</resources>'; } > "$dir/res/values/aapt1-ids.xml"
      res_args+=(-S "$dir/res")
    fi
  fi
}
shopt -s nullglob
for aar in "$TARGET"/aar-main/*.aar; do explode "$aar" "$TARGET/classes" 1; done
for aar in "$TARGET"/aar-test/*.aar; do explode "$aar" "$TARGET/test-classes" 0; done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$TARGET/resources.ap_
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_merged_assets=$BASEDIR/src/main/assets
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASEDIR/src/main/AndroidManifest.xml" | head -1)
PROPS
echo "aapt: $(find "$GEN" -name R.java | wc -l) R classes, $((${#res_args[@]}/2)) AAR res dirs"
