package com.valdatra.models;

/** A spinner row with a text, the id it stands for and the drawable shown beside it. */
public class StringWithTagAndImage extends StringWithTag {

    private final int imageView;

    public StringWithTagAndImage(String string, Long tag, int imageView) {
        super(string, tag);
        this.imageView = imageView;
    }

    public String getString() {
        return string;
    }

    /** The drawable resource id. */
    public int getImageView() {
        return imageView;
    }
}
