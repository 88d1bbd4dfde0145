#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the support AARs' classes on the
class path, writes values/public.xml from R.java so that aapt gives every resource the
id R.java holds, packages the resources for Robolectric and builds the native stand-in."""
import glob, os, re, shutil, subprocess, sys, zipfile, io
import xml.etree.ElementTree as ET

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, "target")
framework_res = sys.argv[1] if len(sys.argv) > 1 else "/usr/share/android-framework-res/framework-res.apk"

# 1. classes.jar of each AAR into target/classes
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)
for aar in glob.glob(os.path.join(target, "aar", "*.aar")):
    with zipfile.ZipFile(aar) as z:
        if "classes.jar" in z.namelist():
            with zipfile.ZipFile(io.BytesIO(z.read("classes.jar"))) as jar:
                jar.extractall(classes)

# 2. resources present, with the ids R.java gives them
r_java = open(os.path.join(root, "src/main/java/com/soldaren/dj/R.java"), encoding="utf-8").read()
ids, kind = {}, None
for line in r_java.splitlines():
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2)) & 0xffffffff

res_src = os.path.join(root, "src/main/res")
res = os.path.join(target, "res")
shutil.rmtree(res, ignore_errors=True)
shutil.copytree(res_src, res)
present = set()
for d in os.listdir(res):
    base = d.split("-")[0]
    for f in os.listdir(os.path.join(res, d)):
        path = os.path.join(res, d, f)
        if base == "values":
            for el in ET.parse(path).getroot():
                name = el.get("name")
                tag = {"string-array": "array", "integer-array": "array", "declare-styleable": None}.get(el.tag, el.tag)
                if el.tag == "item":
                    tag = el.get("type")
                if el.tag == "declare-styleable":
                    for a in el.findall("attr"):
                        if a.get("format"):
                            present.add(("attr", a.get("name")))
                    continue
                if tag and name:
                    present.add((tag, name))
        else:
            present.add((base, f.split(".")[0]))
            if f.endswith(".xml"):
                for m in re.finditer(r'"@\+id/(\w+)"', open(path, encoding="utf-8").read()):
                    present.add(("id", m.group(1)))
with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for (kind, name) in sorted(present):
        if (kind, name) in ids:
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[(kind, name)]))
    out.write("</resources>\n")

# 3. the resource package Robolectric loads
subprocess.run(["aapt", "package", "-f", "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
                "-S", res, "-I", framework_res, "-F", os.path.join(target, "resources.ap_")], check=True)

# 4. the native decoder stand-in
native = os.path.join(root, "stubs", "native")
if os.path.isdir(native):
    out_dir = os.path.join(target, "native")
    os.makedirs(out_dir, exist_ok=True)
    java_home = os.environ.get("JAVA_HOME") or os.path.dirname(os.path.dirname(os.path.realpath(shutil.which("javac"))))
    subprocess.run(["gcc", "-shared", "-fPIC", "-O2", "-I", os.path.join(java_home, "include"),
                    "-I", os.path.join(java_home, "include", "linux"), "-o", os.path.join(out_dir, "libdecoder_aac.so")]
                   + glob.glob(os.path.join(native, "*.c")), check=True)
