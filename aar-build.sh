#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin). Inputs: target/aar/{main,test}/*.aar copied there by
# maven-dependency-plugin (copy-dependencies, includeTypes=aar). Puts each AAR's classes.jar (and libs/*.jar)
# onto the class path (main AARs into target/classes, test-only AARs into target/test-classes), then runs
# Debian's aapt once to produce R.java for the app + every library package, and the binary resources apk
# (target/resources.ap_) that Robolectric loads.
set -euo pipefail
BASE=$1; T=$2
AAPT=${AAPT:-aapt}
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=${APP_PKG:-com.valbetor.callschedule}
cd "$BASE"

# maven-dependency-plugin copies the .aar files (its unpack goal has no 'aar' archiver); unzip them here.
for scope in main test; do
  for a in "$T"/aar/$scope/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$a")
    # aapt (v1) rejects some aapt2-only forms found in AARs; rewrite them in the unpacked copy:
    #  <id name=".."/>, a format= on a re-declared android: attr in <declare-styleable>, a fraction in <dimen>
    #  (material >= 1.6), and a forward reference @id/x to an id that is declared later in the same file.
    if [ -d "$d/res" ]; then
      # Optional (DROP_V3X=1): drop res/*-v30..v39 folders, whose values name API 30+ framework resources that
      # the API 29 framework-res.apk lacks (needed for material 1.6.0; runtime then uses the unversioned values).
      if [ -n "${DROP_V3X:-}" ]; then find "$d/res" -maxdepth 1 -type d -regex '.*-v3[0-9]' -exec rm -rf {} +; fi
      find "$d/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
        -e 's#<attr format="[^"]*" name="android:\([^"]*\)"[[:space:]]*/>#<attr name="android:\1"/>#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  done
done

extract() { # $1 = unpacked aar dir, $2 = class output dir
  mkdir -p "$2"
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$2" && jar xf "$(realpath "$j")")
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
for a in "$T"/aar/main/*.aar; do extract "${a%.aar}" "$T/classes"; done
for a in "$T"/aar/test/*.aar; do if [ -f "$a" ]; then extract "${a%.aar}" "$T/test-classes"; fi; done

# Resource dirs: the app's first (highest priority), then material (it overrides appcompat), then the rest.
RES=(-S src/main/res)
PKGS=()
ordered=$(ls "$T"/aar/main/material-*.aar 2>/dev/null; ls "$T"/aar/main/*.aar | grep -v '/material-')
for a in $ordered; do
  d=${a%.aar}
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
mkdir -p "$T/generated-sources/r"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
  -I "$FW" --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
