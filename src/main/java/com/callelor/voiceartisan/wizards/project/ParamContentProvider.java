package com.callelor.voiceartisan.wizards.project;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider of the task parameter table: the input is the
 * list of {@link TaskParameter}s.
 */
public class ParamContentProvider extends ArrayContentProvider {
}
