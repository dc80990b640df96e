#!/usr/bin/env bash
# Compiles src/main/res with Debian's aapt into the resource package Robolectric reads, every resource
# pinned to the id R.java gives it (R.java stays the truth; it is not regenerated).
set -euo pipefail
out=$1
cd "$(dirname "$0")"
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out"; mkdir -p "$out/first" "$out/final" "$out/pin/values"
aapt package -f -m -J "$out/first" --output-text-symbols "$out/first" -M src/main/AndroidManifest.xml -S src/main/res -I $fw
# R.java's ids, as "type name id"
awk '/static final class/ {t=$5} /static final int [A-Za-z0-9_]+=0x/ {split($5, a, "[=;]"); print t, a[1], a[2]}' \
  src/main/java/com/solravik/xs/R.java > "$out/rjava.txt"
awk 'NR==FNR {id[$1" "$2]=$3; next} $1=="int" && ($2" "$3) in id {print $2, $3, id[$2" "$3]}' \
  "$out/rjava.txt" "$out/first/R.txt" > "$out/pinned.txt"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '$1=="id" {print "  <item type=\"id\" name=\"" $2 "\"/>"} {print "  <public type=\"" $1 "\" name=\"" $2 "\" id=\"" $3 "\"/>"}' "$out/pinned.txt"
  echo '</resources>'; } > "$out/pin/values/public.xml"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -J "$out/final" --output-text-symbols "$out/final" -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$out/pin" --auto-add-overlay -I $fw "${assets[@]}" -F "$out/resources.ap_"
