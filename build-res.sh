#!/bin/sh
# Called by Maven (exec-maven-plugin, generate-sources) from the project folder.
# 1. unpacks the AARs that maven-dependency-plugin copied to target/aar,
# 2. puts their classes.jar (and libs/*.jar) into target/classes,
# 3. compiles app + library resources and assets with Debian's aapt into target/resources.ap_
#    and writes R.java for the app and for every library package that has resources,
# 4. tells Robolectric where the resources apk and the manifest are.
set -eu
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES="" PKGS=""
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES="$RES -S $d/res"
    # aapt2 shorthand <id name="x"/> -> aapt v1 <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
rm -rf "$T/classes/META-INF" "$T/classes/module-info.class"
# -S order = priority (app first); -0 "" stores everything uncompressed so AssetManager.openFd works.
# No --non-constant-id: MainActivity switches on R.id values.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" ${PKGS:+--extra-packages ${PKGS#:}} \
  -0 "" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.minevan.multitrackplayer
PROPS
