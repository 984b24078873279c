"""Build check: every field of a committed R.java that aapt also generated must carry its id.
Fields of resources that the app does not use (and so are not in res/) are left out by aapt."""
import re
import sys


def ids(path):
    found, cls = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            cls = m.group(1)
        m = re.search(r"static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and cls != "styleable":
            found[cls + "." + m.group(1)] = int(m.group(2), 0)
    return found


committed, generated = ids(sys.argv[1]), ids(sys.argv[2])
wrong = ["%s: committed %s, aapt %s" % (k, hex(v), hex(generated[k]))
         for k, v in committed.items() if k in generated and generated[k] != v]
if wrong:
    sys.exit("Resource ids differ from " + sys.argv[1] + ":\n" + "\n".join(wrong))
