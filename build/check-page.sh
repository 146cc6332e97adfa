#!/usr/bin/env bash
# Opens the viewer page that ViewerPageTest wrote (target/viewer-page.html) in Debian's headless
# Chromium, with the assets from src/main/assets, and prints what the page rendered: the headings,
# the Mermaid diagrams drawn as SVG and the highlighted code. Not part of the build or CI.
# usage: build/check-page.sh   (after: mvn -B -o test -Dtest=ViewerPageTest; needs: apt-get install chromium)
set -euo pipefail
cd "$(dirname "$0")/.."
page=$(mktemp --suffix=.html)
sed "s#file:///android_asset/#file://$PWD/src/main/assets/#g" target/viewer-page.html > "$page"
dom=$(chromium --headless --no-sandbox --disable-gpu --allow-file-access-from-files --virtual-time-budget=8000 --dump-dom "file://$page" 2>/dev/null)
rm -f "$page"
echo "headings: $(grep -o '<h[1-6] id="[^"]*"' <<<"$dom" | tr '\n' ' ')"
echo "diagrams drawn: $(grep -o '<div class="mermaid" data-processed="true">' <<<"$dom" | wc -l), svg: $(grep -o '<svg' <<<"$dom" | wc -l)"
echo "highlighted code spans: $(grep -o 'class="hljs-' <<<"$dom" | wc -l)"
