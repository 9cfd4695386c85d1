package com.callelor.voiceartisan.properties;

import com.callelor.voiceartisan.util.StringUtil;

/**
 * Basic class for a vocabulary word with localized function value.
 * 
 */
public class VocabularyWord extends ConfigElement {
    private String word;
    private String function;
    /**
     * These defaults are always overwritten, since the only constructor sets both flags.
     */
    private boolean enable = true;
    private boolean echo = true;

    /**
     * Returns a new VocabularyWord instance.
     * @param word                  Vocabulary word.
     * @param function              Vocabulary word function.
     * @param enable                enable flag.
     * @param echo                  echo flag.
     */
    public VocabularyWord(String word, String function,
                              boolean enable, boolean echo) {
        this.word = word;
        this.function = function;
        this.enable = enable;
        this.echo = echo;
    }
    
    /**
     * @return Returns the word.
     */
    public String getWord() {
        return word;
    }

    /**
     * @param word The word to set.
     */
    public void setWord(String word) {
        this.word = word;
    }

    /**
     * @return Returns the function.
     */
    public String getFunction() {
        return function;
    }

    /**
     * @param function The function to set.
     */
    public void setFunction(String function) {
        this.function = function;
    }

    /**
     * @return Returns the enable.
     */
    public boolean isEnable() {
        return enable;
    }

    /**
     * @param enable The enable to set.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * @return Returns the echo.
     */
    public boolean isEcho() {
        return echo;
    }

    /**
     * @param echo The echo to set.
     */
    public void setEcho(boolean echo) {
        this.echo = echo;
    }
    
    /**
     * A word is a global command word if it has a function. Local command
     * words do not have a function.
     * @return a flag indicating whether it is a global command word or a local
     * command word.
     */
    public boolean isGlobal() {
        // Setting the function to null or empty turns a global word into a local one.
        return !StringUtil.isNullOrEmpty(function);
    }
}
