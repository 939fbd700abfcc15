#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of the library AARs on the class paths, makes R
# and the resources apk with aapt, writes Robolectric's test config and the stand-in server's keys.
set -euo pipefail
cd "$(dirname "$0")/.."
# The build directory (Maven's project.build.directory)
t=${1:-$(pwd)/target}
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/stubs"

res_dirs=()
packages=()
for scope_dir in "$t"/aar-files/*; do
  scope=$(basename "$scope_dir")
  dest="$t/classes"
  [ "$scope" = test ] && dest="$t/test-classes"
  for aar in "$scope_dir"/*.aar; do
    dir="$t/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    [ "$scope" = test ] && continue
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  done
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -A src/main/assets -I "$framework" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=my.com.dalrazo
CONF

# The stand-in server's self-signed certificate, for every host name in stubs/hosts, and the
# trust store that the app's JVM gets (surefire's argLine).
if [ ! -f "$t/stubs/truststore.jks" ]; then
  san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' stubs/hosts)
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=${san%,}" -keystore "$t/stubs/server.jks" -storepass changeit -keypass changeit
  keytool -exportcert -alias server -keystore "$t/stubs/server.jks" -storepass changeit -file "$t/stubs/server.cer"
  keytool -importcert -noprompt -alias server -file "$t/stubs/server.cer" -keystore "$t/stubs/truststore.jks" -storepass changeit
fi
