/*
 * Decodes a bitmap from a file path and closes the stream in every case; it returns null when the
 * file cannot be opened.
 */
package com.valrorio.baitu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {
    public static Bitmap getFromFilePath(String file_path){
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file_path);
            // decodeStream also returns null when the data cannot be decoded as an image, so
            // callers must check for null either way.
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

}
