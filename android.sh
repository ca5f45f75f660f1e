#!/bin/bash
# Run by exec-maven-plugin in generate-sources, cwd = project basedir, after
# dependency:copy-dependencies put every aar/apklib into target/libs/.
set -euo pipefail
T=target G=target/generated-sources/android
mkdir -p $G $T/classes $T/test-classes/com/android/tools
RES=() PKGS=()
for f in $T/libs/*.aar $T/libs/*.apklib; do
  d=$f.d; rm -rf $d; unzip -qo $f -d $d
  if [ -f $d/classes.jar ]; then   # aar: classes.jar + libs/*.jar go straight into target/classes
    for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  fi
  [ -d $d/src ] && cp -r $d/src/. $G/          # apklib: compile its Java sources with ours
  [ -d $d/res ] && RES+=(-S $d/res)
  PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
# android-all has LinearLayout's hidden *protected* hasDividerBeforeChildAt(int); VPI declares it private
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  $G/com/viewpagerindicator/IcsLinearLayout.java
# app res first (wins), library res as overlays; one R.java per library package
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $G --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
# Robolectric 4.18.1 (DefaultManifestFactory) reads exactly these three keys
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.pridelin.rif
P
