// Stand-in for the bundled photo helpers' compressor: decodes a camera picture downsampled to at most about
// 1024x1024 pixels (null if the file is not a picture).
package com.king.photo.util;

import android.graphics.Bitmap;

public class FileCompressUtil {

    public static Bitmap com(String path) {
        return PhotoUtils.decodeSampled(path, 1024, 1024);
    }
}
