#!/usr/bin/env bash
# Run by Maven (generate-sources). Unzips the AARs that maven-dependency-plugin copied, copies
# src/main/java less the files named in build/excluded.txt into target/gen/src (both compilers read
# that copy), and runs Debian's aapt over src/main/res and the AARs' res to make the resource table
# (target/gen/app.ap_) and every R class (target/gen/r). It also writes the test_config.properties
# through which Robolectric finds the manifest, the table and the assets.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
AAR="$ROOT/target/aar"
GEN="$ROOT/target/gen"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. AARs: target/aar/NAME/classes.jar is the AAR itself until it is unzipped here
for dir in "$AAR"/*/; do
  name="$(basename "$dir")"
  jar="$AAR/$name/classes.jar"
  if [ -f "$jar" ] && unzip -l "$jar" AndroidManifest.xml >/dev/null 2>&1; then
    mkdir -p "$AAR/zips"
    mv "$jar" "$AAR/zips/$name.aar"
    (cd "$AAR/$name" && unzip -q -o "$AAR/zips/$name.aar")
    [ -f "$jar" ] || (cd "$AAR/$name" && touch .no-classes && zip -q classes.jar .no-classes)
  fi
done

# 2. Sources, less the files still left out of the build
rm -rf "$GEN/src"
mkdir -p "$GEN/src"
grep -v '^\s*\(#\|$\)' "$ROOT/build/excluded.txt" | sed 's#^#./#' > "$GEN/excluded.lst" || true
(cd "$ROOT/src/main/java" && tar -cf - --exclude-from="$GEN/excluded.lst" .) | (cd "$GEN/src" && tar -xf -)

# 3. AAR res, edited on a copy so that aapt (v1) reads what aapt2 was given
rm -rf "$GEN/aarres"
mkdir -p "$GEN/aarres"
RES_ARGS=()
PACKAGES=()
for dir in "$AAR"/*/; do
  name="$(basename "$dir")"
  [ "$name" = zips ] && continue
  [ -f "$dir/AndroidManifest.xml" ] || continue
  [ "$name" = test-monitor ] && continue
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && PACKAGES+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$GEN/aarres/$name"
    find "$GEN/aarres/$name" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/android:lStar/d'
    find "$GEN/aarres/$name" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#'
    find "$GEN/aarres/$name" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i \
      -e 's# android:lStar="[^"]*"##g' -e 's#"@id/#"@+id/#g'
    # framework-res is API 29: qualifiers for newer APIs name what it lacks
    find "$GEN/aarres/$name" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)\(-.*\)?' -exec rm -rf {} +
    python3 - "$GEN/aarres/$name" <<'PY'
import os, re, sys
root = sys.argv[1]
files = [os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith('.xml')]
macros = {}
for f in files:
    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()))
for f in files:
    text = open(f, encoding='utf-8').read()
    new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', new)
    if new != text:
        open(f, 'w', encoding='utf-8').write(new)
PY
    RES_ARGS+=(-S "$GEN/aarres/$name")
  fi
done
for pkg in $(cat "$ROOT/build/r-packages.txt"); do PACKAGES+=("$pkg"); done
EXTRA="$(printf '%s\n' "${PACKAGES[@]}" | grep -v '^com.jalrolor.app.smartlink$' | sort -u | paste -sd: -)"

rm -rf "$GEN/r"
mkdir -p "$GEN/r"
ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" "${ASSETS[@]}" \
  -F "$GEN/app.ap_" -J "$GEN/r" -m \
  --extra-packages "$EXTRA"

# android:lStar (API 31) was dropped from the AAR res above, so aapt leaves ColorStateListItem_android_lStar
# out of the R classes; androidx.core's color-state-list inflater (SwitchCompat, tints) reads that field
# (NoSuchFieldError at run time). Put the framework attr (0x01010647, known to Robolectric's framework)
# back into each ColorStateListItem array in id order and renumber the offsets.
python3 - "$GEN/r" <<'PY'
import os, re, sys
LSTAR = 0x01010647
for d, _, fs in os.walk(sys.argv[1]):
    for f in fs:
        if f != 'R.java':
            continue
        p = os.path.join(d, f)
        text = open(p, encoding='utf-8').read()
        m = re.search(r'(int\[\] ColorStateListItem = \{)([^}]*)(\})', text)
        if not m or 'ColorStateListItem_android_lStar' in text:
            continue
        ids = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
        new = sorted(ids + [LSTAR])
        remap = {i: new.index(v) for i, v in enumerate(ids)}
        text = text[:m.start(2)] + '\n            ' + ', '.join('0x%08x' % v for v in new) + '\n        ' + text[m.end(2):]
        text = re.sub(r'(int ColorStateListItem_\w+ = )(\d+);', lambda n: n.group(1) + str(remap[int(n.group(2))]) + ';', text)
        decl = re.search(r'\n(\s*)public static (final )?int ColorStateListItem_android_alpha = \d+;', text)
        text = text[:decl.end()] + '\n%spublic static %sint ColorStateListItem_android_lStar = %d;' % (decl.group(1), decl.group(2) or '', new.index(LSTAR)) + text[decl.end():]
        open(p, 'w', encoding='utf-8').write(text)
PY

# 4. Robolectric's view of the binary resources
mkdir -p "$GEN/test-config/com/android/tools"
cat > "$GEN/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$GEN/app.ap_
android_custom_package=com.jalrolor.app.smartlink
EOF
