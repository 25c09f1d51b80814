#!/bin/bash
# Starts the stand-in for the app's backend (stubs/server): compiles it into OUTDIR/classes, makes a fresh
# key pair, self-signed certificate and trust store for its HTTPS side, writes OUTDIR/hosts (every name the
# app calls, pointed at this machine) and OUTDIR/jvm.args (the settings a JVM running the app needs), then
# runs the server: in the foreground, or with --background writing OUTDIR/server.pid and OUTDIR/server.log
# and returning once the ports answer. Nothing made here is committed; keys and passwords live in OUTDIR.
set -e
if [ -z "$1" ]; then
	echo "usage: $0 OUTDIR [--background]" >&2
	exit 2
fi
HERE=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1"
OUT=$(cd "$1" && pwd)

# A server started here before is stopped first, since it holds the ports.
if [ -f "$OUT/server.pid" ]; then
	OLD=$(cat "$OUT/server.pid")
	if grep -q StubServer "/proc/$OLD/cmdline" 2>/dev/null; then
		kill "$OLD"
		while kill -0 "$OLD" 2>/dev/null; do sleep 0.2; done
	fi
	rm -f "$OUT/server.pid"
fi

rm -rf "$OUT/classes"
mkdir -p "$OUT/classes"
javac -encoding UTF-8 -d "$OUT/classes" "$HERE"/*.java

secret() {
	head -c 18 /dev/urandom | od -An -tx1 | tr -d ' \n'
}
KEYPASS=$(secret)
TRUSTPASS=$(secret)
rm -f "$OUT/stub.p12" "$OUT/truststore.p12" "$OUT/stub.crt"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 30 -dname "CN=config.host.example" \
	-ext "SAN=DNS:config.host.example,DNS:openapi.tencentyun.com,IP:127.0.0.1" \
	-keystore "$OUT/stub.p12" -storetype PKCS12 -storepass "$KEYPASS" -keypass "$KEYPASS" >/dev/null 2>&1
keytool -exportcert -rfc -alias stub -keystore "$OUT/stub.p12" -storetype PKCS12 -storepass "$KEYPASS" \
	-file "$OUT/stub.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$OUT/stub.crt" -keystore "$OUT/truststore.p12" \
	-storetype PKCS12 -storepass "$TRUSTPASS" >/dev/null 2>&1
chmod 600 "$OUT/stub.p12" "$OUT/truststore.p12"

# jdk.net.hosts.file replaces name lookup entirely: a name not listed here does not resolve at all.
{
	echo "127.0.0.1 localhost"
	for name in config.host.example openapi.tencentyun.com mobile.interface.example static.example \
		static.cdn.example fruitgameweb.example cargameweb.example fruitgame.example cargame.example \
		chat-assets.example live.example imgcache.qq.com; do
		echo "127.0.0.1 $name"
	done
} > "$OUT/hosts"

echo "-Djdk.net.hosts.file=$OUT/hosts -Djavax.net.ssl.trustStore=$OUT/truststore.p12" \
	"-Djavax.net.ssl.trustStorePassword=$TRUSTPASS -Djavax.net.ssl.trustStoreType=PKCS12" \
	"-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080" > "$OUT/jvm.args"
chmod 600 "$OUT/jvm.args"

export STUB_KEYSTORE_PASS="$KEYPASS"
RUN=(java -Dfile.encoding=UTF-8 -cp "$OUT/classes" StubServer "$HERE/data.json" "$OUT/stub.p12")
if [ "$2" != "--background" ]; then
	exec "${RUN[@]}"
fi

nohup "${RUN[@]}" > "$OUT/server.log" 2>&1 &
echo $! > "$OUT/server.pid"
for i in $(seq 1 150); do
	if (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
		echo "stub server running (pid $(cat "$OUT/server.pid")), log $OUT/server.log"
		exit 0
	fi
	if ! kill -0 "$(cat "$OUT/server.pid")" 2>/dev/null; then
		break
	fi
	sleep 0.2
done
echo "stub server did not start; see $OUT/server.log" >&2
tail -20 "$OUT/server.log" >&2
exit 1
