#!/usr/bin/env bash
# generate-sources step: unpack the AAR libraries (classes into target/classes, test-only ones into
# target/test-classes, resources for aapt), then let Debian's aapt make every R class and the resource APK.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # aar, class folder
    local aar=$1 into=$2 name dir
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    [ -f "$dir/.done" ] && return 0
    rm -rf "$dir"; mkdir -p "$dir"
    if [[ $name == recyclerviewheader2-* ]]; then
        java -cp "$target/jetifier/*" "$base/build/Jetify.java" "$aar" "$dir/jetified.aar"
        aar=$dir/jetified.aar
    fi
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qq -o "$jar" -x "META-INF/*" module-info.class -d "$into" 2>/dev/null || [ $? -eq 11 ]; }
    done
    # aapt v1 spellings of what aapt2 accepts
    if [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"/>#<attr name="\1"/>#g' {} +
        # aapt2 creates ids on first use; aapt v1 needs @+id where a layout names one before it is declared
        find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
}

main_aars=$(tr ':' '\n' < "$target/aar-classpath.txt")
for aar in $main_aars; do unpack "$aar" "$target/classes"; done
for aar in $(tr ':' '\n' < "$target/aar-test-classpath.txt"); do
    grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" "$target/test-classes"
done

# One aapt run: R for the app, the SDK's remote decoder, the crop screen and every library with resources.
ap=$target/resources.ap_
if [ -f "$ap" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" "$target/aar-classpath.txt" -newer "$ap" 2>/dev/null | head -1)" ]; then
    exit 0
fi
res_args=() packages=com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode:com.demo.crop.picture
for aar in $main_aars; do
    dir=$aars/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$packages" --output-text-symbols "$target" -F "$ap"
