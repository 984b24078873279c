#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the library AARs copied to target/aars,
# puts their classes into target/classes (support-library names rewritten to androidx, as Gradle's
# Jetifier would), links the app's and the libraries' res/ with Debian's aapt and writes the
# libraries' R classes. The committed R.java files of the app and of RecyclerView are the ones
# compiled; aapt's values for them are checked against the committed ones.
# Arguments: the class path holding jarjar, the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/.."
JARJAR_CP=$1
FRAMEWORK=$2
T=target
rm -rf $T/aar $T/r-all $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/r-all $T/generated-sources/r

cat > $T/jetify.rules <<'RULES'
rule android.support.v4.view.ViewPager** androidx.viewpager.widget.ViewPager@1
rule android.support.v4.view.PagerAdapter androidx.viewpager.widget.PagerAdapter
rule android.support.v4.view.** androidx.core.view.@1
rule android.support.v4.widget.** androidx.core.widget.@1
rule android.support.v7.widget.RecyclerView** androidx.recyclerview.widget.RecyclerView@1
rule android.support.media.ExifInterface** androidx.exifinterface.media.ExifInterface@1
rule android.support.annotation.** androidx.annotation.@1
RULES

res_args=() packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    if unzip -p "$jar" | grep -ac 'android/support/' > /dev/null; then
      java -cp "$JARJAR_CP" org.pantsbuild.jarjar.Main process $T/jetify.rules "$jar" "$jar.jetified"
      jar="$jar.jetified"
    fi
    unzip -qo "$jar" -x 'META-INF/*' -d $T/classes 2>/dev/null || true
  done
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J $T/r-all --extra-packages "$extra" -F $T/resources.ap_

# Every id the committed R classes fix must be the one aapt gave.
python3 build/check-ids.py src/main/java/net/mirilio/katalozi/R.java $T/r-all/net/mirilio/katalozi/R.java
python3 build/check-ids.py src/main/java/androidx/recyclerview/R.java $T/r-all/androidx/recyclerview/R.java

(cd $T/r-all && find . -name R.java ! -path ./net/mirilio/katalozi/R.java ! -path ./androidx/recyclerview/R.java \
  -exec cp --parents {} ../generated-sources/r/ \;)

# Robolectric finds the linked resources through this file on the test class path.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=net.mirilio.katalozi
PROPS
