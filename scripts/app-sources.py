#!/usr/bin/env python3
"""Lays out src/main/java less the files on left-out.tsv as links under target/app-sources (the build's source root)."""
import os, sys

root = sys.argv[1]
src = os.path.join(root, "src", "main", "java")
out = os.path.join(root, "target", "app-sources")
left_out = set()
with open(os.path.join(root, "left-out.tsv")) as f:
    for line in f:
        if line.strip() and not line.startswith("#"):
            left_out.add(line.split("\t")[0].strip())
want = {}
for d, _, files in os.walk(src):
    for name in files:
        rel = os.path.relpath(os.path.join(d, name), root)
        if rel not in left_out:
            want[os.path.relpath(os.path.join(d, name), src)] = os.path.join(d, name)
have = {}
for d, _, files in os.walk(out):
    for name in files:
        p = os.path.join(d, name)
        have[os.path.relpath(p, out)] = p
for rel, p in have.items():
    if rel not in want:
        os.remove(p)
for rel, target in want.items():
    p = os.path.join(out, rel)
    if rel in have and os.readlink(p) != target:
        os.remove(p)
    elif rel in have:
        continue
    os.makedirs(os.path.dirname(p), exist_ok=True)
    os.symlink(target, p)
