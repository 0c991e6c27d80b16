#!/bin/bash
# Run by Maven (generate-sources): puts the AAR dependencies' classes on the class path and makes,
# with Debian's aapt, the R classes (the app's and the libraries') and the resource APK for Robolectric.
set -e
cd target
rm -rf aar-res generated-sources/r && mkdir -p classes aar-res generated-sources/r
packages=()
res=()
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "aar-res/$name" 2>/dev/null || true
    for jar in "aar-res/$name"/classes.jar "aar-res/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
    done
    if [ -n "$(find "aar-res/$name/res" -type f 2>/dev/null)" ]; then
        # aapt v1 knows neither AAPT2's <id name=...> nor android:lStar (API 31)
        find "aar-res/$name/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
            -e '/name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//' {} +
        res+=(-S "aar-res/$name/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar-res/$name/AndroidManifest.xml")")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    --extra-packages "$extra" -J generated-sources/r -F resources.ap_
