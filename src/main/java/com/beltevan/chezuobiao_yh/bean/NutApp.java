/*
 * Application subclass that sets up the app's third-party SDKs and shared resources once per
 * process, and keeps process-wide state in static fields. onCreate first sets up push handling and
 * starts counting started activities. It then creates the external cache directory, opens the city
 * database and configures the image loader on that directory, then initializes the map and
 * crash-report SDKs. The activity count and current activity feed the push callbacks, which record
 * in inFront and unRunumsg whether a message arrived while an activity was visible. Static helpers
 * measure and delete cache folders, and addActivity/exit keep a list of activities to finish
 * together.
 */
package com.beltevan.chezuobiao_yh.bean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.beltevan.chezuobiao_yh.city.DBManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * 公共
 */
@SuppressLint("NewApi")
public class NutApp extends Application {
    /**
     * Resolved once when the class loads, as the external storage root plus a "Vehicle" folder;
     * fileDir wraps it and is the directory used by the image disc cache, createCacheDir and
     * deletefile.
     */
    public static final String CACHES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Vehicle";
    public static File fileDir = new File(CACHES_PATH);
    public static int size = 1;
    private DBManager dbHelper;
    private static NutApp mContextApplication = null;
    public static String APP_KEY = "YOUR_YS7_APP_KEY";//海康
    public static String SECRET_KEY = "YOUR_YS7_SECRET_KEY";//海康
    public static String API_URL = "https://open.ys7.com";//海康
    public static String WEB_URL = "https://auth.ys7.com";//海康
    /**
     * Activities handed to addActivity, in insertion order, so exit can finish them together.
     */
    private List<Activity> list = new LinkedList<Activity>();

    /**
     * Last activity to reach onActivityStarted; together with refCount it decides foreground state
     * in the push handlers.
     */
    private static Activity currentActivity = null;
    /**
     * Activities started and not yet stopped; a non-zero value means some activity is visible.
     */
    public static int refCount = 0;
    private Handler handler;

    /**
     * 1 when the last push check found a visible activity, 0 otherwise.
     */
    public static int inFront = 0;
    /**
     * Last push message seen while in the foreground, or the last message whose custom action was
     * clicked.
     */
    public static UMessage unRunumsg = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes placed in secondary dex files can
        // load during the SDK setup in onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Common SDK setup runs first; initUpush then configures and registers the push agent.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
        initUpush();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            //此处表示，打开应用一个activity，计数+1
            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
                // Start and stop calls pair up, so switching screens never drops the count to
                // zero: opening B from A starts B (count 2) before A stops (count 1).
                refCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            //此处表示，关闭一个计数-1
            @Override
            public void onActivityStopped(Activity activity) {
                refCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        // 创建缓存文件目录
        createCacheDir();
        // 配置imageloader
        mContextApplication = this;
        // Opens the city database once for the whole process and keeps the manager in dbHelper.
        dbHelper = new DBManager(this);
        dbHelper.openDatabase();
        // Runs after createCacheDir because the disc cache is rooted at fileDir.
        initImageLoader(getApplicationContext());
        // 定位
        SDKInitializer.initialize(getApplicationContext());
        // 初始化异常上报
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }


    /**
     * Returns the instance stored in onCreate, or null if called before onCreate has run.
     */
    public static NutApp getDBcApplication() {
        return mContextApplication;
    }

