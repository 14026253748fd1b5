#!/usr/bin/env bash
# Unzips each AAR that maven-dependency-plugin copied: its res/ stays in target/unpacked/<aar>/ for
# aapt, its classes (classes.jar and libs/*.jar) go to target/classes, which become this module's jar.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf unpacked unpacked-test && mkdir -p classes test-classes-aar

unpack() { # <aar> <classes dir> <unpack dir>
    local dir="$3/$(basename "$1" .aar)"
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    # Debian's aapt (v1) rejects <id name="…"/> in values files.
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    fi
}

for aar in aars/*.aar; do unpack "$aar" classes unpacked; done
for aar in test-aars/*.aar; do unpack "$aar" test-classes-aar unpacked-test; done
