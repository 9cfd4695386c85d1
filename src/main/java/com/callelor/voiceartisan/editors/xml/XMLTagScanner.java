package com.callelor.voiceartisan.editors.xml;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * Scanner for the inside of XML tags. Quoted values get the string color, whitespace gets the
 * whitespace token, and anything else gets the default token.
 */
public class XMLTagScanner extends RuleBasedScanner {

    /**
     * Create an instance of the class.
     * @param manager     XML Editor's color manager
     */
    public XMLTagScanner(ColorManager manager) {
        IToken string =
            new Token(new TextAttribute(
                manager.getColor(IXMLColorConstants.STRING)));

        // Rules are tried in order at each position. A quote rule only matches when it closes on
        // the same line, and a backslash escapes the closing quote.
        IRule[] rules = new IRule[3];

        //Add rules to detect the following:  
        //   - String enclosed in double or single quotes
        //   - XML whitespace
        rules[0] = new SingleLineRule("\"", "\"", string, '\\');
        rules[1] = new SingleLineRule("'", "'", string, '\\');
        rules[2] = new WhitespaceRule(new XMLWhitespaceDetector());

        setRules(rules);
    }
}
