#!/usr/bin/env bash
# Makes what the Maven build reads before it starts (all under build/, which git ignores):
#   build/libs/android-libs.jar  classes of the AARs in aars/pom.xml and of the jars they bring
#   build/gen, build/resources.ap_  aapt's R classes and resource package
#   build/native                 the native stand-ins of stubs/native
#   build/test-config            where Robolectric finds the resource package and the manifest
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

mkdir -p build
if [ ! -f build/libs/android-libs.jar ] || [ aars/pom.xml -nt build/libs/android-libs.jar ]; then
  rm -rf build/deps build/aar-classes build/aar-res build/libs
  mvn -B -q -f aars/pom.xml dependency:copy-dependencies -DoutputDirectory="$top/build/deps"
  mkdir -p build/aar-classes build/aar-res build/libs
  for f in build/deps/*; do
    name=$(basename "$f"); name=${name%.*}
    case "$f" in
      *.aar)
        unzip -q -o "$f" 'res/*' -d "build/aar-res/$name" 2>/dev/null || true
        if unzip -l "$f" classes.jar >/dev/null 2>&1; then
          unzip -q -o -p "$f" classes.jar > build/aar-classes.jar
          unzip -q -o build/aar-classes.jar -x "META-INF/*" -d build/aar-classes >/dev/null
        fi ;;
      *.jar) unzip -q -o "$f" -x "META-INF/*" -d build/aar-classes >/dev/null ;;
    esac
  done
  rm -f build/aar-classes.jar
  (cd build/aar-classes && jar cf "$top/build/libs/android-libs.jar" .)
fi

# Resources: the app's res/ first, then each AAR's.
rm -rf build/gen && mkdir -p build/gen
res_args=(-S src/main/res)
for d in build/aar-res/*/res; do res_args+=(-S "$d"); done
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" -J build/gen -F build/resources.ap_ \
  --extra-packages com.megvii.lv5.sdk:com.dalvavex.sdk.live.widget:androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.activity:androidx.viewpager:androidx.customview:androidx.vectordrawable:androidx.vectordrawable.animated:androidx.drawerlayout:androidx.lifecycle:androidx.savedstate:androidx.loader:androidx.cursoradapter

# Native stand-ins.
mkdir -p build/native
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  lib=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "build/native/lib$lib.so" "$c"
done

mkdir -p build/test-config/com/android/tools
cat > build/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/build/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.elrazo.com.kuairutong
PROPS
