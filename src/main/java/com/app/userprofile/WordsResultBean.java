/*
 * Mutable Serializable holder of one page's text, given at construction and replaceable through
 * its setter.
 */
package com.app.userprofile;

import java.io.Serializable;

/**
 * The recognized text of one page.
 */
public class WordsResultBean implements Serializable {
    private String words;

    public WordsResultBean(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }
}
