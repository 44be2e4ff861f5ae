#!/usr/bin/env python3
"""Resolves deps/pom.xml the way Gradle would and writes the result into pom.xml between the LOCK markers.

Run by hand when the library list in deps/pom.xml changes; the normal build never resolves a transitive graph.
Maven alone can't take the androidx graph as published (AAR types left off, exact version ranges, no Gradle
metadata), so this script:
  1. runs `dependency:tree -Dverbose` in a loop, pinning the highest version seen of every group:artifact into
     deps/pom.xml's dependencyManagement, and pinning what a failed collection names;
  2. applies the dependencyConstraints of the artifacts' Gradle .module files (androidx keeps its groups aligned);
  3. writes every winner into pom.xml as a direct dependency with all transitive dependencies excluded, flipping
     jar <-> aar for whatever doesn't resolve and dropping what is neither.
"""
import json, os, re, subprocess, sys, concurrent.futures

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
DEPS = os.path.join(ROOT, "deps", "pom.xml")
POM = os.path.join(ROOT, "pom.xml")
M2 = os.path.expanduser("~/.m2/repository")
DEP_PLUGIN = "org.apache.maven.plugins:maven-dependency-plugin:3.8.1"
SKIP = {"org.jetbrains.kotlin:kotlin-stdlib-common"}


def vkey(v):
    """Orders versions like Maven's ComparableVersion does for the versions met here."""
    rank = {"alpha": -5, "a": -5, "beta": -4, "b": -4, "milestone": -3, "m": -3, "rc": -2, "cr": -2, "snapshot": -1}
    out = []
    for part in re.split(r"[.\-]", v):
        for tok in re.findall(r"\d+|[a-zA-Z]+", part):
            if tok.isdigit():
                out.append((1, int(tok)))
            else:
                out.append((0, rank.get(tok.lower(), 0)))
    while out and out[-1] == (1, 0):
        out.pop()
    return out


def cmp_max(a, b):
    if a is None:
        return b
    return a if _cmp(a, b) >= 0 else b


def _cmp(a, b):
    ka, kb = vkey(a), vkey(b)
    for x, y in zip(ka, kb):
        if x != y:
            return -1 if x < y else 1
    if len(ka) == len(kb):
        return 0
    longer = ka if len(ka) > len(kb) else kb
    nxt = longer[min(len(ka), len(kb))]
    sign = 1 if nxt[0] == 1 else -1  # a further number is newer, a qualifier older
    return sign if len(ka) > len(kb) else -sign


def read(path):
    with open(path) as f:
        return f.read()


def write_pins(pins):
    text = read(DEPS)
    body = "".join(
        f"      <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version></dependency>\n"
        f"      <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type></dependency>\n"
        for (g, a), v in sorted(pins.items()))
    text = re.sub(r"(<!-- PINS BEGIN.*?-->\n).*?(\s*<!-- PINS END)", lambda m: m.group(1) + body + m.group(2).lstrip("\n"),
                  text, flags=re.S)
    with open(DEPS, "w") as f:
        f.write(text)


def mvn(args, cwd):
    p = subprocess.run(["mvn", "-B", "-q"] + args, cwd=cwd, capture_output=True, text=True)
    return p.returncode, p.stdout + p.stderr


NODE = re.compile(r"([\w.\-]+):([\w.\-]+):(jar|aar|pom|bundle):([\w.\-+]+):(\w+)")


def resolve_tree(pins):
    for round_no in range(40):
        write_pins(pins)
        out_file = os.path.join(ROOT, "target", "deps-tree.txt")
        os.makedirs(os.path.dirname(out_file), exist_ok=True)
        rc, log = mvn([f"{DEP_PLUGIN}:tree", "-Dverbose", f"-DoutputFile={out_file}"], os.path.dirname(DEPS))
        changed = False
        if rc != 0:
            for g, a, rng in re.findall(r"No versions available for ([\w.\-]+):([\w.\-]+):\w+:\[?([\w.\-]+)", log):
                v = rng.strip("[]()").split(",")[-1] or rng.strip("[]()").split(",")[0]
                if pins.get((g, a)) != cmp_max(pins.get((g, a)), v):
                    pins[(g, a)] = cmp_max(pins.get((g, a)), v)
                    changed = True
            for block in re.findall(r"Could not resolve version conflict among \[(.*?)\]", log, flags=re.S):
                for g, a, vs in re.findall(r"([\w.\-]+):([\w.\-]+):\w+:([^,\]\s]+)", block):
                    for v in re.findall(r"[\d][\w.\-]*", vs):
                        nv = cmp_max(pins.get((g, a)), v)
                        if nv != pins.get((g, a)):
                            pins[(g, a)] = nv
                            changed = True
            if not changed:
                sys.exit("dependency:tree failed and named nothing to pin:\n" + log[-4000:])
            print(f"round {round_no}: pinned from a failure ({len(pins)} pins)")
            continue
        seen = {}
        for line in read(out_file).splitlines():
            for g, a, t, v, s in NODE.findall(line):
                if s == "test":
                    continue
                seen[(g, a)] = cmp_max(seen.get((g, a)), v)
        for key, v in seen.items():
            nv = cmp_max(pins.get(key), v)
            if nv != pins.get(key):
                pins[key] = nv
                changed = True
        if not changed:
            return seen
        print(f"round {round_no}: {len(pins)} pins")
    sys.exit("dependency:tree did not settle")


