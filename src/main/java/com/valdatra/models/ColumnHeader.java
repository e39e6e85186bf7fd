package com.valdatra.models;

/** The text of one column header of the response table. */
public class ColumnHeader {

    private final String data;

    public ColumnHeader(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
