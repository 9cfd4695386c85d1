package com.callelor.voiceartisan.editors.phonetic;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider for the substitution table: the list of phonetics, which
 * the substitution table filter narrows to the selected phrase.
 */
public class SubstitutionTableContentProvider extends ArrayContentProvider {
}
