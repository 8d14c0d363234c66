#!/usr/bin/env bash
# Puts the AARs' code on the class path and links the Android resources, run by Maven at
# generate-sources: unzips each AAR in target/aars (classes.jar, libs/*.jar) into target/classes,
# compiles each AAR's res/ and src/main/res with aapt2, then links them against Debian's
# framework-res.apk into target/resources.ap_ with R.java for the app, every AAR package and the
# project's other R packages (AARs still on the old support library are jetified onto AndroidX
# first, by tools/Jetify.java), and writes the file that tells Robolectric where they are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
extra_packages="renvavel.scanlibrary:com.divyanshu.draw"
mkdir -p "$t/classes" "$t/aar-res" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res_args=()
# Asset folders go to aapt2 as they are; where two hold the same path the first -A wins, so the
# app's own come first and the AARs' follow, the later AAR first.
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args+=(-A "$base/src/main/assets")
aar_assets=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-res/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # An AAR still on the old support library (android.support.v7) is jetified onto AndroidX first.
    if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -ac 'android/support/v7/' >/dev/null; then
      java -cp "$t/jetifier/*" "$base/tools/Jetify.java" "$aar" "$dir.aar"
      rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$dir.aar" -d "$dir" && rm "$dir.aar"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then aapt2 compile --dir "$dir/res" -o "$dir/res.zip"; fi
  fi
  [ -d "$dir/assets" ] && aar_assets=(-A "$dir/assets" "${aar_assets[@]}")
  [ -f "$dir/res.zip" ] && res_args+=(-R "$dir/res.zip")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && extra_packages="$extra_packages:$pkg"
done
aapt2 compile --dir "$base/src/main/res" -o "$t/app-res.zip"
aapt2 link --warn-manifest-validation -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" -o "$t/resources.ap_" \
  --java "$t/generated-sources/r" --auto-add-overlay --extra-packages "$extra_packages" \
  "${asset_args[@]}" "${aar_assets[@]}" "${res_args[@]}" -R "$t/app-res.zip"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=org.renvavel.docscanner
PROPS
