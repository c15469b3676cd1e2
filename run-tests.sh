#!/usr/bin/env bash
# The one command: make sure Debian's aapt + framework-res.apk and tesseract with its Chinese data (the Baidu
# stand-in's OCR) are there, then build and run the Robolectric tests. Extra arguments go to Maven, e.g.
# ./run-tests.sh -Dtest=AppLauncher  (starts the app).
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
if ! command -v tesseract >/dev/null || [ ! -f /usr/share/tesseract-ocr/5/tessdata/chi_sim.traineddata ]; then
  apt-get update -q && apt-get install -y -q tesseract-ocr tesseract-ocr-chi-sim
fi
exec mvn -B -ntp test "$@"
