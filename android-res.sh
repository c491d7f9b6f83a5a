#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin copied the AARs to $T/aars/{main,test}/*.aar
# 1) AAR classes.jar (+ libs/*.jar) -> target/classes (main) / target/test-classes (test): both are on javac/kotlinc/surefire classpaths
# 2) Debian aapt: app res + every AAR res -> R.java for app + every AAR package, and the binary resources.ap_
# 3) com/android/tools/test_config.properties -> Robolectric's binary resources mode finds the apk + manifest
set -euo pipefail
T=${1:-target}
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg_of $MANIFEST)

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/android"
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for a in "$T"/aars/$scope/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}/; rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
  done
done

RES=(-S src/main/res)            # first -S wins on conflicts
PKGS=(application.womancalendarlite.moon)   # R package that the code imports and no linked library brings
for a in "$T"/aars/main/*.aar; do
  d=${a%.aar}/
  if [ -d "${d}res" ]; then
    RES+=(-S "${d}res")
    # aapt v1 has no <id name=".."/> tag (aapt2 does): rewrite to <item type="id" ..>
    grep -rlZ --include='*.xml' '<id ' "${d}res"/values* 2>/dev/null | xargs -0r sed -i -e 's/<id /<item type="id" /g' -e 's#</id>#</item>#g' || true
  fi
  p=$(pkg_of "${d}AndroidManifest.xml")
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
done

R=$T/generated-sources/r
rm -rf "$R"; mkdir -p "$R"
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M $MANIFEST "${RES[@]}" "${ASSETS[@]}" -I $FRAMEWORK_RES \
  -J "$R" -F "$T/android/resources.ap_" 2>&1 | { grep -v 'nothing matches overlay file' || true; } >&2
# Library R classes: aapt --extra-packages would write a full copy of R per AAR package (~50 MB of
# Java for ~60 AARs). Instead each library R.<type> extends the app's R.<type>: the JVM resolves
# androidx.appcompat.R$styleable.X through the superclass, and all ids are the same final ids.
APP_R=$R/${APP_PKG//.//}/R.java
sed -i 's/public static final class \([a-z_]*\) {/public static class \1 {/' "$APP_R"
TYPES=$(sed -n 's/^    public static class \([a-z_]*\) {/\1/p' "$APP_R")
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  f=$R/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$f"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath $MANIFEST)
android_resource_apk=$(realpath "$T/android/resources.ap_")
android_custom_package=$APP_PKG
PROPS
