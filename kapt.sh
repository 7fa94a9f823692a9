#!/bin/bash
# Runs arouter-compiler under kapt (Kotlin 1.7.21) over the app's sources; the route tables and injectors land in target/generated-sources/kapt.
# Usage (from pom.xml): kapt.sh <target dir> <compile class path> <processor class path> <res dir> <source dir or file>...
set -e
T=$1; CP=$2; AP=$3; RES=$4; shift 4
APARGS=(); for j in ${AP//:/ }; do APARGS+=(-P "plugin:org.jetbrains.kotlin.kapt3:apclasspath=$j"); done
OPENS=""; for p in code comp file main model parser processing tree util jvm api; do OPENS="$OPENS --add-opens=jdk.compiler/com.sun.tools.javac.$p=ALL-UNNAMED"; done
rm -rf "$T/kapt" "$T/generated-sources/kapt"
# the injectors written by hand are left out here (the generated ones would clash with them) and take their place below
SRC=(); for a in "$@"; do SRC+=($(find $(if [[ $a == @* ]]; then cat "${a#@}"; else echo "$a"; fi) \( -name '*.kt' -o -name '*.java' \) ! -name '*Autowired*')); done
java $OPENS -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -Xskip-metadata-version-check -nowarn -Xnullability-annotations=@android.annotation:ignore -Xjava-source-roots="$(dirname "$RES")/java" -jvm-target 1.8 \
 -cp "$T/aar-classes:$CP" \
 -Xplugin="$T/kotlinc-plugins/kotlin-annotation-processing-embeddable.jar" \
 -Xplugin="$T/kotlinc-plugins/kotlin-android-extensions.jar" \
 -P plugin:org.jetbrains.kotlin.android:package=com.torlenor.sxgphone -P "plugin:org.jetbrains.kotlin.android:variant=main;$RES" \
 -P plugin:org.jetbrains.kotlin.kapt3:aptMode=stubsAndApt \
 -P plugin:org.jetbrains.kotlin.kapt3:sources="$T/generated-sources/kapt" \
 -P plugin:org.jetbrains.kotlin.kapt3:classes="$T/kapt/classes" \
 -P plugin:org.jetbrains.kotlin.kapt3:stubs="$T/kapt/stubs" \
 -P plugin:org.jetbrains.kotlin.kapt3:incrementalData="$T/kapt/inc" \
 "${APARGS[@]}" \
 -P "plugin:org.jetbrains.kotlin.kapt3:apOption=AROUTER_MODULE_NAME=app" \
 -d "$T/kapt/out" "${SRC[@]}"
# an injector that the app writes by hand takes the place of the generated one
for f in "$T"/generated-sources/kapt/*/*/*/*/*/*'$$ARouter$$Autowired.java' "$T"/generated-sources/kapt/*/*/*/*'$$ARouter$$Autowired.java'; do
  [ -f "$f" ] && grep -rqF "class \`$(basename "$f" .java)\`" "$(dirname "$RES")/java" && rm "$f"
done
true
