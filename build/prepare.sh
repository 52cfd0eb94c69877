#!/usr/bin/env bash
# generate-sources step of pom.xml: unpacks the AARs, links the sources that are in the build,
# compiles src/main/res with Debian's aapt, writes the libraries' R classes and Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP=com.sollazo.mobileobservatoryfree
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# 1. each AAR: unpack once, its classes (and bundled jars) into target/classes
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  [ -f "$d/.done" ] && continue
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  touch "$d/.done"
done

# 2. the sources in the build: every .java/.kt under src/main/java not named in out-of-build.txt
rm -rf $T/in-build; mkdir -p $T/in-build
(cd src/main/java && find . -name '*.java' -o -name '*.kt' | sed 's#^\./##' | sort) |
  grep -v -x -F -f <(grep -v '^#' out-of-build.txt | sed '/^$/d'; echo '//none//') |
  while read -r f; do mkdir -p "$T/in-build/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$T/in-build/$f"; done

# 3. resources: the app's res first, then every library's
S=(-S src/main/res)
for d in $T/aar/*/; do [ -d "$d/res" ] && S+=(-S "$d/res"); done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --output-text-symbols $T >$T/aapt.log 2>&1 || { cat $T/aapt.log; exit 1; }

# 4. each library's R, with the values of the app's R
python3 build/library_r.py $T "$APP"

# 5. where Robolectric finds the compiled resources
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP
PROPS