def module_file(g, a, v):
    path = os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.module")
    if not os.path.exists(path):
        subprocess.run(["mvn", "-B", "-q", f"{DEP_PLUGIN}:get", f"-Dartifact={g}:{a}:{v}:module", "-Dtransitive=false"],
                       cwd=ROOT, capture_output=True)
    return path if os.path.exists(path) else None


def apply_modules(pins):
    """Raises pins to the versions that each artifact's Gradle metadata constrains its siblings to."""
    changed = False
    with concurrent.futures.ThreadPoolExecutor(8) as ex:
        files = dict(zip(pins, ex.map(lambda k: module_file(k[0], k[1], pins[k]), list(pins))))
    for key, path in files.items():
        if not path:
            continue
        data = json.load(open(path))
        for variant in data.get("variants", []):
            for c in variant.get("dependencyConstraints", []):
                ck = (c["group"], c["module"])
                req = c.get("version", {}).get("requires") or c.get("version", {}).get("strictly")
                if ck in pins and req and re.match(r"^[\w.\-]+$", req):
                    nv = cmp_max(pins[ck], req)
                    if nv != pins[ck]:
                        pins[ck] = nv
                        changed = True
    # X, X-android and X-jvm are one library: take one version for all
    for (g, a), v in list(pins.items()):
        for suffix in ("-android", "-jvm"):
            twin = (g, a + suffix)
            if twin in pins:
                top = cmp_max(pins[twin], v)
                if pins[twin] != top or pins[(g, a)] != top:
                    pins[twin] = pins[(g, a)] = top
                    changed = True
    return changed


_served = {}


def served_versions(g, a):
    """The versions that the registry lists for g:a (its maven-metadata.xml)."""
    if (g, a) not in _served:
        url = f"https://repo.maven.apache.org/maven2/{g.replace('.', '/')}/{a}/maven-metadata.xml"
        out = subprocess.run(["curl", "-s", "-f", url], capture_output=True, text=True).stdout
        _served[(g, a)] = re.findall(r"<version>([^<]+)</version>", out)
    return _served[(g, a)]


def nearest_served(g, a, v):
    """The registry serves only some versions: take the lowest served one at or above v, else the highest."""
    vs = served_versions(g, a)
    if not vs or v in vs:
        return v
    above = [x for x in vs if _cmp(x, v) >= 0]
    stable = lambda xs: [x for x in xs if not re.search(r"alpha|beta|rc|dev", x, re.I)] or xs
    if above:
        return sorted(stable(above), key=_key)[0]
    return sorted(stable(vs), key=_key)[-1]


def _key(v):
    import functools
    return functools.cmp_to_key(_cmp)(v)


def artifact_exists(g, a, v, t):
    return os.path.exists(os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.{t}"))


def lock(pins):
    entries = []
    need = []
    for (g, a), v in sorted(pins.items()):
        if f"{g}:{a}" in SKIP:
            continue
        need.append((g, a, v))
    # fetch what is missing, trying aar first where androidx-like, then jar
    def fetch(item):
        g, a, v = item
        v = nearest_served(g, a, v)
        for t in ("aar", "jar"):
            if artifact_exists(g, a, v, t):
                return (g, a, v, t)
        for t in ("aar", "jar"):
            subprocess.run(["mvn", "-B", "-q", f"{DEP_PLUGIN}:get", f"-Dartifact={g}:{a}:{v}:{t}", "-Dtransitive=false"],
                           cwd=ROOT, capture_output=True)
            if artifact_exists(g, a, v, t):
                return (g, a, v, t)
        return (g, a, v, None)
    with concurrent.futures.ThreadPoolExecutor(8) as ex:
        for g, a, v, t in ex.map(fetch, need):
            if t is None:
                print(f"dropped {g}:{a}:{v} (neither jar nor aar)")
                continue
            typ = "<type>aar</type>" if t == "aar" else ""
            scope = "<scope>provided</scope>" if (g, a) == ("org.projectlombok", "lombok") else ""
            entries.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}{scope}"
                           f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n")
    text = read(POM)
    text = re.sub(r"(<!-- LOCK BEGIN.*?-->\n).*?(\s*<!-- LOCK END)", lambda m: m.group(1) + "".join(entries) + m.group(2).lstrip("\n"),
                  text, flags=re.S)
    with open(POM, "w") as f:
        f.write(text)
    print(f"locked {len(entries)} artifacts, {sum('aar' in e for e in entries)} of them AARs")


def main():
    pins = {}
    for g, a, v in re.findall(r"<dependency><groupId>([^<]+)</groupId><artifactId>([^<]+)</artifactId><version>([^<]+)</version>(?:<type>aar</type>)?</dependency>",
                              read(DEPS).split("PINS END")[0].split("PINS BEGIN")[1] if "PINS BEGIN" in read(DEPS) else ""):
        pins[(g, a)] = cmp_max(pins.get((g, a)), v)
    for _ in range(10):
        resolve_tree(pins)
        if not apply_modules(pins):
            break
    lock(pins)


if __name__ == "__main__":
    main()
