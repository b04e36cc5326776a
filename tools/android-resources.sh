#!/usr/bin/env bash
# Unpacks the AAR dependencies copied by maven-dependency-plugin (their classes into
# target/classes, test AARs into target/test-classes) and runs Debian's aapt once to make
# the R classes (target/generated-sources/r) and the resource APK (target/resources.ap_).
set -euo pipefail
base="$1"; target="$2"
framework=/usr/share/android-framework-res/framework-res.apk
unpacked="$target/aar/unpacked"
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # aar dir, classes dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$unpacked/$3/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
        rm -f "$2/META-INF/MANIFEST.MF"
    done
}
unpack "$target/aar/main" "$target/classes" main
unpack "$target/aar/test" "$target/test-classes" test

res=(-S "$base/src/main/res")
packages=()
for name in design recyclerview cardview transition appcompat coordinatorlayout; do
    for dir in "$unpacked"/main/*"$name"*; do
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    done
done
for dir in "$unpacked"/main/*; do
    if [ -d "$dir/res" ] && [[ " ${res[*]} " != *" $dir/res "* ]]; then res+=(-S "$dir/res"); fi
    if [ -f "$dir/AndroidManifest.xml" ] && [ -d "$dir/res" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res[@]}" "${assets[@]}" -m -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"
