#!/usr/bin/env bash
# Build steps that Maven has no plugin for: each AAR's classes on the class path, aapt's R classes and
# resource package, Robolectric's test config, the SDK's native detector library, and the backend
# stand-in's certificate, trust store and hosts file.
# Usage: tools/android-build.sh <target dir> <JDK home>   (run from the project root by pom.xml)
set -euo pipefail
target=$1
jdk=$2
base=$(pwd)
aars=$target/aar

# AAR classes: on the compile and test class path by unpacking them into the output folders.
res_args=()
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] || continue
  case $(basename "$dir") in
    androidx.test*) out=$target/test-classes ;;
    *) out=$target/classes ;;
  esac
  mkdir -p "$out"
  unzip -qo "$dir/classes.jar" -d "$out"
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# aapt: R for the app and each AAR package, and the resource package Robolectric reads.
mkdir -p "$target/generated-sources/r" src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.gallevo.drvr.alarm
PROPS

# The SDK's native detector library for this machine's architecture.
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" src/main/c/*.c -lm \
  -o "$target/native/libnative-lib.so"

# The backend stand-in (stubs/backend): one self-signed certificate for every host the code names,
# the trust store and hosts file the test and start JVMs get (see pom.xml's argLine).
hosts="api.telematics.example api-gateway.telematics.example api.vendor.example api-gateway.telemetry.example
  us-west-2.queue.amazonaws.com sqs.us-west-2.amazonaws.com fleet.drvr.example"
rm -rf "$target/backend" && mkdir -p "$target/backend"
"$jdk/bin/keytool" -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
  -ext "SAN=$(printf 'dns:%s,' $hosts | sed 's/,$//')" \
  -storetype PKCS12 -keystore "$target/backend/server.p12" -storepass backend-stand-in 2>/dev/null
"$jdk/bin/keytool" -exportcert -rfc -alias backend -keystore "$target/backend/server.p12" -storepass backend-stand-in \
  -file "$target/backend/server.pem" 2>/dev/null
"$jdk/bin/keytool" -importcert -noprompt -alias backend -file "$target/backend/server.pem" -storetype PKCS12 \
  -keystore "$target/backend/truststore.p12" -storepass backend-stand-in 2>/dev/null
printf '127.0.0.1 %s\n' localhost $hosts > "$target/backend/hosts"
