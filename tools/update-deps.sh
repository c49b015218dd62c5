#!/usr/bin/env bash
# Dev-time (not part of the build): recompute the flat dependency closure and rewrite it into
# pom.xml between the BEGIN/END markers.  Edit TOPS / PINS below, run, review `git diff pom.xml`.
set -euo pipefail
cd "$(dirname "$0")/.."

# the libraries the app uses directly (AARs and jars alike), g:a:v
TOPS=(
  androidx.core:core:1.16.0
  com.fasterxml.jackson.core:jackson-databind:2.2.3
  org.springframework.android:spring-android-rest-template:1.0.1.RELEASE
  com.squareup.okhttp:okhttp:2.7.5
  com.google.code.gson:gson:2.13.2
  com.google.dagger:dagger:2.28
  javax.inject:javax.inject:1
  com.google.android.datatransport:transport-backend-cct:2.3.3
  com.google.android.datatransport:transport-runtime:2.2.6
  com.google.android.datatransport:transport-api:2.2.1
  com.google.android.gms:play-services-maps:17.0.0
  com.google.android.gms:play-services-auth:17.0.0
  com.google.android.gms:play-services-base:17.5.0
  org.androidannotations:androidannotations-api:4.8.0
  org.androidannotations:rest-spring-api:4.8.0
  com.getkeepsafe.relinker:relinker:1.4.5
  androidx.appcompat:appcompat:1.8.0
  com.facebook.android:facebook-login:17.0.0
  com.google.firebase:firebase-analytics:21.3.0
  com.google.firebase:firebase-crashlytics:18.4.3
  com.google.firebase:firebase-messaging:22.0.0
  com.google.android.gms:play-services-location:20.0.0
  com.facebook.fresco:fresco:3.6.0
  com.facebook.fresco:animated-gif:3.6.0
  it.sephiroth.android.library.imagezoom:imagezoom:2.3.0
  org.florescu.android.rangeseekbar:rangeseekbar-library:0.3.0
  org.jsoup:jsoup:1.14.3
  commons-lang:commons-lang:2.6
  com.paypal.sdk:paypal-android-sdk:2.16.0
  com.anjlab.android.iab.v3:library:1.0.44
  com.soundcloud.android:android-crop:1.0.1
  com.google.android.material:material:1.12.0
  androidx.swiperefreshlayout:swiperefreshlayout:1.1.0
  com.tbuonomo:dotsindicator:4.3
  com.google.android.flexbox:flexbox:3.0.0
)
# forced versions (g:a:v or g:*:v); e.g. com.facebook.fresco:*:3.6.0 when react-android asks for an unserved fresco
PINS=(org.robolectric:nativeruntime-dist-compat:1.0.19)
# modules left out: card.io's classes fail the JVM's verifier, and the PayPal SDK runs without it;
# the old support appcompat (asked for by rangeseekbar) clashes with androidx appcompat's resources
SKIPS=(io.card:android-sdk com.android.support:appcompat-v7)
# test-only tops: they raise shared versions (guava, ...) but are declared normally in the pom
TESTS=(org.robolectric:robolectric:4.18.1 junit:junit:4.13.2)

mkdir -p target
args=()
for p in "${PINS[@]}"; do args+=(--pin "$p"); done
for k in "${SKIPS[@]}"; do args+=(--skip "$k"); done
for t in "${TESTS[@]}"; do args+=(--test "$t"); done
frag=$(python3 tools/resolve-closure.py "${args[@]}" "${TOPS[@]}" 2> target/closure.txt || { cat target/closure.txt >&2; exit 1; })
grep -E "^(NOTE|WARN)" target/closure.txt >&2 || true
python3 - "$frag" <<'PY'
import sys, re
frag = sys.argv[1]
s = open('pom.xml').read()
a = s.index('<!-- BEGIN generated closure'); a = s.index('-->', a); a = s.index('\n', a) + 1
b = s.index('    <!-- END generated closure')
open('pom.xml', 'w').write(s[:a] + frag + '\n' + s[b:])
PY
echo "pom.xml: $(grep -c '<exclusion><groupId>\*' pom.xml) flat dependencies; details in target/closure.txt" >&2