    // 创建缓存文件目录
    public static void createCacheDir() {
        // mkdirs also creates any missing parent folders.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }

    public static void initImageLoader(Context context) {
        // Three loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3); LIFO serves the most
        // recently requested image first, memory keeps one decoded size per image, and the disc
        // cache has no size limit, so fileDir grows until deletefile or RecursionDeleteFile clears
        // it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(fileDir)).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }


    //取的文件夹大小
    public static double getDirSize(File file) {
        //判断文件是否存在
        if (file.exists()) {
            //如果是目录则递归计算其内容的总大小
            if (file.isDirectory()) {
                // Recurses into each child and adds up the children's sizes, already in megabytes.
                File[] children = file.listFiles();
                double size = 0;
                for (File f : children) {
                    size += getDirSize(f);
                }
                return size;
            } else {
                //如果是文件则直接返回其大小,以“兆”为单位
                double size = (double) file.length() / 1024 / 1024;
                // A 3,145,728-byte file gives 3145728 / 1024 / 1024 = 3.0; fractions are kept
                // because the division is done in double.
                return size;
            }
        } else {
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
            // A missing path counts as 0 MB, so it adds nothing to a directory total.
            return 0.0;
        }
    }

    // 添加Activity 到容器中
    public void addActivity(Activity activity) {
        list.add(activity);
    }

    //关闭所有Activity
    public void exit() {
        try {
            // The try/catch keeps an exception from escaping exit, but it also ends the loop at
            // the activity that threw.
            for (Activity activity : list) {
                if (activity != null) {
                    activity.finish();//关闭所有存在的Activity
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works two levels under fileDir: an entry with no listable children is deleted itself,
     * otherwise each direct child of that entry is deleted and the entry stays.
     */
    public static void deletefile() {
        if (fileDir.exists()) {
            if (fileDir.isDirectory()) {
                File[] files1 = fileDir.listFiles();
                for (File file2 : files1) {
                    File[] files2 = file2.listFiles();
                    // listFiles returns null for a plain file, so files take this branch along
                    // with empty folders.
                    if (files2 == null || files2.length == 0) {
                        file2.delete();
                        continue;
                    }
                    for (int j = 0; j < files2.length; j++) {
                        // 对每个缓存项目子文件进行操作
                        delete(files2[j]);
                    }
                }
            }
        }
    }

    private static void delete(File file) {
        file.delete();
    }

    //清除图片
    public static void RecursionDeleteFile(File file) {
        // Depth-first, so a directory's children are removed before the directory itself, because
        // File.delete only removes empty directories.
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File childFile1 : childFile) {
                RecursionDeleteFile(childFile1);
            }
            file.delete();
        }

    }

    private void initUpush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        //获取消息推送实例
        handler = new Handler(getMainLooper());
        mPushAgent.setNotificationPlaySound(1);//设置通知声音
        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        boolean isClickOrDismissed = true;
                        // isClickOrDismissed is fixed to true, so every custom message is tracked
                        // as clicked.
                        if (isClickOrDismissed) {
                            //自定义消息的点击统计
                            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        } else {
                            //自定义消息的忽略统计
                            UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
                        }
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public Notification getNotification(Context context, final UMessage msg) {
                // 在此处理友盟推送信息
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The foreground check runs later on the main thread, not at the moment
                        // the notification is built.
                        if (currentActivity != null && refCount != 0) {
                            // 应用在前台
                            inFront = 1;
                            unRunumsg = msg;
                        } else {
                            // 应用在后台
                            inFront = 0;
                        }
                    }
                });

                // Both branches return the SDK's default notification, so builder_id does not
                // change the result.
                switch (msg.builder_id) {
                    case 1:
                        return super.getNotification(context, msg);
                    default:
                        // 若填写的builder_id并不存在，也使用默认。
                        return super.getNotification(context, msg);
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Stored before launchApp, so the message is kept whatever the foreground check
                // below finds.
                unRunumsg = msg;
                //启动应用
                launchApp(context, msg);
                if (currentActivity != null && refCount != 0) {
                    // 应用在前台
                    inFront = 1;
                    unRunumsg = msg;
                } else {
                    // 应用在后台
                    inFront = 0;
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        // false keeps push notifications from being shown while the app is in the foreground.
        mPushAgent.setNotificaitonOnForeground(false);//app内通知展示开关

        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                if (deviceToken != null && !deviceToken.isEmpty()) {
                    final SharedPreferences sp = getSharedPreferences("Push_alias", Context.MODE_PRIVATE);
                    String dbdt = sp.getString("device_token", null);
                    if (dbdt == null || !dbdt.equals(deviceToken)) {
                        SharedPreferences.Editor e = sp.edit();//设备号存储，有变动重新保存
                        e.putString("device_token", deviceToken);
                        e.putInt("device_token_changed", 1);
                        // commit writes synchronously, so the new token is stored by the time
                        // onSuccess returns.
                        e.commit();
                    }
                }
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        //设置华为和小米推送通道
        HuaWeiRegister.register(this);//华为
        // Vendor push channels are registered after the main push agent has been set up.
        MiPushRegistar.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");//小米
    }
}
