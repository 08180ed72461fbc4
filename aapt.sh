#!/bin/bash
# Puts each AAR's classes on the class path and links the app's resources with theirs by aapt.
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aar-test
args=() pkgs=()
for a in $t/aar/*.aar; do
  n=$(basename $a .aar); d=$t/aar/$n
  rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  case $n in
    androidx.test.*) cp $d/classes.jar $t/aar-test/$n.jar; continue;;
  esac
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*'
  [ -d $d/res ] && args+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && pkgs+=($p)
done
IFS=: ; extra="${pkgs[*]}"; unset IFS
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  -J $t/generated-sources/r --custom-package com.talravio.android.dictionary --extra-packages "$extra" \
  -F $t/resources.ap_
mkdir -p $t/classes/com/android/tools
cat > $t/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.talravio.android.dictionary
P
