#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources), from the project's root.

1. Unpacks the support-library AARs that maven-dependency-plugin copied to target/aars
   (test-scope ones to target/test-aars): classes.jar and libs/*.jar go into target/classes
   (target/test-classes), res/ goes to aapt.
2. Stages src/main/java into target/staged/java, less the files that build/excluded.txt names.
3. Runs Debian's aapt: R for the app's packages and each AAR's package, and target/resources.ap_.
4. Writes kotlinx.android.synthetic: one extension property per android:id of each layout.
5. Writes Robolectric's com/android/tools/test_config.properties.
6. Builds the native stand-ins with gcc into target/native: the joylink library (stubs/jdlink/jdlink.c,
   libjdlink.so) and the BroadVoice32 encoder (stubs/bvfixed/bvfixed.c, libbvfixed.so).
"""
import fnmatch, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.getcwd()
T = os.path.join(ROOT, "target")
APP_PACKAGE = "com.talrirex.smarthome"
# other packages whose R the sources import
APP_R_PACKAGES = ["com.letv.loginsdk", "com.ihsanbal.introview", "com.talrirex.smarthome.baseui",
                  "com.talrirex.smarthome.jsbridge", "com.talrirex.smarthome.remotecontrol"]
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
RES = os.path.join(ROOT, "src/main/res")
ASSETS = os.path.join(ROOT, "src/main/assets")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "{http://schemas.android.com/apk/res/android}"


def unpack_aars(src, classes, skip=()):
    """Returns [(package, res dir, has R entries)] of the AARs in src, less those named in skip."""
    out = []
    if not os.path.isdir(src):
        return out
    os.makedirs(classes, exist_ok=True)
    for name in sorted(os.listdir(src)):
        if not name.endswith(".aar") or name in skip:
            continue
        aar = os.path.join(src, name)
        dest = os.path.join(T, "aar-x", name[:-4])
        stamp = os.path.join(dest, ".done")
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            open(stamp, "w").close()
        jars = [os.path.join(dest, "classes.jar")]
        libs = os.path.join(dest, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.endswith(".class") and not os.path.exists(os.path.join(classes, entry)):
                            z.extract(entry, classes)
        package = ET.parse(os.path.join(dest, "AndroidManifest.xml")).getroot().get("package")
        rtxt = os.path.join(dest, "R.txt")
        has_r = os.path.exists(rtxt) and os.path.getsize(rtxt) > 0
        res = os.path.join(dest, "res")
        out.append((package, res if os.path.isdir(res) else None, has_r))
    return out


def excluded_patterns():
    pats = []
    with open(os.path.join(ROOT, "build/excluded.txt")) as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                pats.append(line)
    return pats


def stage_sources():
    src = os.path.join(ROOT, "src/main/java")
    dest = os.path.join(T, "staged/java")
    pats = excluded_patterns()
    wanted = set()
    for d, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), src)
            if not rel.endswith((".kt", ".java")):
                continue
            if any(fnmatch.fnmatchcase(rel, p) or rel.startswith(p.rstrip("*")) and p.endswith("/**") for p in pats):
                continue
            wanted.add(rel)
    for d, _, files in os.walk(dest):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), dest)
            if rel not in wanted:
                os.remove(os.path.join(d, f))
    for rel in wanted:
        s, t = os.path.join(src, rel), os.path.join(dest, rel)
        if not os.path.exists(t) or os.path.getmtime(t) != os.path.getmtime(s):
            os.makedirs(os.path.dirname(t), exist_ok=True)
            shutil.copy2(s, t)
    print(f"prepare: staged {len(wanted)} source files")


def run_aapt(aars):
    gen = os.path.join(T, "generated-sources/r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    extra = APP_R_PACKAGES + sorted({p for p, _, has_r in aars if has_r and p != APP_PACKAGE})
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-S", RES]
    for _, res, _ in aars:
        if res:
            cmd += ["-S", res]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    cmd += ["-I", FRAMEWORK, "--extra-packages", ":".join(extra), "-J", gen,
            "-F", os.path.join(T, "resources.ap_")]
    r = subprocess.run(cmd)
    if r.returncode:
        sys.exit("prepare: aapt failed")


WIDGET_PACKAGES = {"View": "android.view", "ViewStub": "android.view", "SurfaceView": "android.view",
                   "TextureView": "android.view", "WebView": "android.webkit"}


def view_class(tag):
    if "." in tag:
        return tag if built(tag) else "android.view.View"
    return WIDGET_PACKAGES.get(tag, "android.widget") + "." + tag


def built(cls):
    """True when a layout's own view class is in the build: a library class, or a project or stubs/
    source that is staged. A class still left out is typed android.view.View in the synthetics."""
    if cls.startswith(("android.", "java.", "com.google.android.")):
        return True
    rel = cls.replace(".", "/")
    for d in (os.path.join(T, "staged/java"), os.path.join(ROOT, "stubs")):
        if any(os.path.exists(os.path.join(d, rel + ext)) for ext in (".kt", ".java")):
            return True
    return False


def layout_ids(name, seen=()):
    """[(id, class)] of a layout, following <include>."""
    path = os.path.join(RES, "layout", name + ".xml")
    if not os.path.exists(path) or name in seen:
        return []
    out = []

    def walk(el):
        tag = el.tag
        vid = el.get(ANDROID + "id")
        if tag == "include":
            inner = layout_ids(el.get("layout").split("/")[-1], seen + (name,))
            if vid and inner:
                root_cls = inner[0][1] if inner[0][2] else "android.view.View"
                out.append((vid.split("/")[-1], root_cls, False))
                inner = inner[1:] if inner[0][2] else inner
            out.extend((i, c, False) for i, c, _ in inner)
            return
        if tag not in ("merge", "fragment", "requestFocus") and vid and vid.startswith("@+id/"):
            out.append((vid.split("/")[-1], view_class(tag), el is root))
        for child in el:
            walk(child)

    root = ET.parse(path).getroot()
    walk(root)
    return out


def write_synthetics():
    gen = os.path.join(T, "generated-sources/app")
    base = os.path.join(gen, "kotlinx/android/synthetic")
    shutil.rmtree(base, ignore_errors=True)
    os.makedirs(base)
    with open(os.path.join(base, "SyntheticFinder.java"), "w") as f:
        f.write("""// Generated by build/prepare.py: serves kotlinx.android.synthetic without the retired plugin.
package kotlinx.android.synthetic;

public final class SyntheticFinder {
    @SuppressWarnings("unchecked")
    public static <T> T activity(android.app.Activity a, int id) { return (T) a.findViewById(id); }
    @SuppressWarnings("unchecked")
    public static <T> T dialog(android.app.Dialog d, int id) { return (T) d.findViewById(id); }
    @SuppressWarnings("unchecked")
    public static <T> T view(android.view.View v, int id) { return v == null ? null : (T) v.findViewById(id); }
    public static <T> T fragment(android.support.v4.app.Fragment f, int id) { return view(f.getView(), id); }
    public static <T> T fragment(android.app.Fragment f, int id) { return view(f.getView(), id); }
}
""")
    layouts = os.path.join(RES, "layout")
    if not os.path.isdir(layouts):
        return
    receivers = [("android.app.Activity", "activity"), ("android.app.Dialog", "dialog"),
                 ("android.support.v4.app.Fragment", "fragment"), ("android.app.Fragment", "fragment")]
    for fname in sorted(os.listdir(layouts)):
        if not fname.endswith(".xml"):
            continue
        name = fname[:-4]
        ids, seen = [], set()
        for vid, cls, _ in layout_ids(name):
            if vid not in seen:
                seen.add(vid)
                ids.append((vid, cls))
        if not ids:
            continue
        pkg = f"kotlinx.android.synthetic.main.{name}"
        d = os.path.join(base, "main", name)
        os.makedirs(os.path.join(d, "view"), exist_ok=True)
        lines = [f"@file:Suppress(\"UNCHECKED_CAST\")\npackage {pkg}\n",
                 "import kotlinx.android.synthetic.SyntheticFinder\n"]
        vlines = [f"package {pkg}.view\n", "import kotlinx.android.synthetic.SyntheticFinder\n"]
        for vid, cls in ids:
            rid = f"{APP_PACKAGE}.R.id.{vid}"
            for recv, fn in receivers:
                lines.append(f"val {recv}.{vid} get() = SyntheticFinder.{fn}<{cls}>(this, {rid})")
            vlines.append(f"val android.view.View.{vid} get() = SyntheticFinder.view<{cls}>(this, {rid})")
        with open(os.path.join(d, "Synthetic.kt"), "w") as f:
            f.write("\n".join(lines) + "\n")
        with open(os.path.join(d, "view", "Synthetic.kt"), "w") as f:
            f.write("\n".join(vlines) + "\n")


def write_test_config():
    d = os.path.join(T, "test-config/com/android/tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={MANIFEST}\n")
        f.write(f"android_resource_apk={os.path.join(T, 'resources.ap_')}\n")
        f.write(f"android_custom_package={APP_PACKAGE}\n")


def build_native():
    jdk = os.environ.get("JAVA_HOME") or os.path.dirname(os.path.dirname(os.path.realpath(shutil.which("javac"))))
    out = os.path.join(T, "native")
    os.makedirs(out, exist_ok=True)
    inc = os.path.join(jdk, "include")
    for name in ("jdlink", "bvfixed"):
        r = subprocess.run(["gcc", "-shared", "-fPIC", "-I", inc, "-I", os.path.join(inc, "linux"),
                            os.path.join(ROOT, f"stubs/{name}/{name}.c"), "-o", os.path.join(out, f"lib{name}.so")])
        if r.returncode:
            sys.exit("prepare: gcc failed")


def main():
    aars = unpack_aars(os.path.join(T, "aars"), os.path.join(T, "classes"))
    unpack_aars(os.path.join(T, "test-aars"), os.path.join(T, "test-classes"),
                skip=set(os.listdir(os.path.join(T, "aars"))))
    stage_sources()
    run_aapt(aars)
    write_synthetics()
    write_test_config()
    build_native()


if __name__ == "__main__":
    main()
