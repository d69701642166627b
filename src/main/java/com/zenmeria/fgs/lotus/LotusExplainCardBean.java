/*
 * Plain data holder for one flower's explanation card: an image reference, a title and body text,
 * each stored and returned unchanged with nothing checked.
 */
package com.zenmeria.fgs.lotus;

/**
 * Explanation card of one flower.
 */
public class LotusExplainCardBean {

    private String flowerImg;
    private String title;
    private String textContent;

    public String getFlowerImg() {
        return flowerImg;
    }

    public void setFlowerImg(String flowerImg) {
        this.flowerImg = flowerImg;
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
