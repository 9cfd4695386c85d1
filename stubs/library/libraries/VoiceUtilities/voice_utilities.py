"""Stand-in library content (stubs/library): VoiceUtilities, prompt helpers built on VoiceBase."""

from voice_base import spoken_list


def choice_prompt(choices):
    """Return the prompt that offers the choices."""
    return 'Say ' + spoken_list(["'%s'" % c for c in choices])
