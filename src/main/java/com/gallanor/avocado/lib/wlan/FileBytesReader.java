/*
 * Loads a whole file into memory and returns null instead of throwing when the file cannot be
 * opened or read.
 */
package com.gallanor.avocado.lib.wlan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileBytesReader {

    public static byte[] readFileBytes(String path) {

        try {
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);

            byte[] tmp = new byte[1024];
            int position = 0;
            // Appends each 1024-byte read to the buffer until read returns -1. An empty file
            // therefore yields an empty array, not null.
            while (true) {
                position = fis.read(tmp);

                if (position == -1) {
                    break;
                }

                buffer.write(tmp, 0, position);
            }
            fis.close();
            buffer.close();

            byte[] result = buffer.toByteArray();
            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception. PrinterApi treats null as a read failure and
        // sends nothing.
        return null;
    }
}
