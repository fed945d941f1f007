#!/bin/bash
# Unpacks the support library AARs (classes onto the class path) and compiles the app's
# resources with theirs through Debian's aapt, writing R.java and target/resources.ap_.
set -e
cd "$(dirname "$0")"
t=target
res=() pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    out=$t/classes
    case "$d" in *androidx.test*) out=$t/test-libs ;; esac
    [ -f "$d/classes.jar" ] && mkdir -p $out && unzip -qo "$d/classes.jar" -d $out
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -d "$d/res" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p $t/generated-sources/r $t/assets
# The oldest screens' prebuilt database, made from its committed SQL text.
rm -f $t/assets/dbConvert_new.db
python3 -c 'import sqlite3, sys; sqlite3.connect(sys.argv[2]).executescript(open(sys.argv[1], encoding="utf-8").read())' \
    src/main/sql/dbConvert_new.sql $t/assets/dbConvert_new.db
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -A src/main/assets -A $t/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
