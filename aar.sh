#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks each AAR that Maven copied to target/aars, puts its
# classes in target/classes, and has Debian's aapt make R (one per library package) and the
# resource apk that Robolectric loads.
set -euo pipefail
t=target
mkdir -p $t/classes $t/aar $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
IFS=:
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ \
    --extra-packages "${pkgs[*]}" "${res[@]}"
