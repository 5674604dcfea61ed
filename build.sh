#!/usr/bin/env bash
# Builds the app: unpacks the aars that Maven can't read into .aars/, then runs Maven with the given goals.
#   ./build.sh test     builds and runs every test
#   ./build.sh start    boots the app under Robolectric with the book server stand-in on loopback
set -euo pipefail
cd "$(dirname "$0")"
unpack() { # group artifact version folder
  local dir=.aars/$4 aar
  [ -f "$dir/classes.jar" ] && return
  aar=$HOME/.m2/repository/${1//.//}/$2/$3/$2-$3.aar
  [ -f "$aar" ] || mvn -q dependency:get -Dartifact="$1:$2:$3:aar" -Dtransitive=false
  mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
}
unpack com.android.support support-v4 21.0.3 support-v4
unpack androidx.test monitor 1.8.0 monitor
unpack androidx.test.espresso espresso-idling-resource 3.7.0 espresso-idling-resource
if [ "${1:-}" = start ]; then
  exec mvn -q test-compile exec:java -Drobolectric.usePreinstrumentedJars=false -Dexec.classpathScope=test -Dexec.mainClass=com.bj.soft.hreader.Start
fi
exec mvn "$@"
