#!/bin/sh
# Links src/main/res with the res/ of each unpacked AAR against Debian's framework-res.apk:
# writes R.java for the app and for each AAR package that has resources, and the resource APK
# that Robolectric reads.  Usage: aapt.sh <unpacked-aars-dir> <r-java-dir> <resource-apk>
set -e
aars=$1; gen=$2; apk=$3
root=$(dirname "$0")/..
libs=""; pkgs=""
for d in "$aars"/*/; do
  d=${d%/}
  [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ] || continue
  libs="$libs -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
assets=""
[ -d "$root/src/main/assets" ] && assets="-A $root/src/main/assets"
mkdir -p "$gen" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" $libs $assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" -F "$apk"
# The app's Manifest class (its permission names) is the first commit's own src/main/java file.
rm -f "$gen/br/com/lanbevio/mypush/Manifest.java"
