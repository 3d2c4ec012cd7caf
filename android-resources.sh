#!/bin/bash
# Build step of pom.xml (generate-sources): unpacks every AAR that maven-dependency-plugin copied to
# target/aars, puts their classes on the class path (target/classes), links the app's and the libraries'
# resources with aapt into target/resources.ap_, writes the libraries' R classes, and tells Robolectric
# where the manifest and the resources are. Usage: android-resources.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
target=target
rm -rf "$target/aar" "$target/generated-sources/aapt"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/aapt" "$target/test-classes/com/android/tools"
res_dirs=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither the short <id name="x"/> form nor attributes newer than its framework.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
            -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' \
            -e '/<attr name="android:lStar"\s*\/>/d' {} +
        res_dirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # The app's own R and androidx.viewpager's R are committed sources.
        case "$package" in com.example|androidx.viewpager) ;; *) packages+=("$package") ;; esac
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f --auto-add-overlay --non-constant-id -m \
    -J "$target/generated-sources/aapt" -M src/main/AndroidManifest.xml -F "$target/resources.ap_" \
    -I "$framework" --extra-packages "$extra" -S src/main/res "${res_dirs[@]}"
# The committed com/example/R.java stays the app's R class; public.xml keeps aapt's ids equal to it.
rm -f "$target/generated-sources/aapt/com/example/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.example
PROPERTIES
