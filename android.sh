#!/usr/bin/env bash
# Run by pom.xml before compiling: fetches the AndroidX set in androidx.txt through Maven, unpacks
# its classes onto the class paths (test-scope ones onto the test class path) and makes the R
# classes and resources.ap_ with Debian's aapt (packages aapt and android-framework-res).
set -euo pipefail
cd "$(dirname "$0")"
T=target/android
[ -f $T/resources.ap_ ] && exit 0
rm -rf $T && mkdir -p $T/aar $T/gen target/classes target/test-classes/com/android/tools
list=$(grep -v '^#' androidx.txt)
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
  while IFS=': ' read -r g a v t s; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><scope>$s</scope>"
    echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
  done <<<"$list"
  echo '</dependencies></project>'
} >$T/pom.xml
mvn -q -B -f $T/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
  -DoutputDirectory=lib -Dmdep.useRepositoryLayout=true
unjar() { unzip -qo "$1" -d "$2" -x 'module-info.class' 'META-INF/versions/*' 'META-INF/*.SF' 'META-INF/*.RSA' &>/dev/null || [ $? = 11 ]; }
res=() pkgs=()
while IFS=': ' read -r g a v t s; do
  f=$T/lib/${g//.//}/$a/$v/$a-$v.$t out=target/classes
  [ "$s" = test ] && out=target/test-classes
  [ "$t" = jar ] && { unjar "$f" $out; continue; }
  d=$T/aar/$a-$v && unzip -qo "$f" -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unjar "$j" $out; done
  [ -d $d/res ] || continue
  # framework-res.apk is API 29 on Debian 12: drop API 30+ folders and aapt2-only syntax.
  find $d/res -maxdepth 1 -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
  find $d/res -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
  res+=(-S $d/res) pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
done <<<"$list"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/gen -F $T/resources.ap_.tmp
javac -nowarn -d target/classes $(find $T/gen -name '*.java')
echo "android_resource_apk=$PWD/$T/resources.ap_" >target/test-classes/com/android/tools/test_config.properties
mv $T/resources.ap_.tmp $T/resources.ap_
