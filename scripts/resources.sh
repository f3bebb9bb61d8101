#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied into target/aar, puts
# their classes on the class path, links the app's and the AARs' resources with aapt into target/resources.ap_
# (R for com.norvinor.dosbox, the AARs' packages and com.norvinor), then writes the resource alias classes
# (com.norvinor.IdRes = R.id, StringRes = R.string, ...) from the generated R.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/r
rm -rf "$T/aar-x" "$GEN"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$GEN"
res=(-S src/main/res)
pkgs=com.norvinor
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    unzip -q -o "$aar" -d "$dir"
    out=$T/classes
    [ "$name" = monitor ] && out=$T/test-classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors -M src/main/AndroidManifest.xml \
    "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$GEN" --extra-packages "$pkgs" -F "$T/resources.ap_"

# alias <package> <class> <inner class of R>
alias_class() {
    local dir=$GEN/${1//.//}
    mkdir -p "$dir"
    awk -v pkg="$1" -v cls="$2" -v inner="$3" '
        BEGIN { print "package " pkg ";\n\nimport com.norvinor.dosbox.R;\n\n/** Generated from R." inner " by scripts/resources.sh. */\npublic final class " cls " {" }
        /public static final class / { current = $5 }
        current == inner && /public static final int/ {
            type = $4; field = $5; sub(/=.*/, "", field)
            print "    public static final " type " " field " = R." inner "." field ";"
        }
        END { print "}" }' "$GEN/com/norvinor/dosbox/R.java" > "$dir/$2.java"
}
for pair in IdRes:id StringRes:string DrawableRes:drawable LayoutRes:layout StyleRes:style DimenRes:dimen \
        ColorRes:color AnimRes:anim StyleableIds:styleable; do
    alias_class com.norvinor "${pair%%:*}" "${pair##*:}"
done
alias_class app.attr.res Styleable styleable
