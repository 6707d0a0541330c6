#!/usr/bin/env bash
# 替身（stand-in）：Debian 的 apktool 没有可 java -jar 运行的 jar。
# 本脚本在 $1（target/tools）下生成只含清单的启动 jar apktool.jar（交给 /usr/share/apktool 的 jar 运行），
# 并把 Debian 的 aapt 链接为 tools/aapt。
set -eu
dir=$1
mkdir -p "$dir"
ln -sf "$(command -v aapt)" "$dir/aapt"
mf=$(mktemp)
{
	echo "Main-Class: brut.apktool.Main"
	echo "Class-Path: "
	for jar in /usr/share/apktool/*.jar; do echo "  $jar"; done
} > "$mf"
rm -f "$dir/apktool.jar"
jar cfm "$dir/apktool.jar" "$mf"
rm -f "$mf"
