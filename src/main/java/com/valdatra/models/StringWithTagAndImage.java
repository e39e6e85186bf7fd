package com.valdatra.models;

/** A spinner row with a text, the id it stands for and the drawable shown beside it. */
public class StringWithTagAndImage extends StringWithTag {

    private final int imageResource;

    public StringWithTagAndImage(String string, Long tag, int imageResource) {
        super(string, tag);
        this.imageResource = imageResource;
    }

    public String getString() {
        return string;
    }

    /** The drawable resource id. */
    public int getImageResource() {
        return imageResource;
    }
}
