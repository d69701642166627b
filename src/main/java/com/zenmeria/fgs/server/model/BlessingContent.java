/*
 * Plain holder for the text of one blessing word: a name, the name of the blessing word it belongs
 * to and the body text, with getters and setters only.
 */
package com.zenmeria.fgs.server.model;

/**
 * The text of one blessing word, shown on its share card.
 */
public class BlessingContent {

    private String name;
    private String blessingWordName;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBlessingWordName() {
        return blessingWordName;
    }

    public void setBlessingWordName(String blessingWordName) {
        this.blessingWordName = blessingWordName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
