/*
 * Replacement for Croperino's CroperinoConfig (com.mikelau.croperino): the name of the image file
 * to work on and its folder (raw directory: the absolute path); a new config replaces the last.
 */
package com.mikelau.croperino;

public class CroperinoConfig {

    public static final int REQUEST_CROP_PHOTO = 3;

    static String imageName;
    static String directory;
    static String rawDirectory;

    public CroperinoConfig(String imageName, String directory, String rawDirectory) {
        CroperinoConfig.imageName = imageName;
        CroperinoConfig.directory = directory;
        CroperinoConfig.rawDirectory = rawDirectory;
    }
}
