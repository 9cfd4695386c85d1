package com.callelor.voiceartisan.wizards.project;

/**
 * Content provider of the project template tree: the input is the list of
 * {@link com.callelor.voiceartisan.extensions.IProjectTemplate}s, which, like
 * task states, have no children.
 */
public class TemplateContentProvider extends StateContentProvider {
}
