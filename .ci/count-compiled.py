#!/usr/bin/env python3
"""Prints how many of the first commit's .java and .kt files the build compiled, per part."""
import os, re, subprocess

def git(*a):
    return subprocess.run(['git', *a], capture_output=True, text=True).stdout

root = git('rev-list', '--max-parents=0', 'HEAD').split()
names = git('ls-tree', '-r', '--name-only', root[-1]) if root else git('ls-files')
mods = ['001_com', '002_loochadroid', '003_impl', '004_loochadroid']
pkg_re = re.compile(r'^\s*package\s+([\w.]+)', re.M)
total = done = 0
parts = {}
for path in names.splitlines():
    if not re.search(r'\.(java|kt)$', path):
        continue
    part = path.split('/')[0]
    # read the first commit's text: a file that has moved since still counts by its class
    text = git('show', (root[-1] if root else 'HEAD') + ':' + path)
    m = pkg_re.search(text)
    pkg = m.group(1).replace('.', '/') + '/' if m else ''
    base = re.sub(r'(\.\d+)*\.(java|kt)$', '', os.path.basename(path))
    cands = [base + '.class'] + ([base + 'Kt.class'] if path.endswith('.kt') else [])
    ok = any(os.path.exists(os.path.join(m, 'target/classes', pkg, c)) for m in mods for c in cands)
    if base == 'R' or re.search(r'\.\d+\.(java|kt)$', path):
        ok = ok and base == 'R'  # R comes from aapt; an A.2 piece counts when A is built
    t, d = parts.get(part, (0, 0))
    parts[part] = (t + 1, d + (1 if ok else 0))
    total += 1
    done += 1 if ok else 0
for part in sorted(parts):
    t, d = parts[part]
    print(f'  {part}: {d} of {t} files compiled')
print(f'compiled: {done} of {total} first-commit .java/.kt files ({100.0 * done / max(total, 1):.1f}%)')
