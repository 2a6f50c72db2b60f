#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, links the app's resources with Debian's aapt
# into R.java for the app and each library package, lays out the sources to compile (src/main/java less the
# files named in the exclusion list) and writes Robolectric's test_config.properties.
# Usage: prepare.sh BUILD_DIR EXCLUDED_LIST
set -euo pipefail
B=$1
EXCL=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install -y aapt" >&2; exit 1; }

# 1. AARs: unpack once, rewrite their resources for aapt v1, put their classes on the class path.
mkdir -p "$B/aar-x" "$B/classes" "$B/test-libs"
# Where a build dir still holds an older version of an AAR, only the newest one is kept.
for dup in $(ls "$B/aar" | sed -E 's/-[0-9][^-]*(-[a-z0-9]+)?\.aar$//' | sort | uniq -d); do
  ls "$B/aar/$dup"-[0-9]*.aar | sort -V | head -n -1 | while read -r old; do rm -rf "$old" "$B/aar-x/$(basename "$old" .aar)"; done
done
fresh=0
for a in "$B"/aar/*.aar; do
  n=$(basename "$a" .aar)
  d="$B/aar-x/$n"
  [ -d "$d" ] && continue
  fresh=1
  mkdir -p "$d" && unzip -q -o "$a" -d "$d"
  dest="$B/classes"
  case "$n" in monitor-*) dest="$B/test-libs" ;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
  done
done
[ $fresh = 1 ] && python3 build-tools/aar-res-fixups.py "$B/aar-x"

# 2. The framework table that aapt v1 can read: android-all 14's resources.arsc and manifest.
FW="$B/fw/android-14.apk"
if [ ! -f "$FW" ]; then
  (cd "$B/fw" && unzip -q -o android-all-14-*.jar resources.arsc AndroidManifest.xml && zip -q -0 android-14.apk resources.arsc AndroidManifest.xml && rm resources.arsc AndroidManifest.xml)
fi

# 3. The sources to compile: every file under src/main/java but those the exclusion list names.
rm -rf "$B/gen-src" && mkdir -p "$B/gen-src"
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./#src/main/java/#') | sort > "$B/all-sources.txt"
touch "$EXCL"
grep -v '^\s*$' "$EXCL" | sort > "$B/excluded-sorted.txt" || true
comm -23 "$B/all-sources.txt" "$B/excluded-sorted.txt" | while read -r f; do
  rel=${f#src/main/java/}
  mkdir -p "$B/gen-src/$(dirname "$rel")"
  ln -s "$ROOT/$f" "$B/gen-src/$rel"
done
echo "[prepare] first-commit source files left out of the build: $(wc -l < "$B/excluded-sorted.txt") (list: $(basename "$EXCL"))"

# 4. aapt: the app's R and the R of every library package whose R.txt is not empty.
S_ARGS=() PKGS=()
for d in "$B"/aar-x/*/; do
  [ -d "$d/res" ] && S_ARGS+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$B/r-src" && mkdir -p "$B/r-src"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${S_ARGS[@]}" \
  -I "$FW" -J "$B/r-src" -F "$B/app.ap_" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" > "$B/aapt.log" 2>&1 \
  || { grep -iE 'error|warning: no' "$B/aapt.log" | head -60 >&2; exit 1; }

# 5. Robolectric reads the app's resources and manifest through this file on the test class path.
mkdir -p "$B/test-classes/com/android/tools"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$B/app.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=net.alvedor.repcamp
EOF
