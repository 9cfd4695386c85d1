# Stand-in for PyDev's pysrc/interpreterInfo.py (PyDev is not served by any registry).
# Run by the interpreter to describe itself; prints what
# org.python.pydev.ui.pythonpathconf.InterpreterInfo.fromString reads:
#   version=<major>.<minor>
#   executable=<the interpreter as configured>
#   lib=<entry of sys.path>          (one line per entry, in order)
# The executable is the one the IDE ran (environment variable
# PYDEV_INTERPRETER_EXECUTABLE, set by SimplePythonRunner), so that a launcher script
# that starts another Python is recorded as itself; else sys.executable.
from __future__ import print_function

import os
import sys


def interpreter_lines():
    lines = ['version=%d.%d' % sys.version_info[:2]]
    exe = os.environ.get('PYDEV_INTERPRETER_EXECUTABLE') or sys.executable
    lines.append('executable=' + os.path.abspath(exe))

    here = os.path.dirname(os.path.abspath(__file__))
    seen = set()
    for entry in sys.path:
        if not entry:
            continue  # the current folder
        path = os.path.normpath(os.path.abspath(entry))
        if path == here or path in seen:
            continue  # this script's own folder is not part of the interpreter
        if not os.path.exists(path):
            continue
        seen.add(path)
        lines.append('lib=' + path)
    return lines


if __name__ == '__main__':
    for line in interpreter_lines():
        print(line)
