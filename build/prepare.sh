#!/usr/bin/env bash
# Build steps Maven has no plugin for here: the classes of the AAR dependencies, the linked
# resources (Debian's aapt2, ids taken from src/main/java/com/bixolon/mprint/R.java) and the
# native stand-in library bxl_common (stubs/native).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/native

# AARs: their classes.jar onto the class path (target/classes)
for aar in $T/aar/*.aar; do
    [ -e "$aar" ] || continue
    tmp=$(mktemp -d)
    (cd "$tmp" && jar xf "$OLDPWD/$aar" classes.jar 2>/dev/null && [ -f classes.jar ] && cd "$OLDPWD/$T/classes" && jar xf "$tmp/classes.jar") || true
    rm -rf "$tmp"
done
rm -rf $T/classes/META-INF

# Resources, with R.java's ids kept
awk '/static final class/ { type = $5 }
     /static final int/ { sub(";", "", $7); printf "com.bixolon.mprint:%s/%s = 0x%08x\n", type, $5, $7 }' \
    src/main/java/com/bixolon/mprint/R.java > $T/stable-ids.txt
rm -f $T/res.zip
aapt2 compile --dir src/main/res -o $T/res.zip
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --stable-ids $T/stable-ids.txt $T/res.zip

# Native stand-in library
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" \
    -o $T/native/libbxl_common.so stubs/native/bxl_common.c
