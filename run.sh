#!/usr/bin/env bash
# Builds the plugin and starts Hudson 1.398 with it on port ${PORT:-8080}; NO_BUILD=1 skips the build.
set -e
cd "$(dirname "$0")"
export HUDSON_HOME="${HUDSON_HOME:-$PWD/work/home}" PROGRAMDATA="${PROGRAMDATA:-$PWD/work/programdata}"
[ -n "$NO_BUILD" ] || mvn -q -B package -DskipTests
war=target/hudson-war-1.398.war
[ -f $war ] || mvn -q -B dependency:copy -Dartifact=org.jvnet.hudson.main:hudson-war:1.398:war -DoutputDirectory=target
mkdir -p "$HUDSON_HOME/plugins" "$PROGRAMDATA"
cp target/VisualExpert-*.hpi "$HUDSON_HOME/plugins/VisualExpert.hpi"
opens=
for p in java.base/java.{lang,lang.reflect,lang.ref,util,util.zip,util.regex,util.concurrent,util.concurrent.atomic,io,text,net,nio.charset,security} \
    java.base/sun.nio.ch java.logging/java.util.logging java.desktop/java.awt.font; do
  opens="$opens --add-opens $p=ALL-UNNAMED"
done
exec java $opens -cp $war Start.java --httpPort="${PORT:-8080}" --httpsPort=-1 --ajp13Port=-1
