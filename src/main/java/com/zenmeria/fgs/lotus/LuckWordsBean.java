package com.zenmeria.fgs.lotus;

/**
 * Luck words drawn for the user.
 */
public class LuckWordsBean {

    /**
     * Null until the drawn words are set.
     */
    private String textContent;

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }
}
