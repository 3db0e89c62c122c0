#!/usr/bin/env bash
# Run by Maven (generate-sources): compiles the app's resources beside those of the unpacked AARs
# with Debian's aapt, writes R for the app and every library package, the .ap_ that Robolectric
# reads, and puts the AARs' classes into target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/aars" "$target/classes" "$target/test-classes/com/android/tools"
res=() pkgs=()
for file in "$target"/aar-files/*.aar; do
    aar=$target/aars/$(basename "$file" .aar)
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    unzip -qo "$aar/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? = 11 ]  # 11: nothing but META-INF
done
for file in "$target"/test-aar-files/*.aar; do
    unzip -qo "$file" classes.jar -d "$target/aars/test" && unzip -qo "$target/aars/test/classes.jar" -d "$target/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F "$target/resources.ap_"
# aapt writes a Manifest.java for the app's own <permission>; the project's own one stays the only one.
find "$gen" -name Manifest.java -delete
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.cytaro.funnywhatsappvideos
PROPS
