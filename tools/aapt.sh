#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR dependency to target/aar/<scope>/<artifactId>.aar.
# Usage: aapt.sh BASEDIR TARGET_DIR
#  - unpacks each AAR to target/aar/<scope>/<artifactId>/
#  - puts the classes of its classes.jar on the class path: compile-scope AARs (support library)
#    into target/classes, test-scope ones (Robolectric's androidx.test:monitor) into
#    target/test-classes
#  - runs aapt over the app's res/ and the AARs' res/: R.java for the app and, with
#    --extra-packages, for each AAR that ships an R.txt (its classes read its R: appcompat-v7 only,
#    the other support AARs have no resources), plus target/resources.ap_, the compiled resources
#    and manifest that Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "aapt.sh: needs Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

res_args=(-S "$base/src/main/res")
packages=()
shopt -s nullglob
for aar in "$target"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir=${aar%.aar}
  rm -rf "$dir"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ "$scope" = test ]; then dest=$target/test-classes; else dest=$target/classes; fi
  mkdir -p "$dest"
  (cd "$dest" && jar xf "$dir/classes.jar" && rm -f META-INF/MANIFEST.MF)
  if [ "$scope" = test ]; then continue; fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  "${extra[@]}" -J "$gen" -F "$target/resources.ap_"
