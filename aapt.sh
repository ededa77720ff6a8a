#!/bin/bash
# Called by the build (pom.xml) from the folder that holds the copied AARs, main/ and test/.
# Unpacks each AAR, puts its classes into the classes folder named for it, then compiles the
# app's resources and the libraries' with Debian's aapt: R.java for every package, and an apk.
# Arguments: app folder, classes folder, test classes folder, framework-res.apk.
set -e
app=$1
unpack() {
    for aar in "$1"/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*'; fi
        done
    done
}
mkdir -p "$2" "$3" gen
unpack main "$2"
unpack test "$3"
resources=()
packages=()
for dir in main/*/; do
    if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$app/src/main/AndroidManifest.xml" -I "$4" \
    -S "$app/src/main/res" "${resources[@]}" --extra-packages "$extra" -J gen -F resources.apk
