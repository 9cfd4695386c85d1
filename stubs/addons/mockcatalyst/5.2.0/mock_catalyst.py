# Stand-in for mock_catalyst.py of the VoiceArtisan add-ons (mockcatalyst/5.2.0), which no
# registry serves. VoiceArtisan puts this folder on the Python path of the "VCE 5.2.0"
# interpreter and generates test scripts that queue the operator's spoken answers with
# post_dialog_responses(...) before running main(). This placeholder keeps that queue.
"""Queue of scripted operator responses for running a voice application without a device."""

from collections import deque

_responses = deque()


def post_dialog_responses(*responses):
    """Queues operator responses, in the order they will be given."""
    for response in responses:
        _responses.append(str(response))


def get_dialog_response():
    """Returns the next queued response; raises LookupError when none is left."""
    if not _responses:
        raise LookupError('no dialog response is queued')
    return _responses.popleft()


def pending_responses():
    """Returns the responses still queued, oldest first."""
    return list(_responses)


def clear_dialog_responses():
    """Drops every queued response."""
    _responses.clear()
