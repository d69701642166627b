/*
 * Plain data holder for the explanation of one punch card step: an image reference, a title and
 * text, stored and returned unchanged with nothing checked.
 */
package com.zenmeria.fgs.punchCard;

/**
 * Explanation of one punch card step.
 */
public class StepExplainBean {

    private String imageUrl;
    private String title;
    private String textContent;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }
}
