#!/usr/bin/env bash
# Does for a plain Maven build what the Android Gradle plugin does for AAR dependencies and resources.
# Run by exec-maven-plugin in generate-sources with: $1 = android-all jar, after maven-dependency-plugin
# wrote the AAR files Maven resolved to target/aar/main.txt (compile+runtime) and target/aar/test.txt.
#  1. class path: unpacks each AAR's classes.jar (+ libs/*.jar) into target/classes,
#     or target/test-classes for test-only AARs (androidx.test:monitor from Robolectric);
#  2. resources: aapt2 links src/main/res + every AAR's res/ into target/generated-sources/r
#     (R for the app and for each library package) and target/app-res.ap_, which Robolectric loads
#     (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk   # API 29, Debian package android-framework-res
ALL=${1:?usage: android-res.sh path/to/android-all.jar}
command -v aapt2 >/dev/null && [ -f "$FW" ] || { echo "android-res: apt-get install aapt android-framework-res" >&2; exit 1; }

# AndroidX refers to framework resources newer than API 29 (android:attr/lStar, android:color/system_*...).
# Stub "android" package: every public resource of android-all that API 29 lacks, at its real id.
S=$T/android-stub
if [ "$(cat $S/from 2>/dev/null)" != "$ALL" ]; then
  rm -rf $S; mkdir -p $S/cls $S/res/values
  types="attr bool color dimen drawable id integer string style"
  unzip -q -o "$ALL" $(for t in $types; do printf 'android/R$%s.class ' $t; done) -d $S/cls
  aapt2 dump resources "$FW" | sed -n 's/^ *resource 0x[0-9a-f]* \([a-z]*\/[^ ]*\) PUBLIC.*/\1/p' > $S/api29
  javap -constants -cp $S/cls $(for t in $types; do printf 'android.R$%s ' $t; done) | awk -v old=$S/api29 '
    BEGIN { while ((getline l < old) > 0) seen[l] = 1; print "<resources>" }
    /^public final class android.R\$/ { t = $4; sub(/.*\$/, "", t) }
    / static final int .* = / { n = $5; if (t == "style") gsub(/_/, ".", n); if ((t "/" n) in seen) next
      if (t == "style") print "<style name=\"" n "\" parent=\"\"/>"
      else if (t == "attr") print "<attr name=\"" n "\"/>"
      else if (t == "id") print "<item type=\"id\" name=\"" n "\"/>"
      else if (t == "dimen") print "<dimen name=\"" n "\">0dp</dimen>"
      else if (t == "integer") print "<integer name=\"" n "\">0</integer>"
      else if (t == "bool") print "<bool name=\"" n "\">false</bool>"
      else if (t == "string") print "<string name=\"" n "\"></string>"
      else print "<" t " name=\"" n "\">#0000</" t ">"
      printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, $7 }
    END { print "</resources>" }' > $S/res/values/public.xml
  echo '<manifest package="android"/>' > $S/AndroidManifest.xml
  aapt2 compile --dir $S/res -o $S/res.zip
  aapt2 link -x -I "$FW" --manifest $S/AndroidManifest.xml -o $S/stub.apk $S/res.zip
  echo "$ALL" > $S/from
fi

overlays=(); packages=()
for scope in main test; do
  [ -s $T/aar/$scope.txt ] || continue
  for aar in $(tr ':' ' ' < $T/aar/$scope.txt); do
    d=$T/aar/$(basename "$aar" .aar); rm -rf "$d"; unzip -q -o "$aar" -d "$d"
    dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d $dest; fi
    done
    [ $scope = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # Debian's aapt2 (Android 10) predates <macro> (material >= 1.9 uses it): inline the macros.
      if grep -q '<macro ' "$d"/res/values/values.xml 2>/dev/null; then
        find "$d/res" -name '*.xml' -print0 | xargs -0 perl -0777 -i -e '
          my (%m, %src);
          for my $f (@ARGV) { open my $h, "<", $f or die; local $/; $src{$f} = <$h>;
            $m{$1} = $2 while $src{$f} =~ /<macro name="([^"]+)">(.*?)<\/macro>/gs; }
          for my $f (@ARGV) { my $s = $src{$f};
            $s =~ s/[ \t]*<macro name="[^"]+">.*?<\/macro>\n?//gs;
            for (1..5) { last unless $s =~ s{\@macro/([\w.]+)}{ $m{$1} // die "macro $1" }ge; }
            open my $h, ">", $f or die; print $h $s; }'
      fi
      aapt2 compile --dir "$d/res" -o "$d/res.zip"
      overlays+=(-R "$d/res.zip")
    fi
    if [ -s "$d/R.txt" ]; then   # the library has resources, so its code needs its own R class
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

# the API module's code reads its strings through com.veltaren.api.R, and the stubbed libraries their own R
packages+=(com.veltaren.api com.hjq.base com.hjq.bar com.hjq.widget com.hjq.shape)
aapt2 compile --dir src/main/res -o $T/app-res.zip
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=(); [ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
# -R: a later overlay wins, so libraries first, the app last.
aapt2 link -o $T/app-res.ap_ --manifest src/main/AndroidManifest.xml -I "$FW" -I $S/stub.apk \
  --auto-add-overlay "${overlays[@]}" -R $T/app-res.zip "${assets[@]}" \
  --java $T/generated-sources/r "${extra[@]}"
echo "android-res: $(( ${#overlays[@]} / 2 )) AAR res dirs linked, R classes for ${#packages[@]} library packages"
