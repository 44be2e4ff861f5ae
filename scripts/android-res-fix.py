#!/usr/bin/env python3
"""Mends an unpacked AAR's res/ so that aapt2 links it against Debian's API 29 framework-res.apk:
drops the attributes that API 29 lacks (listed in android-new-attrs.txt) and the -v30+ folders, and inlines
<macro> definitions, which that aapt2 doesn't know."""
import os, re, shutil, sys

res = sys.argv[1]
here = os.path.dirname(os.path.abspath(__file__))
new_attrs = [l.strip() for l in open(os.path.join(here, "android-new-attrs.txt")) if l.strip()]
attr_re = re.compile(r'\s(?:android:)(%s)="[^"]*"' % "|".join(map(re.escape, new_attrs)))
item_re = re.compile(r'<item name="android:(%s)"[^>]*>.*?</item>|<item name="android:(%s)"[^>]*/>' % (("|".join(map(re.escape, new_attrs)),) * 2), re.S)
decl_re = re.compile(r'<attr name="android:(%s)"\s*/>' % "|".join(map(re.escape, new_attrs)))
for d in os.listdir(res):
    m = re.search(r"-v(\d+)", d)
    if m and int(m.group(1)) >= 30:
        shutil.rmtree(os.path.join(res, d))
macro_re = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)
macros = {}
for d, _, files in os.walk(res):
    for name in files:
        if name.endswith(".xml"):
            for k, v in macro_re.findall(open(os.path.join(d, name), encoding="utf-8").read()):
                macros[k] = v.strip()
for d, _, files in os.walk(res):
    for name in files:
        if not name.endswith(".xml"):
            continue
        p = os.path.join(d, name)
        s = open(p, encoding="utf-8").read()
        t = decl_re.sub("", item_re.sub("", attr_re.sub("", macro_re.sub("", s))))
        t = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], t)
        if t != s:
            open(p, "w", encoding="utf-8").write(t)
