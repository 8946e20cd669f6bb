/*
 * Builds the Universal Image Loader options used to show avatars as circles, cached in memory and
 * on disk.
 */
package com.beltevan.chezuobiao_yh.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** 圆形头像的图片加载设置 */
public class ImageConfig {

    // 圆形头像：圆角半径大于图片一半时显示为圆形
    public static DisplayImageOptions getCircleConfig() {
        // EXACTLY scales to the target view size, and considerExifParams applies EXIF rotation. A
        // corner radius of 1000 px is more than half the size of any normal avatar, so
        // RoundedBitmapDisplayer draws a full circle. RGB_565 uses two bytes per pixel instead of
        // four.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(1000))
                .build();
    }
}
