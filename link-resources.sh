#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aars and
# target/test-aars, puts their classes on the compile and test class paths, and links their
# resources with the app's through Debian's aapt2 into target/resources.ap_ and their R classes.
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/aapt" "$target/generated-sources/aapt"
mkdir -p "$target/aar" "$target/aapt" "$target/generated-sources/aapt" "$target/classes" "$target/test-classes"

# unpack AAR $1 and put its classes into folder $2
unpack() {
    local dir="$target/aar/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    return 0
}

links=() packages=()
for aar in "$target"/aars/*.aar; do
    unpack "$aar" "$target/classes"
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir.zip"
        links+=(-R "$dir.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$target"/test-aars/*.aar; do
    [ -f "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

aapt2 compile --dir src/main/res -o "$target/aapt/app.zip"
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
    -A src/main/assets --auto-add-overlay "${links[@]}" -R "$target/aapt/app.zip" \
    --java "$target/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# src/main/java holds the app's own R
rm "$target/generated-sources/aapt/com/dalladex/pixelimagemaker/R.java"
