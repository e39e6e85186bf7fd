/*
 * A text paired with a Long id. It is displayed by its text, and it equals another only when both
 * the text and the id match, with null matching null.
 */
package com.valdatra.models;

/** A text shown in a spinner or list, with the id it stands for. */
public class StringWithTag {

    public String string;
    public Long tag;

    public StringWithTag(String string, Long tag) {
        this.string = string;
        this.tag = tag;
    }

    @Override
    public String toString() {
        return string;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StringWithTag)) {
            return false;
        }
        StringWithTag other = (StringWithTag) o;
        return (string == null ? other.string == null : string.equals(other.string))
                && (tag == null ? other.tag == null : tag.equals(other.tag));
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects hash alike; for
        // example, text "A" (65) with tag 2 gives 65 * 31 + 2 = 2017.
        return (string == null ? 0 : string.hashCode()) * 31 + (tag == null ? 0 : tag.hashCode());
    }
}
