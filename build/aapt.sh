#!/bin/bash
# Unpacks the AAR dependencies and links the app's resources with Debian's aapt (v1):
# makes R.java for com.velvebex.ui and each AAR package, and target/resources.ap_.
# Called by Maven in generate-sources with the framework-res.apk to link against.
set -e
FRAMEWORK=$1
T=target
RES_ARGS=()
PACKAGES=()
for scope in main test; do
	for aar in "$T"/aar/$scope/*.aar; do
		[ -e "$aar" ] || continue
		name=$(basename "$aar" .aar)
		[ $scope = test ] && [ -e "$T/aar/main/$name.aar" ] && continue
		dir="$T/aar/unpacked/$name"
		if [ ! -d "$dir" ]; then
			mkdir -p "$dir"
			(cd "$dir" && jar xf "$OLDPWD/$aar")
			# aapt v1 rejects the short <id name="x"/> values syntax
			find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
		fi
		out="$T/classes"
		[ $scope = test ] && out="$T/test-classes"
		mkdir -p "$out"
		for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
			[ -e "$j" ] && (cd "$out" && jar xf "$OLDPWD/$j")
		done
		rm -rf "$out/META-INF"
		if [ $scope = main ] && [ -s "$dir/R.txt" ]; then
			[ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
			PACKAGES+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
		fi
	done
done
mkdir -p "$T/generated-sources/r"
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
	-A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"} -F "$T/resources.ap_"
