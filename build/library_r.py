"""Writes each unpacked AAR's R class from its R.txt, with the ids of the app's R (target/R.txt)."""
import os, re, sys

target, app = sys.argv[1], sys.argv[2]
values = {}
for line in open(os.path.join(target, "R.txt")):
    kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
    values[(rtype, name)] = (kind, value)

out = os.path.join(target, "generated-sources", "r")
packages = {}
for lib in sorted(os.listdir(os.path.join(target, "aar"))):
    d = os.path.join(target, "aar", lib)
    rtxt, manifest = os.path.join(d, "R.txt"), os.path.join(d, "AndroidManifest.xml")
    if not (os.path.isfile(rtxt) and os.path.isfile(manifest)):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    if package == app:
        continue
    types = packages.setdefault(package, {})
    for line in open(rtxt):
        parts = line.split(" ", 3)
        if len(parts) == 4 and (parts[1], parts[2]) in values:
            kind, value = values[(parts[1], parts[2])]
            types.setdefault(parts[1], {})[parts[2]] = (kind, value)

for package, types in packages.items():
    path = os.path.join(out, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(f"package {package};\n\npublic final class R {{\n")
        for rtype, fields in sorted(types.items()):
            f.write(f"  public static final class {rtype} {{\n")
            for name, (kind, value) in sorted(fields.items()):
                f.write(f"    public static {kind} {name} = {value};\n")
            f.write("  }\n")
        f.write("}\n")
