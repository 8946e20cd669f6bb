/*
 * Turns a string into a CODE_128 barcode bitmap by copying the ZXing bit matrix into a pixel
 * array.
 */
package com.beltevan.chezuobiao_yh.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/** 卡券条形码图片 */
public class EncodingHandler {

    // 条形码(CODE_128)
    public static Bitmap CreateOneDCode(String content) throws WriterException {
        // 600x200 is the requested size. The width and height are then read back from the matrix
        // rather than assumed, so the pixel buffer always matches what was encoded.
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, 600, 200);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The array is row-major (index y * width + x). Set modules become opaque black
                // and all others opaque white, so the image has no transparent pixels.
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        // ARGB_8888 matches the 32-bit colour ints written by setPixels.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
