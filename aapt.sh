# Unpacks the AARs that Maven copies to target/aar, makes R with Debian's aapt and tells Robolectric
# where the resources are.
set -e
cd target
mkdir -p classes test-classes/com/android/tools r
for a in aar/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  # Robolectric's own AARs belong on the test class path.
  case $a in *androidx.test*) c=test-classes ;; *) c=classes ;; esac
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $c
  [ ! -d $d/res ] || res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
  --extra-packages ${pkgs#:} -J r -F res.apk
printf '%s\n' "android_resource_apk=$PWD/res.apk" \
  "android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml" \
  android_custom_package=com.jalmeno.virtuallottery >test-classes/com/android/tools/test_config.properties
