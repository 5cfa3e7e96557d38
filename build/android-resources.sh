#!/usr/bin/env bash
# Does what the Android build's resource step does, for the plain Maven build:
# unpacks the AARs that maven-dependency-plugin copied to target/aar-files, puts their classes on the
# class path (target/classes, or target/test-classes for test AARs), links src/main/res with every
# AAR's res through Debian's aapt v1 into target/resources.ap_ (which Robolectric loads), and writes
# com.branezo.mdm.R plus an R with the same ids for each package that needs one.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
MAIN_PKG=com.branezo.mdm
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
# The project's packages that import their own R (hpush and androidx.cardview hold theirs in src).
OWN_PACKAGES="com.branezo.dpc com.branezo.file com.branezo.settings com.branezo.toolkit com.branezo.routerservice com.branezo.commonpages"

stamp=$T/aar/.stamp
if [ ! -f "$stamp" ] || [ -n "$(find $T/aar-files pom.xml -newer "$stamp" 2>/dev/null | head -1)" ]; then
  rm -rf $T/aar
  for scope in main test; do
    [ "$scope" = main ] && classes=$T/classes || classes=$T/test-classes
    mkdir -p "$classes"
    for aar in $T/aar-files/$scope/*.aar; do
      [ "$scope" = test ] && [ -e "$T/aar-files/main/$(basename "$aar")" ] && continue
      [ -e "$aar" ] || continue
      d=$T/aar/$scope/$(basename "$aar" .aar)
      mkdir -p "$d"
      unzip -q -o "$aar" -d "$d"
      for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
      done
      # aapt v1 does not know AAPT2's <id name="x"/> shorthand
      if [ -d "$d/res/values" ]; then
        sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values/*.xml
      fi
    done
  done
  touch "$stamp"
fi

res_args=(-S src/main/res)
for d in $T/aar/main/*/; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
done
assets_args=()
[ -d src/main/assets ] && assets_args=(-A src/main/assets)

rm -rf "$GEN"
mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res_args[@]}" "${assets_args[@]}" \
  -J "$GEN" --custom-package $MAIN_PKG -F $T/resources.ap_

main_r=$GEN/${MAIN_PKG//.//}/R.java
# Library and module R classes inherit the main R's ids, so its nested classes must not be final.
sed -i 's/public static final class /public static class /' "$main_r"
types=$(sed -n 's/^    public static class \([a-z]*\) {$/\1/p' "$main_r")

packages="$OWN_PACKAGES"
for d in $T/aar/main/*/; do
  if [ -s "$d/R.txt" ]; then
    packages="$packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
for pkg in $(echo "$packages" | tr ' ' '\n' | sort -u); do
  [ "$pkg" = $MAIN_PKG ] && continue
  [ -f "src/main/java/${pkg//.//}/R.java" ] && continue
  out=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $MAIN_PKG.R.$t {}"; done
    echo "}"
  } > "$out"
done
