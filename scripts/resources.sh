#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, res into aapt), makes R with aapt and the resource table for Robolectric.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S "$root/src/main/res")
pkgs=com.zenbenia.ui:com.galrero.pbmobile:com.galrero.qualerex
for a in "$t"/aars/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs=$pkgs:$p
  fi
done
# ARouter and its route compiler were written against the support library: jetify them, as the Android build does
rm -rf "$t/processor" && mkdir -p "$t/processor"
for j in "$t"/processor-jars/*.jar; do
  case "$(basename "$j")" in asm*|mtj-sdk*) ;; *) unzip -q -o "$j" -d "$t/processor" -x 'META-INF/MANIFEST.MF' ;; esac
done
java -cp "$(ls "$t"/processor-jars/asm*.jar | tr '\n' ':')" "$root/scripts/Jetify.java" "$t/processor/com/alibaba/android/arouter" "$t/classes/com/alibaba/android/arouter"
# so was Baidu Mobile Stat: its jetified classes go before its jar
unzip -q -o "$t"/processor-jars/mtj-sdk*.jar -d "$t/classes" 'com/*'
java -cp "$(ls "$t"/processor-jars/asm*.jar | tr '\n' ':')" "$root/scripts/Jetify.java" "$t/classes/com/baidu/mobstat"
mkdir -p "$root/src/main/assets"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F "$t/resources.ap_"
# ButterKnife's R2 is the same R under another name
sed -e 's/public final class R /public final class R2 /' "$t/generated-sources/r/com/zenbenia/ui/R.java" > "$t/generated-sources/r/com/zenbenia/ui/R2.java"
mkdir -p "$root/src/main/assets"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.dradevik.hwqh
P
