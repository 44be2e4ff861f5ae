#!/usr/bin/env python3
"""Writes an R class for each library package, as the Android Gradle plugin would: the library's own symbols
(from its R.txt) with the values that the app's link gave them (target/R.txt). Styleables are rebuilt from
their attributes, so that framework attributes that API 29's aapt2 can't see (android:lStar) keep their ids."""
import os, re, sys

app_txt, aar_dir, out = sys.argv[1:4]


def parse(path):
    syms = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            syms[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return syms


app = parse(app_txt)
attr_ids = {name: int(v, 16) for (typ, name), (_, v) in app.items() if typ == "attr"}
done = set()
for name in sorted(os.listdir(aar_dir)):
    d = os.path.join(aar_dir, name)
    manifest, rtxt = os.path.join(d, "AndroidManifest.xml"), os.path.join(d, "R.txt")
    if not (os.path.isfile(manifest) and os.path.isfile(rtxt)) or os.path.getsize(rtxt) == 0:
        continue
    pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    if pkg in done or pkg in ("com.allator.probuild", "com.allator.probuild.app"):
        continue
    done.add(pkg)
    lib = parse(rtxt)
    types = {}
    # styleables: each child entry belongs to the longest array name it starts with
    arrays = {sym: val for (typ, sym), (jt, val) in lib.items() if typ == "styleable" and jt == "int[]"}
    children = {}
    for (typ, sym), (jt, val) in lib.items():
        if typ == "styleable" and jt == "int":
            owners = [a for a in arrays if sym.startswith(a + "_")]
            if owners:
                owner = max(owners, key=len)
                children.setdefault(owner, []).append((sym[len(owner) + 1:], int(val)))
    for (typ, sym), (jt, val) in lib.items():
        if typ == "styleable":
            continue
        if (typ, sym) in app:
            types.setdefault(typ, []).append(f"    public static final int {sym} = {app[(typ, sym)][1]};")
    for arr, val in arrays.items():
        lib_ids = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", val)]
        members = sorted(children.get(arr, []), key=lambda m: m[1])
        # the library's array order gives each member's old id; take the app's id for the library's own attrs
        ids = []
        for attr, idx in members:
            old = lib_ids[idx] if idx < len(lib_ids) else 0
            if old >> 24 == 0x01 or attr.startswith("android_"):
                ids.append((old, attr))
            else:
                ids.append((attr_ids.get(attr, 0), attr))
        ids.sort()
        lines = types.setdefault("styleable", [])
        lines.append(f"    public static final int[] {arr} = {{ {', '.join(hex(i) for i, _ in ids)} }};")
        for n, (_, attr) in enumerate(ids):
            lines.append(f"    public static final int {arr}_{attr} = {n};")
    path = os.path.join(out, *pkg.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(f"package {pkg};\n\npublic final class R {{\n")
        for typ, lines in sorted(types.items()):
            f.write(f"  public static final class {typ} {{\n" + "\n".join(lines) + "\n  }\n")
        f.write("}\n")
