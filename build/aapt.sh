#!/usr/bin/env bash
# Resources pipeline, run by Maven in generate-sources (see pom.xml).
# 1. The AARs that maven-dependency-plugin copied into target/aar (and target/aar-test) give their
#    classes.jar to the class path: unzipped into target/classes (test-only ones into target/robolectric).
# 2. Their res/ get the three rewrites that Debian's aapt needs.
# 3. aapt compiles them with src/main/res into constant R classes (the app's and one per library
#    package) and target/resources.ap_.
# 4. Robolectric is pointed at the manifest, the .ap_ and the package.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
stamp=$target/aapt.stamp

mkdir -p "$target/classes" "$target/robolectric/com/android/tools" "$target/generated-sources/r"

# Skip the work when nothing it reads has changed since the last run.
if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$manifest" "$base/pom.xml" -newer "$stamp" -print -quit)" ]; then
  exit 0
fi

packages=()
res_args=()
for aar in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  # target/aar-test holds every AAR of the test scope: keep only those that main has not.
  case "$aar" in "$target"/aar-test/*) [ -f "$target/aar/$name.aar" ] && continue ;; esac
  dir=$target/aar-unpacked/$name
  rm -rf "$dir"
  mkdir -p "$dir"
  (cd "$dir" && unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
  case "$aar" in
    "$target"/aar-test/*) out=$target/robolectric ;;
    *) out=$target/classes ;;
  esac
  if [ -f "$dir/classes.jar" ]; then
    (cd "$out" && unzip -qo "$dir/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    rewritten=$target/aar-res/$name
    rm -rf "$rewritten"
    mkdir -p "$rewritten"
    cp -r "$dir/res" "$rewritten/"
    # aapt of Debian reads neither <id name=".."/> nor format= on android: attrs in declare-styleable,
    # and wants ids that a layout names to be created there.
    find "$rewritten/res" -name '*.xml' -path '*/values*' -exec \
      perl -0pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
                    s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
                    s/<attr\s+format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g' {} +
    find "$rewritten/res" -name '*.xml' -path '*/layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res_args+=(-S "$rewritten/res")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  -F "$target/resources.ap_" -J "$target/generated-sources/r" \
  --extra-packages "$extra"

cat > "$target/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=audio.mediaplayer.ipod.musicplayer
PROPS
touch "$stamp"
