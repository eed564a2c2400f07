#!/usr/bin/env bash
# Build step run by maven-antrun in generate-sources (see pom.xml): unpacks the androidx AARs that
# maven-dependency-plugin copied to target/aars, puts their classes into target/classes, packages
# the app's and the libraries' resources with Debian's aapt, compiles the libraries' R classes and
# tells Robolectric where the resources are.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/gen" "$T/aapt" "$T/test-classes/com/android/tools"

res_dirs=()
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
    done
    if [ -d "$dir/res" ]; then
      # aapt 10 reads neither aapt2's <id name="x"/> nor androidx.core's android:lStar attribute.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"\s*\/>/d' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
  fi
done

# aapt 10 does not know manifest attributes newer than API 29.
sed -e 's/ android:dataExtractionRules="[^"]*"//' src/main/AndroidManifest.xml > "$T/aapt/AndroidManifest.xml"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf "$T/gen"; mkdir -p "$T/gen"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$T/aapt/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S src/main/res "${res_dirs[@]}" -J "$T/gen" --extra-packages "$extra" \
  -F "$T/resources.ap_"

# The app's own R stays src/main/java/com/lanrarex/game/R.java; the libraries' R go to classes.
find "$T/gen" -name R.java ! -path '*/com/lanrarex/game/*' > "$T/aapt/r-files"
javac -nowarn -encoding UTF-8 -d "$T/classes" @"$T/aapt/r-files"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lanrarex.game
EOF
