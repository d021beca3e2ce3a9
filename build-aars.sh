#!/usr/bin/env bash
# Run by Maven in generate-sources, after the aars were copied to target/aars/{main,test}:
# unpacks each aar's classes (compile-scope aars into target/classes, test-only ones into
# target/test-classes) and runs aapt, which writes R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # aar, destination of its classes
  local x="$T/aar-x/$(basename "$1" .aar)"
  unzip -q -o "$1" -d "$x"
  for jar in "$x/classes.jar" "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}

for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

res=() packages=() declare -A seen
for x in "$T"/aar-x/design-* "$T"/aar-x/appcompat-* "$T"/aar-x/*; do
  [ -z "${seen[$x]-}" ] && [ -f "$T/aars/main/$(basename "$x").aar" ] || continue
  seen[$x]=1
  [ -n "$(ls -A "$x/res" 2>/dev/null)" ] && res+=(-S "$x/res")
  if [ -s "$x/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"
