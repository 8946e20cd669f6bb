/*
 * Forced update: it only passes force = true to UpdateVersion, which removes every cancel option
 * and repeats the prompt after a failed download.
 */
package com.beltevan.chezuobiao_yh.util;

import android.content.Context;

import com.beltevan.chezuobiao_yh.entity.NewestAppVersionInfo;

/**
 * 强制更新：提示框和下载框都不能取消，下载失败后重新提示
 */
public class UpdateVersion2 extends UpdateVersion {

    public UpdateVersion2(Context context, NewestAppVersionInfo info, String content) {
        super(context, info, content, true);
    }
}
