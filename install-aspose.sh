#!/usr/bin/env bash
# Aspose.Cells for Java is not on Maven Central. The npm package aspose.cells@24.10.0 ships the
# real jar; this installs it into the local Maven repository as com.aspose:aspose-cells:24.10.
# No licence is set: Aspose.Cells runs in its evaluation mode.
set -euo pipefail
repo="${HOME}/.m2/repository/com/aspose/aspose-cells/24.10"
[ -f "$repo/aspose-cells-24.10.jar" ] && exit 0
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
(cd "$tmp" && npm pack --silent aspose.cells@24.10.0 >/dev/null && tar xzf aspose.cells-24.10.0.tgz package/lib/aspose-cells-24.10.jar)
mvn -B -q org.apache.maven.plugins:maven-install-plugin:3.1.2:install-file -Dfile="$tmp/package/lib/aspose-cells-24.10.jar" \
    -DgroupId=com.aspose -DartifactId=aspose-cells -Dversion=24.10 -Dpackaging=jar
