#!/usr/bin/env bash
# Build steps that Maven runs before compiling (see libs/pom.xml and app/pom.xml).
#   unpack <aar dir> <classes dir>: unpacks each AAR that Maven copied and puts its classes into
#     the libs module's classes (Maven keeps AARs off the class path).
#   link <aar dir> <R.java dir> <target dir>: links the app's resources and the AARs' with Debian's
#     aapt into R.java and resources.ap_, and writes the config through which Robolectric finds
#     them. Run from the project's top folder.
set -euo pipefail
mode=$1
aars=$2
res=()
packages=()
for aar in $(find "$aars" -name '*.aar' | sort); do
    dir=${aar%.aar}
    if [ "$mode" = unpack ]; then
        rm -rf "$dir"
        mkdir -p "$dir" "$3"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$3" -x 'META-INF/*'; fi
        done
    fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
if [ "$mode" = link ]; then
    gen=$3
    target=$4
    mkdir -p "$gen" "$target/test-classes/com/android/tools"
    aapt package -f -m --auto-add-overlay \
        -M src/main/AndroidManifest.xml \
        -I /usr/share/android-framework-res/framework-res.apk \
        -S src/main/res "${res[@]}" \
        -J "$gen" -F "$target/resources.ap_" \
        --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
    cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.jwenfeng.xreader
PROPS
fi
