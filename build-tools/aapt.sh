#!/bin/sh
# Called by exec-maven-plugin in generate-sources (see pom.xml).
#  1. explodes every AAR that maven-dependency-plugin copied into target/aar/{main,test}
#  2. puts each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
#  3. runs Debian's aapt (v1) over app res + every AAR res/, generating R.java for the app
#     package and for every library package that has an R.txt, and the resource apk for Robolectric
set -eu

T=$(cd "$1" && pwd)          # ${project.build.directory}
MANIFEST=$2                  # src/main/AndroidManifest.xml
APP_RES=$3                   # src/main/res
ASSETS=$4                    # src/main/assets (the database the app copies at start)
JAR=${JAR:-jar}
AAPT=${AAPT:-aapt}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

X=$T/aar/exploded
GEN=$T/generated-sources/aapt
OUT=$T/aapt
rm -rf "$X" "$GEN" "$OUT"
mkdir -p "$X" "$GEN" "$OUT" "$T/classes" "$T/test-classes" "$T/tmp"

explode() { # $1 = aar file, $2 = class output dir
  n=$(basename "$1" .aar)
  mkdir -p "$X/$n"
  (cd "$X/$n" && "$JAR" xf "$1")
  for j in "$X/$n/classes.jar" "$X/$n"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && "$JAR" xf "$j")
  done
  rm -rf "$2/META-INF/MANIFEST.MF"
}

RES_ARGS="-S $APP_RES"
PKGS=""
for f in "$T"/aar/main/*.aar; do
  [ -f "$f" ] || continue
  explode "$f" "$T/classes"
  n=$(basename "$f" .aar)
  [ -d "$X/$n/res" ] && [ -n "$(ls -A "$X/$n/res")" ] && RES_ARGS="$RES_ARGS -S $X/$n/res"
  if [ -s "$X/$n/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$X/$n/AndroidManifest.xml" | head -n 1)
    case ":$PKGS:" in *":$p:"*) ;; *) PKGS="${PKGS:+$PKGS:}$p" ;; esac
  fi
done
for f in "$T"/aar/test/*.aar; do
  [ -f "$f" ] || continue
  explode "$f" "$T/test-classes"
done

set -x
# shellcheck disable=SC2086
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  $RES_ARGS \
  -A "$ASSETS" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$PKGS" \
  -F "$OUT/resources.ap_"
