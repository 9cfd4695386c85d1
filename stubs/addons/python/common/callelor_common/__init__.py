# Stand-in for a Python library of the VoiceArtisan add-ons (python/common), which no registry
# serves. VoiceArtisan adds every folder under python/ (here python/common) to the Python path
# of the VCE interpreters, so this package is importable as callelor_common.
"""Common helpers of the VoiceArtisan add-ons (stand-in)."""

import os

# The folder under python/ that is on the Python path.
LIBRARY_FOLDER = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
