#!/bin/bash
# Writes <eclipse dir>/<configuration name>/config.ini for the VoiceArtisan host.
#
#   write-config.sh ECLIPSE_DIR CONFIGURATION_NAME [EXTRA_BUNDLE ...]
#
# osgi.bundles lists, as reference:file: entries, every jar in ECLIPSE_DIR/plugins that has a
# Bundle-SymbolicName, every directory in ECLIPSE_DIR/plugins that holds a META-INF/MANIFEST.MF
# with one (directory bundles), and each EXTRA_BUNDLE (a jar or a directory, e.g. the tests
# fragment). The framework itself (org.eclipse.osgi) is left out: the launcher starts it as
# osgi.framework, with org.eclipse.osgi.compatibility.state as its extension. Bundles that p2
# installed (recorded in the bundle pool ECLIPSE_DIR/artifacts.xml) are p2's, and left out too.
set -euo pipefail

[ $# -ge 2 ] || { echo "usage: $0 ECLIPSE_DIR CONFIGURATION_NAME [EXTRA_BUNDLE ...]" >&2; exit 2; }
eclipse=$(cd "$1" && pwd)
conf="$eclipse/$2"
shift 2

# The manifest of a jar or a directory bundle, with continuation lines joined and no CRs.
manifest() {
    if [ -d "$1" ]; then
        [ -f "$1/META-INF/MANIFEST.MF" ] && cat "$1/META-INF/MANIFEST.MF"
    else
        unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null
    fi | tr -d '\r' | sed -e ':a' -e 'N' -e '$!ba' -e 's/\n //g'
}

# Its Bundle-SymbolicName without attributes/directives, or nothing.
bsn() {
    manifest "$1" | sed -n 's/^Bundle-SymbolicName: *\([^;, ]*\).*/\1/p' | head -n 1
}

entries=()
add() {
    local path="$1" name
    name=$(bsn "$path" || true)
    grep -qsF "id='$name'" "$eclipse/artifacts.xml" && return
    if [ -z "$name" ]; then
        echo "write-config: not a bundle, left out: $path" >&2
        return
    fi
    case "$name" in
        org.eclipse.osgi) framework="$path"; return ;;
        org.eclipse.osgi.compatibility.state) extension="$path"; return ;;
        org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event|org.apache.aries.spifly.dynamic.bundle)
            entries+=("reference:file:$path@2:start") ;;
        org.eclipse.core.runtime)
            entries+=("reference:file:$path@start") ;;
        *)
            entries+=("reference:file:$path") ;;
    esac
}

shopt -s nullglob
for f in "$eclipse"/plugins/*; do
    case "$f" in
        *.jar) add "$f" ;;
        *) [ -d "$f" ] && add "$f" ;;
    esac
done
for f in "$@"; do
    [ -e "$f" ] || { echo "write-config: no such bundle: $f" >&2; exit 1; }
    add "$(cd "$(dirname "$f")" && pwd)/$(basename "$f")"
done

[ ${#entries[@]} -gt 0 ] || { echo "write-config: no bundles in $eclipse/plugins" >&2; exit 1; }

mkdir -p "$conf"
# Drop the framework's cached state so that rebuilt bundles are read again.
find "$conf" -mindepth 1 -maxdepth 1 ! -name config.ini -exec rm -rf {} +
{
    echo "# Written by host/scripts/write-config.sh: do not edit, it is rewritten at each build."
    printf 'osgi.bundles='
    ( IFS=,; printf '%s' "${entries[*]}" )
    echo
    echo "osgi.bundles.defaultStartLevel=4"
    echo "eclipse.application=org.eclipse.ui.ide.workbench"
    echo "osgi.framework=file:$framework"
    echo "osgi.framework.extensions=reference:file:$extension"
    # p2 (Help > Install New Software...): its data and the IDE's profile, made by make-profile.sh
    echo "eclipse.p2.data.area=@config.dir/../p2"
    echo "eclipse.p2.profile=VoiceArtisan"
    echo "osgi.checkConfiguration=true"
    echo "osgi.clean=true"
    echo "osgi.configuration.cascaded=false"
    # As in an Eclipse product: bundles such as p2.repository use org.xml.sax without importing it
    echo "osgi.compatibility.bootdelegation=true"
    # ... which alone did not let p2.repository find org.xml.sax: JRE packages to the parent
    # loader first, as the JavaSE profiles of Equinox list them (a miss goes on to the bundles)
    echo "org.osgi.framework.bootdelegation=javax.*,org.ietf.jgss,org.w3c.*,org.xml.*,sun.*"
} > "$conf/config.ini"
echo "write-config: ${#entries[@]} bundles in $conf/config.ini"
