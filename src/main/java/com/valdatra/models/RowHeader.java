package com.valdatra.models;

/** The text of one row header of the response table. */
public class RowHeader {

    private final String data;

    public RowHeader(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
