// Stand-in for the bundled photo helpers' compressor: decodes a camera picture downsampled by a power of two to
// less than 2048 pixels a side (null if the file is not a picture).
package com.king.photo.util;

import android.graphics.Bitmap;

public class FileCompressUtil {

    public static Bitmap com(String path) {
        return PhotoUtils.decodeSampled(path, 1024, 1024);
    }
}
