#!/usr/bin/env bash
# Android build steps Maven cannot do, run by maven-antrun-plugin in generate-sources:
# 1. unzip every .aar that maven-dependency-plugin copied to target/aar-files; put its
#    classes.jar (+ libs/*.jar) into target/classes, i.e. on the compile and test classpath;
# 2. with Debian's aapt: the binary resources apk target/resources.ap_ and the app's R.java;
#    then one slim R.java per library package (symbols of its R.txt, final ids of the app);
# 3. write Robolectric's com/android/tools/test_config.properties.
# First it copies src/main/java and stubs/ to target/generated-sources/app, less stubs/host (the
# host's stand-ins, compiled with the tests) and the files that build/left-out.txt lists (one path
# a line, relative to src/main/java, then its reason).
# usage: android.sh <basedir> <targetdir> [java]
set -euo pipefail
shopt -s nullglob
BASE=$1; TARGET=$2; JAVA=${3:-java}
FRAMEWORK=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
MAX_API=${AAPT_MAX_API:-29}            # drop res dirs qualified -vNN with NN > MAX_API
AAR=$TARGET/aar; RES=$TARGET/aar-res; GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_; CFG=$TARGET/test-classes/com/android/tools/test_config.properties
STAMP=$TARGET/android.stamp

SRC=$TARGET/generated-sources/app
rm -rf "$SRC"; mkdir -p "$SRC"; cp -r "$BASE/src/main/java/." "$SRC/"
[ -d "$BASE/stubs" ] && cp -r "$BASE/stubs/." "$SRC/" && rm -rf "${SRC:?}/host"
while read -r path _; do
  case "$path" in ''|'#'*) continue ;; esac
  [ -e "$SRC/$path" ] || { echo "left-out.txt: no such file $path" >&2; exit 1; }
  rm -rf "${SRC:?}/$path"
done < "$BASE/build/left-out.txt"

# the JVM's hosts file of the tests (see src/test/cloud/hosts): the cloud hosts at 127.x.y.z, x.y.z from this checkout's path
h=$(printf '%s' "$BASE" | cksum | cut -d' ' -f1)
mkdir -p "$TARGET/cloud-standin"
sed "s/^LOOPBACK /127.$((h % 250 + 2)).$((h / 250 % 250 + 2)).$((h / 62500 % 250 + 2)) /" "$BASE/src/test/cloud/hosts" > "$TARGET/cloud-standin/hosts"

for t in unzip aapt; do command -v $t >/dev/null || { echo "$t missing: apt-get install unzip aapt android-framework-res" >&2; exit 1; }; done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

write_cfg() {
  mkdir -p "$(dirname "$CFG")"
  local app_pkg; app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$BASE/src/main/AndroidManifest.xml" "$APK" "$app_pkg" > "$CFG"
}

# the viewer page's scripts and styles (not committed): from the npm registry into the assets,
# skipped when they are there
VENDOR=$BASE/src/main/assets/vendor
if [ ! -f "$VENDOR/marked.min.js" ] || [ ! -f "$VENDOR/purify.min.js" ] || [ ! -f "$VENDOR/mermaid.min.js" ] || [ ! -f "$VENDOR/hljs/a11y-dark.min.css" ]; then
  command -v npm >/dev/null || { echo "npm missing: apt-get install npm" >&2; exit 1; }
  NPM=$TARGET/npm; mkdir -p "$NPM" "$VENDOR/hljs"
  npm install --prefix "$NPM" --no-save --no-audit --no-fund --silent marked@12.0.1 dompurify@3.1.6 mermaid@10.9.4 @highlightjs/cdn-assets@11.8.0
  M=$NPM/node_modules
  cp "$M/marked/marked.min.js" "$M/dompurify/dist/purify.min.js" "$M/mermaid/dist/mermaid.min.js" "$M/@highlightjs/cdn-assets/highlight.min.js" "$VENDOR/"
  for t in github github-dark dracula monokai nord atom-one-dark atom-one-light tokyo-night-dark vs2015 a11y-dark; do
    f=$M/@highlightjs/cdn-assets/styles/$t.min.css; [ -f "$f" ] || f=$M/@highlightjs/cdn-assets/styles/base16/$t.min.css
    cp "$f" "$VENDOR/hljs/"
  done
fi

# up to date? (inputs: the aars, app res/assets/manifest, this folder)
sum=$( { find "$TARGET/aar-files" "$BASE/src/main/res" "$BASE/src/main/assets" "$BASE/src/main/AndroidManifest.xml" \
          "$BASE/build" -type f -printf '%p %s %T@\n' 2>/dev/null || true; } | sort | md5sum | cut -d' ' -f1)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$sum" ] && [ -f "$APK" ] && [ -d "$GEN" ]; then
  write_cfg; echo "android.sh: up to date"; exit 0
fi
rm -f "$STAMP"

# 1. aars
mkdir -p "$AAR" "$TARGET/classes"
for d in "$AAR"/*/; do [ -f "$TARGET/aar-files/$(basename "$d").aar" ] || rm -rf "$d"; done
for f in "$TARGET"/aar-files/*.aar; do
  d=$AAR/$(basename "$f" .aar)
  [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$f" -d "$d" -x 'jni/*' 'lint.jar' 'proguard.txt' 'public.txt' 'annotations.zip' 'baseline-prof.txt' 'META-INF/*' | grep -v '^caution' || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    unzip -q -o "$j" -d "$TARGET/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.version' 'module-info.class' | grep -v '^caution' || true
  done
  touch "$d"
done

# 2. resources
rm -rf "$RES" "$GEN" "$TARGET/r-txt"; mkdir -p "$RES" "$GEN" "$TARGET/r-txt"
args=(); prep=(); rgen=(); extra=()
for d in "$AAR"/*/; do
  n=$(basename "$d")
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ]; then rgen+=("$pkg" "$d/R.txt")
  elif [ ! -f "$d/R.txt" ] && [ -d "$d/res" ]; then extra+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then prep+=("$d/res" "$RES/$n"); args+=(-S "$RES/$n"); fi
done
"$JAVA" "$BASE/build/ResPrep.java" "$MAX_API" "${prep[@]}"

# android: attrs newer than API 29 used by base res/values of newer AARs (android:lStar...), with
# their real ids, compiled as a 2nd framework package next to Debian's API 29 framework-res.apk
SHIM=$TARGET/android-shim.apk
aapt package -f -x -M "$BASE/build/android-shim/AndroidManifest.xml" -S "$BASE/build/android-shim/res" -F "$SHIM"

assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
xp=(); [ ${#extra[@]} -gt 0 ] && xp=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -I "$SHIM" -J "$GEN" --output-text-symbols "$TARGET/r-txt" -F "$APK" "${xp[@]}" \
  2>&1 | { grep -v 'ResTable_typeSpec entry count inconsistent\|is beyond type entryCount' || true; }
[ "${PIPESTATUS[0]}" -eq 0 ] || { echo "aapt failed" >&2; exit 1; }
"$JAVA" "$BASE/build/RGen.java" "$TARGET/r-txt/R.txt" "$GEN" "${rgen[@]}"

write_cfg
echo "$sum" > "$STAMP"
echo "android.sh: $(( ${#args[@]} / 2 )) library res dirs, $(( ${#rgen[@]} / 2 )) library R classes"
