#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths, links the Android
# resources with aapt into R classes and resources.ap_, and writes the config Robolectric reads.
#   $1: framework-res.apk that aapt links against
set -euo pipefail
FRAMEWORK=$1
T=target
mkdir -p $T/android/test $T/aars/exploded $T/classes $T/test-classes $T/generated-sources/aapt $T/android/assets

# Unpacks one AAR (once) and its jars into the given class folder.
unpack() {
    local aar=$1 classes=$2 name
    name=$(basename "$aar" .aar)
    [ -f "$T/aars/exploded/$name/.done" ] && return 0
    mkdir -p "$T/aars/exploded/$name"
    unzip -qo "$aar" -d "$T/aars/exploded/$name"
    for jar in "$T/aars/exploded/$name/classes.jar" "$T/aars/exploded/$name"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    # aapt v1 knows neither <id name=".."/> nor android:lStar (API 31; framework-res is API 29).
    if [ -d "$T/aars/exploded/$name/res" ]; then
        find "$T/aars/exploded/$name/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' \
            -e '/android:lStar/d' {} +
    fi
    touch "$T/aars/exploded/$name/.done"
}

for aar in $T/aars/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

# Resource folders and packages (those with an R.txt) of the app's AARs. Both links below take the
# same resources, so the ids in R match those Robolectric reads.
res_args=() packages=()
for aar in $T/aars/main/*.aar; do
    dir=$T/aars/exploded/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

# The test manifest is the app's, plus the test-only entries Robolectric must see.
awk '/<\/application>/ { while ((getline line < "src/test/manifest-additions.xml") > 0) print line } { print }' \
    src/main/AndroidManifest.xml > $T/android/test/AndroidManifest.xml

link() {
    aapt package -f -m --auto-add-overlay --no-version-vectors -M "$1" -S src/main/res "${res_args[@]}" \
        -I "$FRAMEWORK" -J $T/generated-sources/aapt -F "$2" \
        --custom-package com.example --extra-packages "$extra"
}
link src/main/AndroidManifest.xml $T/android/resources.ap_
link $T/android/test/AndroidManifest.xml $T/android/test-resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$T/android/test/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/test-resources.ap_
android_merged_assets=$PWD/$T/android/assets
android_custom_package=com.example
PROPS
