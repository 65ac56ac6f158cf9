#!/usr/bin/env python3
"""Writes target/res-ids/values/public.xml and ids.xml so that aapt gives every resource that
src/main/res defines the number R.java holds (R.java stays the R the code compiles against)."""
import os, re, glob

RJAVA = 'src/main/java/com/jallatix/activity/R.java'
RES = 'src/main/res'
import sys
OUT = (sys.argv[1] if len(sys.argv) > 1 else 'target/res-ids') + '/values'

ids = {}
kind = None
for line in open(RJAVA, encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'static final int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

defined = set()
for path in glob.glob(os.path.join(RES, '*', '*')):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.splitext(os.path.basename(path))[0].split('.')[0]
    text = open(path, encoding='utf-8', errors='ignore').read() if path.endswith('.xml') else ''
    if folder == 'values':
        for tag, rname in re.findall(r'<(string|color|dimen|drawable|style|attr|string-array|array|integer-array|declare-styleable|bool|integer)\b[^>]*\bname="([^"]+)"', text):
            t = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None}.get(tag, tag)
            if t:
                defined.add((t, rname.replace('.', '_')))
        for t, rname in re.findall(r'<item\b[^>]*type="(\w+)"[^>]*name="([^"]+)"', text):
            defined.add((t, rname))
        for rname in re.findall(r'<attr\b[^>]*name="([^"]+)"', text):
            defined.add(('attr', rname))
    else:
        defined.add((folder, name))
    for rname in re.findall(r'@\+id/(\w+)', text):
        defined.add(('id', rname))

os.makedirs(OUT, exist_ok=True)
with open(os.path.join(OUT, 'public.xml'), 'w', encoding='utf-8') as pub, \
        open(os.path.join(OUT, 'ids.xml'), 'w', encoding='utf-8') as idx:
    pub.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    idx.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n) in sorted(defined):
        if (t, n) not in ids:
            continue
        xml_name = n
        if t == 'style':
            xml_name = next((s for s in re.findall(r'<style\b[^>]*name="([^"]+)"', ''.join(
                open(p, encoding='utf-8').read() for p in glob.glob(os.path.join(RES, 'values*', '*.xml'))))
                if s.replace('.', '_') == n), n)
        pub.write('  <public type="%s" name="%s" id="%s"/>\n' % (t, xml_name, ids[(t, n)]))
        if t == 'id':
            idx.write('  <item type="id" name="%s"/>\n' % n)
    pub.write('</resources>\n')
    idx.write('</resources>\n')
