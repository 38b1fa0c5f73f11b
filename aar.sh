# Resources and R: called by maven-antrun (generate-sources). Unpacks the AARs listed in target/deps
# into target/classes, links the app's and the AARs' resources with Debian's aapt and compiles R.
set -e
T=target C=target/classes X=ag.a24h S=
rm -rf $C $T/test-classes $T/aar $T/r; mkdir -p $C $T/aar $T/r $T/test-classes/com/android/tools
for f in $(sed -n 's/.*:aar=//p' $T/deps); do
  d=$T/aar/$(basename $f .aar); unzip -qo $f -d $d
  unzip -qo $d/classes.jar -d $C
  for j in $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $C; done
  X=$X:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  [ -d $d/res ] && { find $d/res -name '*.xml' -path '*values*' | xargs -r sed -i 's/<id name=/<item type="id" name=/g'; S="$S -S $d/res"; }
done
# Firebase: put every AAR's ComponentRegistrar into the app manifest at <!--REGISTRARS-->
G=$(cat $T/aar/*/AndroidManifest.xml | grep -o 'com.google.firebase.components:[^"]*' | sort -u |
  sed 's#.*#<meta-data android:name="&" android:value="com.google.firebase.components.ComponentRegistrar"/>#' | tr -d '\n')
sed "s#<!--REGISTRARS-->#$G#" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/res.apk --extra-packages $X
javac -nowarn -d $C $(find $T/r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ag.tv.a24h\n' \
  $PWD/$T/AndroidManifest.xml $PWD/$T/res.apk > $T/test-classes/com/android/tools/test_config.properties
