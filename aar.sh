#!/bin/bash
# Maven puts no AAR on a class path and has no aapt step; this does both.
# - unpacks each AAR that maven-dependency-plugin copied to <build dir>/aar (main) or
#   <build dir>/aar-test (test only), and puts its classes.jar (and libs/*.jar) into
#   target/classes or target/test-classes, which are on the class paths;
# - links the app's res/ with the res/ of every main AAR using Debian's aapt (v1): writes
#   R.java for the app package and for every AAR package (their classes use their own R)
#   into <generated source dir>, and the binary resources, with src/main/assets, into
#   <build dir>/resources.ap_, which Robolectric loads (see test_config.properties).
# Usage: aar.sh <build dir> <generated source dir>
set -euo pipefail
target=$1 gen=$2
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
  echo "aar.sh: aapt, unzip or $framework is missing: run .ci/run, which installs them" >&2
  exit 1
fi
res=() pkgs=()

unpack() { # <aar> <classes dir>
  local dir=${1%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
  done
}

for aar in "$target"/aar-test/*.aar; do
  if [ -f "$aar" ]; then unpack "$aar" "$target/test-classes"; fi
done
for aar in "$target"/aar/*.aar; do
  unpack "$aar" "$target/classes"
  dir=${aar%.aar}
  if [ -d "$dir/res" ]; then
    # aapt v1 knows <item type="id" name="x"/> but not the newer <id name="x"/>
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done

mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$framework" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$gen" -F "$target/resources.ap_"
