#!/bin/bash
# Does for this Maven build what Android's build tools would: unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class path (test-scope
# ones on the test class path), and has Debian's aapt make R, for a401.p and each library package,
# and the resource package resources.ap_ that Robolectric reads.
# Usage: aapt.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=()
packages=()
for aar in "$target"/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    [ "$scope" = test ] && continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ]; then
        # aapt v1 takes no <id name="x"/>, aapt2's shorthand for <item type="id" name="x"/>
        find "$dir/res" -path '*values*' -name '*.xml' \
            -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
