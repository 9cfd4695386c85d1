"""Stand-in library content (stubs/library): VoiceBase, base functions shared by voice applications."""


def spoken_list(words):
    """Return the words as one phrase: 'a, b and c'."""
    words = [w for w in words if w]
    if len(words) < 2:
        return ''.join(words)
    return ', '.join(words[:-1]) + ' and ' + words[-1]
