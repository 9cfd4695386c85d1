#!/bin/bash
# Copies directory bundles (the stand-ins' folders) into the host's plugins/ folder, as folders,
# keeping file modes and symbolic links (cp -a).
#
#   copy-dir-bundles.sh PLUGINS_DIR SOURCE[@NAME] ...
#
# SOURCE is a folder or a glob pattern (quoted; the newest match is taken); it lands as
# PLUGINS_DIR/NAME, NAME defaulting to the folder's own name. Files named pom.xml and a target/
# folder in SOURCE are left out. A SOURCE that matches nothing is reported and skipped.
set -euo pipefail

[ $# -ge 1 ] || { echo "usage: $0 PLUGINS_DIR SOURCE[@NAME] ..." >&2; exit 2; }
plugins="$1"
shift
mkdir -p "$plugins"

for arg in "$@"; do
    pattern=${arg%@*}
    name=
    [ "$pattern" != "$arg" ] && name=${arg##*@}
    # shellcheck disable=SC2086
    src=$(ls -1dt $pattern 2>/dev/null | head -n 1 || true)
    if [ -z "$src" ] || [ ! -d "$src" ]; then
        echo "copy-dir-bundles: WARNING: no directory bundle at $pattern (not built yet?): skipped" >&2
        continue
    fi
    [ -n "$name" ] || name=$(basename "$src")
    [ -f "$src/META-INF/MANIFEST.MF" ] || echo "copy-dir-bundles: WARNING: $src has no META-INF/MANIFEST.MF" >&2
    rm -rf "${plugins:?}/$name"
    mkdir -p "$plugins/$name"
    (cd "$src" && tar --exclude=./pom.xml --exclude=./target -cf - .) | (cd "$plugins/$name" && tar -xpf -)
    echo "copy-dir-bundles: $src -> $plugins/$name"
done
