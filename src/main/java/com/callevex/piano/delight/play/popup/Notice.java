package com.callevex.piano.delight.play.popup;

import android.graphics.Bitmap;

/** What a notice dialog shows. */
public class Notice {
    private String title;
    private String content;
    private String packName;
    /**
     * Every field stays null until it is set.
     */
    private Bitmap image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * The bitmap is kept by reference, so the dialog shows this same instance.
     */
    public void setImage(Bitmap image) {
        this.image = image;
    }
}
