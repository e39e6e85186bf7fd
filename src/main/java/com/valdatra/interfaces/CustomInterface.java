package com.valdatra.interfaces;

/** Hands back the file name and the folder the user chose for a download. */
public interface CustomInterface {
    void getFileFolderNameMethod(String fileName, String folderPath);
}
