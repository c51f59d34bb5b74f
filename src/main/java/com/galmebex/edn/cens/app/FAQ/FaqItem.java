/*
 * Holds one FAQ entry's title and answer, set through the constructor and read by FaqAdapter; the
 * empty constructor leaves both null.
 */
package com.galmebex.edn.cens.app.FAQ;

public class FaqItem {
    private String title;
    private String content;

    public FaqItem() {}

    public FaqItem(String title, String content) {
        super();
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
