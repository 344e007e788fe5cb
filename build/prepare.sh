#!/usr/bin/env bash
# Build step run by Maven (generate-sources), after the AARs are copied into target/aar-files:
#  1. target/src: src/main/java less the files listed in build/left-out.txt;
#  2. each AAR's classes.jar (and libs/*.jar) into target/classes, for compiling and testing;
#  3. aapt packs src/main/res with the AARs' res into target/resources.ap_, writes the R classes
#     into target/generated-sources/r, and Robolectric is pointed at the APK.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/src && mkdir -p $T/src && cp -r src/main/java/. $T/src/
{ grep -v '^\s*\(#\|$\)' build/left-out.txt || true; } | while read -r f; do rm -f "$T/src/$f"; done
# Dagger skips a factory whose class is already on the class path: drop last build's generated classes
if [ -d $T/generated-sources/kapt/compile ]; then
  (cd $T/generated-sources/kapt/compile && find . -name '*.java') | while read -r f; do
    rm -f "$T/classes/${f%.java}.class" "$T/classes/${f%.java}"\$*.class
  done
fi

# target/classes starts empty: kapt reads it as class path, so a class left there by an earlier
# build (or of a file since put on the left-out list) would stand in for its source.
rm -rf $T/aars $T/classes && mkdir -p $T/aars $T/classes
for aar in $T/aar-files/*.aar; do
  unzip -qo "$aar" -d "$T/aars/$(basename "$aar" .aar)"
done
for jar in $T/aars/*/classes.jar $T/aars/*/libs/*.jar; do
  [ -f "$jar" ] && (cd $T/classes && unzip -qo "../../$jar" -x 'META-INF/*' 2>/dev/null || true)
  # Kotlin finds a library's top-level functions (viewModelScope, addCallback...) through its .kotlin_module
  [ -f "$jar" ] && (cd $T/classes && unzip -qo "../../$jar" 'META-INF/*.kotlin_module' 2>/dev/null || true)
done
# Kotlin finds top-level functions (e.g. core-ktx's SharedPreferences.edit) through META-INF/*.kotlin_module
for jar in $T/aars/*/classes.jar; do
  (cd $T/classes && unzip -qo "../../$jar" 'META-INF/*.kotlin_module' 2>/dev/null || true)
done

# Library res, with the mends that Debian's aapt needs (see PLAN.md)
rm -rf $T/aar-res && mkdir -p $T/aar-res
res_args=() packages=()
for d in $T/aars/*/; do
  name=$(basename "$d")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  cp -r "$d/res" "$T/aar-res/$name"
  res_args+=(-S "$T/aar-res/$name")
done
find $T/aar-res -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e '/android:lStar/d' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#' \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
find $T/aar-res -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
# qualifiers past the framework's API level (29) name attributes that it lacks
find $T/aar-res -maxdepth 2 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +

mkdir -p $T/generated-sources/r src/main/res
# R classes: the AARs' packages and the project's packages listed in build/r-packages.txt
packages+=($(grep -v '^\s*\(#\|$\)' build/r-packages.txt || true))
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" \
  -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/resources.ap_ > $T/aapt.log 2>&1 || { cat $T/aapt.log; exit 1; }

# core reads R.styleable.ColorStateListItem_android_lStar, dropped above: point it at the app's lStar
grep -rl 'int ColorStateListItem_lStar' $T/generated-sources/r | xargs -r sed -i -E \
  's/^(\s*public static final int) ColorStateListItem_lStar = ([0-9]+);/&\n\1 ColorStateListItem_android_lStar = \2;/'

cfg=$T/test-classes/com/android/tools
mkdir -p $cfg $T/assets
manifest_pkg=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)
cat > $cfg/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=$manifest_pkg
PROPS
