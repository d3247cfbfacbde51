package com.gallanor.avocado.lib.crypto;

public class FileNameUtils {

    /** The last segment of a path. */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
