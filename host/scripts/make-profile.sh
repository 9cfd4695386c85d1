#!/bin/bash
# Makes the IDE's p2 profile and bundle pool, so that Help > Install New Software... and
# Installation Details > Uninstall can change this installation (no p2 director needed).
#
#   make-profile.sh ECLIPSE_DIR PROFILE_ID
#
# Writes ECLIPSE_DIR/p2/org.eclipse.equinox.p2.engine/profileRegistry/PROFILE_ID.profile/<ms>.profile
# (config.ini: eclipse.p2.data.area=@config.dir/../p2, eclipse.p2.profile=PROFILE_ID) with no
# units, ECLIPSE_DIR as install folder and bundle pool, and ECLIPSE_DIR/artifacts.xml, the empty
# bundle pool: without it p2 opens ECLIPSE_DIR as an extension location whose cache lies in a
# bundle's data area, and an installed VCE would not land in ECLIPSE_DIR/plugins. The paths are
# absolute, so this runs at each assembly; a profile already there (with what the user
# installed) is kept.
set -euo pipefail

[ $# -eq 2 ] || { echo "usage: $0 ECLIPSE_DIR PROFILE_ID" >&2; exit 2; }
eclipse=$(cd "$1" && pwd)
registry="$eclipse/p2/org.eclipse.equinox.p2.engine/profileRegistry/$2.profile"
[ -d "$registry" ] && exit 0
mkdir -p "$registry"
ts=$(date +%s%3N)
cat > "$registry/$ts.profile" <<XML
<?xml version='1.0' encoding='UTF-8'?>
<?profile version='1.0.0'?>
<profile id='$2' timestamp='$ts'>
  <properties size='3'>
    <property name='org.eclipse.equinox.p2.installFolder' value='$eclipse'/>
    <property name='org.eclipse.equinox.p2.cache' value='$eclipse'/>
    <property name='org.eclipse.equinox.p2.environments' value='osgi.nl=en_US,osgi.ws=gtk,osgi.arch=$(uname -m),osgi.os=linux'/>
  </properties>
</profile>
XML
cat > "$eclipse/artifacts.xml" <<XML
<?xml version='1.0' encoding='UTF-8'?>
<?artifactRepository version='1.1.0'?>
<repository name='Bundle pool' type='org.eclipse.equinox.p2.artifact.repository.simpleRepository' version='1'>
  <properties size='1'>
    <property name='p2.system' value='true'/>
  </properties>
  <mappings size='1'>
    <rule filter='(&amp; (classifier=osgi.bundle))' output='\${repoUrl}/plugins/\${id}_\${version}.jar'/>
  </mappings>
</repository>
XML
echo "make-profile: profile $2 in $registry, bundle pool $eclipse/artifacts.xml"
