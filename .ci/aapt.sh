#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar into target/classes, then makes R for the app
# and each library, and target/resources.ap_ for Robolectric, with one aapt run.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/aar-x target/gen
mkdir -p target/aar-x target/gen target/classes
res=()
pkgs=()
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=target/aar-x/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    # androidx attrs clash with support 28's, so only their R class is made.
    case "$name" in androidx.*) continue ;; esac
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app keeps its own com.fenralix.jamaat.Manifest.
find target/gen -name Manifest.java -delete
