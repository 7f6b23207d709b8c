#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin:copy-dependencies
# has copied every .aar into target/aar-files/main (runtime scope) and target/aar-files/test.
#  0. unzips them into target/aars/<artifactId>-<version>/ (and target/test-aars/), and patches
#     the few aapt2-only idioms in their res/ that aapt v1 rejects;
#  1. puts the AARs' classes.jar (and libs/*.jar) contents into target/classes
#     (resp. target/test-classes), so javac and surefire see them;
#  2. runs Debian's aapt (v10, API 29 framework) on src/main/res + every AAR's res/,
#     generating R.java for the app package and for every library package
#     (--extra-packages), and the binary resource package target/resources.ap_;
#  3. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASEDIR=${1:?basedir}
FRAMEWORK_RES=${2:-/usr/share/android-framework-res/framework-res.apk}
T="$BASEDIR/target"
cd "$BASEDIR"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

ls "$T"/aar-files/main/*.aar >/dev/null 2>&1 || {
  echo "no .aar in $T/aar-files/main: run this through mvn (dependency:copy-dependencies)" >&2; exit 1; }

# unzip the .aar files copied by maven-dependency-plugin:copy-dependencies
explode() { # $1 = dir with .aar files, $2 = dir to explode them into
  rm -rf "$2"; mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    n=$(basename "$aar" .aar)
    # exit code 11 = "some of the names were not in the archive" (no res/, no libs/ ...)
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$2/$n" \
      >/dev/null 2>&1 || [ $? -eq 11 ]
  done
}
explode "$T/aar-files/main" "$T/aars"

# AARs are built by AGP/aapt2; two of their value idioms are rejected by aapt v1:
#  - <id name="x"/>                        -> <item type="id" name="x"/>
#  - <attr format="float" name="android:alpha"/> in a declare-styleable (re-declaring a
#    framework attr's format: "Attribute android:alpha has already been defined") -> drop format
find "$T/aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
  -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
#  - forward references "@id/x" to ids that aapt v1 has not seen yet (material's layouts)
#    -> "@+id/x" (declares the id if needed; same meaning for aapt2)
find "$T/aars" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
  -e 's#"@id/#"@+id/#g'
explode "$T/aar-files/test" "$T/test-aars"
# copy-dependencies copies afresh next build: drop the copies so that an AAR version
# changed in the pom leaves no stale .aar behind
rm -rf "$T/aar-files"

unpack_classes() { # $1 = dir of unpacked AARs, $2 = output class dir
  [ -d "$1" ] || return 0
  for jar in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || [ $? -eq 11 ]
  done
}
unpack_classes "$T/aars" "$T/classes"
unpack_classes "$T/test-aars" "$T/test-classes"

# res dirs of the libraries, and the packages that need an R class: those whose R.txt is
# not empty (their classes.jar references <package>.R; AARs ship no R class)
res_args=(-S src/main/res)
pkgs=()
for d in $(ls -d "$T"/aars/*/ | sort); do
  # the old support library is there for Glide 3's classes only: its res would clash with androidx's
  case "$(basename "$d")" in support-*|runtime-1.*|livedata*|viewmodel-1.*|loader-28*|versionedparcelable-28*|customview-28*|documentfile-28*|localbroadcastmanager-28*|print-28*|interpolator-28*|coordinatorlayout-28*|drawerlayout-28*|slidingpanelayout-28*|asynclayoutinflater-28*|swiperefreshlayout-28*|viewpager-28*|cursoradapter-28*|collections-28*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# R classes of library packages that the project's code names, from its own res/
pkgs+=(com.bririrex.beltetix.app.sdk cn.smssdk cn.smssdk.gui)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets_args=()
[ -d src/main/assets ] && assets_args=(-A src/main/assets)

rm -rf "$T/resources.ap_" "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  "${res_args[@]}" "${assets_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

# Robolectric 4.18 (binary resources) reads only these keys (android_merged_resources /
# android_merged_assets are ignored now; assets come from the .ap_)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.fennera.geometry
PROPS
