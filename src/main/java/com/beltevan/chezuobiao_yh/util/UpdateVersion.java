/*
 * Runs the in-app update: checkUpdate shows a prompt, the positive button opens a progress dialog,
 * and a background thread downloads the APK. The result is posted back to the main thread, which
 * installs the file or reports the failure. The main thread and the download thread share only the
 * volatile cancel flag and the progress bar, and they touch the bar only through posts to the
 * main-thread Handler. When force is set, nothing can be cancelled and a failed download shows the
 * prompt again.
 */
package com.beltevan.chezuobiao_yh.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.NewestAppVersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新（可以取消）：提示框 -> 下载进度 -> 安装
 */
public class UpdateVersion {

    private final Context context;
    private final NewestAppVersionInfo info;
    private final String content;
    /**
     * When true, neither dialog can be dismissed and a failed download loops back to checkUpdate.
     */
    private final boolean force;
    /**
     * Bound to the main looper, so posts from the download thread run where views and Toasts may
     * be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by the cancel button on the main thread and read by the download loop. volatile
     * makes the change visible to that thread without locking.
     */
    private volatile boolean interceptFlag;

    public UpdateVersion(Context context, NewestAppVersionInfo info, String content) {
        this(context, info, content, false);
    }

    /**
     * Protected so that only subclasses, such as the forced variant, can set force.
     */
    protected UpdateVersion(Context context, NewestAppVersionInfo info, String content, boolean force) {
        this.context = context;
        this.info = info;
        this.content = content;
        this.force = force;
    }

    public void checkUpdate() {
        // Without a download URL there is nothing to fetch, so only a Toast is shown and no dialog
        // opens.
        if (TextUtils.isEmpty(info.getDownloadurl())) {
            Toast.makeText(context, R.string.down_apk_url_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        // setCancelable(!force) makes a forced prompt ignore back presses and outside touches.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(content)
                .setCancelable(!force)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDownloadDialog();
                    }
                });
        // With force, the only button is "立即更新", so the user cannot skip the update.
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void showDownloadDialog() {
        final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 lets download() pass a plain percentage.
        progressBar.setMax(100);
        int pad = AppInfoUtil.dip2px(context, 20);
        progressBar.setPadding(pad, pad, pad, pad);
        // Back cannot close this dialog, so the "取消" button, which only exists when not forced, is
        // the only way to stop the download.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("正在下载").setView(progressBar)
                .setCancelable(false);
        if (!force) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    interceptFlag = true;
                }
            });
        }
        final AlertDialog dialog = builder.show();
        // Resetting the flag before the thread starts matters because a forced retry reuses this
        // object, and a stale true would stop the new download at once.
        interceptFlag = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = download(progressBar);
                // The result is handled on the main thread because dismissing dialogs, showing
                // Toasts and starting activities must run there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (apk != null) {
                            install(apk);
                        } else if (!interceptFlag) {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                            if (force) {
                                checkUpdate();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    // Runs on a background thread; returns the apk, or null when it failed or was cancelled.
    private File download(final ProgressBar progressBar) {
        // Uses the external cache directory when it is available and falls back to the internal
        // cache otherwise. The fixed file name means each download overwrites the previous APK.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File apk = new File(dir, "vehicle.apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(info.getDownloadurl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.connect();
            // Any status other than 200 returns null before a file is opened, so nothing is left
            // on disk.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            // getContentLength() is -1 when the server sends no length. Progress is then never
            // posted, and the bar stays at 0 while the download continues.
            final int total = conn.getContentLength();
            InputStream is = conn.getInputStream();
            OutputStream os;
            try {
                // If the file cannot be opened, the input stream and connection are released
                // before rethrowing. The outer catch then deletes the file and returns null.
                os = new FileOutputStream(apk);
            } catch (IOException e) {
                is.close();
                conn.disconnect();
                throw e;
            }
            try {
                byte[] buf = new byte[8192];
                int count = 0;
                int n;
                // The cancel flag is checked before each read, so a cancel stops the download
                // within one 8 KB buffer.
                while (!interceptFlag && (n = is.read(buf)) != -1) {
                    os.write(buf, 0, n);
                    count += n;
                    if (total > 0) {
                        // The multiplication is done in long because count * 100 overflows int
                        // beyond about 21 MB. For example, 4096 of 8192 bytes gives 409600 / 8192
                        // = 50.
                        final int progress = (int) (count * 100L / total);
                        // Each update is posted to the main thread because a ProgressBar may only
                        // be changed there. The final copy of progress is captured for the
                        // Runnable.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                            }
                        });
                    }
                }
            } finally {
                // The finally block closes both streams and the connection on every path,
                // including when write throws.
                os.close();
                is.close();
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partial file is deleted so that a broken APK is never passed to install.
            apk.delete();
            return null;
        }
        // A cancelled download leaves a partial file, which is removed here so the caller gets
        // null.
        if (interceptFlag) {
            apk.delete();
            return null;
        }
        return apk;
    }

    private void install(File apk) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(),
                    "com.beltevan.chezuobiao_yh.fileprovider", apk);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        it.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may not be an Activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }
}
