#!/usr/bin/env bash
# Build step (Maven phase initialize): lays out the sources that the build compiles, unpacks the AARs that
# scripts/lock-deps.py locked, links all resources with Debian's aapt2 and writes the R classes and
# Robolectric's test_config.properties.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$here")
t="$root/target"
fw=/usr/share/android-framework-res/framework-res.apk
pkg=com.allator.probuild
mkdir -p "$t/classes" "$t/test-classes"

# 1. src/main/java less the files on left-out.tsv, as links under target/app-sources
python3 "$here/app-sources.py" "$root"

# 2. AARs: classes into target/classes (test-only ones into target/test-classes), resources kept per AAR
stamp="$t/aar-x/.stamp"
aars=$( (ls "$t/aar/main" "$t/aar/test"; cat "$here/android-res-fix.py" "$0") | md5sum | cut -d' ' -f1)
if [ "$(cat "$stamp" 2>/dev/null)" != "$aars" ]; then
  rm -rf "$t/aar-x" "$t/aapt-lib"
  mkdir -p "$t/aar-x" "$t/aapt-lib"
  for f in "$t"/aar/test/*.aar; do
    n=$(basename "$f" .aar)
    if [ -f "$t/aar/main/$n.aar" ]; then dest="$t/classes"; else dest="$t/test-classes"; fi
    d="$t/aar-x/$n"
    unzip -qq -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qq -o "$j" -d "$dest"   # META-INF too: Kotlin finds top-level functions through *.kotlin_module
    done
    [ "$dest" = "$t/classes" ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      python3 "$here/android-res-fix.py" "$d/res"
      aapt2 compile --dir "$d/res" -o "$t/aapt-lib/$n.zip"
    fi
  done
  echo "$aars" > "$stamp"
fi

# 3. the app's resources, linked over the libraries'
rm -rf "$t/generated-sources/r" "$t/aapt-app.zip"
mkdir -p "$t/generated-sources/r"
aapt2 compile --dir "$root/src/main/res" -o "$t/aapt-app.zip"
libs=()
for z in "$t"/aapt-lib/*.zip; do libs+=(-R "$z"); done
aapt2 link -I "$fw" --manifest "$root/src/main/AndroidManifest.xml" -o "$t/app.ap_" \
  --java "$t/generated-sources/r" --extra-packages "$pkg.app" --auto-add-overlay \
  --output-text-symbols "$t/R.txt" --no-version-vectors "${libs[@]}" -R "$t/aapt-app.zip" \
  -A "$root/src/main/assets"

# 4. each library's own R, with the values of the app's R.txt
python3 "$here/gen-lib-r.py" "$t/R.txt" "$t/aar-x" "$t/generated-sources/r"

# 5. where Robolectric finds the manifest and the resources
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=$pkg
EOF
