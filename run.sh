#!/usr/bin/env bash
# Builds what is needed and starts the Eclipse workbench with the plug-in and the stand-ins.
# Usage: ./run.sh [SESSION_FOLDER]   (the host debugger stand-in then debugs SESSION_FOLDER)
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
exec python3 build/runtime.py start "$@"
