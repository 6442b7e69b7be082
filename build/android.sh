#!/bin/bash
# Called by pom.xml (generate-sources) with the jetifier class path as $1.
# Jetifies the three android.support AARs, unpacks every AAR (classes onto the class path, res for aapt),
# links src/main/res with the AARs' res into R.java and resources.ap_ (Debian aapt, API 29 framework),
# and writes the Robolectric test config.
set -euo pipefail
cd "$(dirname "$0")/.."
# $2: the build folder (target, or another one given by -Dbuild.dir)
T=${2:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r

if [ ! -f $T/aar/.done ]; then
    for a in $T/aars/*.aar; do
        name=$(basename "$a" .aar)
        case "$name" in
            ucrop-*|album-*|recyclerview-swipe-*)
                java -cp "$1" build/Jetify.java "$a" $T/aar/$name-jetified.aar 2>&1 | grep -v "No mapping for" || true
                a=$T/aar/$name-jetified.aar ;;
        esac
        rm -rf $T/aar/$name && mkdir -p $T/aar/$name && unzip -qo "$a" -d $T/aar/$name
        dest=$T/classes
        case "$name" in monitor-*) dest=$T/test-classes ;; esac
        for j in $T/aar/$name/classes.jar $T/aar/$name/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d $dest -x 'META-INF/MANIFEST.MF'
        done
    done
    touch $T/aar/.done
fi

res=() ; pkgs=()
for d in $T/aar/*/; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.sellalin.volunteer
PROPS
