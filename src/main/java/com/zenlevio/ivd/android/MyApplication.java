/*
 * Application singleton that starts the app's libraries in a fixed order and exposes process-wide
 * state. onCreate publishes the instance first, so getInstance works for the setup code that
 * follows and for later callers. Lifecycle callbacks keep createCount, refCount, isForeground and
 * currentActivity up to date for every activity. The getCurrent* readers pull the logged-in user's
 * data from the named preferences file. The gesture-lock flag is set by lock() and cleared by
 * unlock().
 */
package com.zenlevio.ivd.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.lornenia.rms.net.transitory.link.action.sys.SysUserAction;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.zenlevio.ivd.activity.chatting.comm.CCPAppManager;
import com.zenlevio.ivd.activity.chatting.common.utils.ECPreferenceSettings;
import com.zenlevio.ivd.activity.chatting.common.utils.ECPreferences;
import com.zenlevio.ivd.activity.chatting.common.utils.FileAccessor;
import com.zenlevio.ivd.activity.chatting.common.utils.LogUtil;
import com.zenlevio.ivd.component.gesturelock.LockPatternUtils;
import com.zenlevio.ivd.entity.base.Person;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.InvalidClassException;
import java.net.Proxy;
import java.util.List;

/**
 * 自定义Application
 */
public class MyApplication extends Application {

    /**
     * Set only in onCreate; until then getInstance returns null after printing a warning.
     */
    private static MyApplication instance;
    /**
     * 监控Activity引用用
     */
    private Activity currentActivity;


    /*
     * 可以通过改变createCount和refCount值来显示应用的3种状态： 即创建+引用、后台运行、退出按钮退出（集成的推送服务完全退出应用之后不可以收到消息）
     */
    public static int createCount = 0;
    /**
     * Raised by onActivityStarted and lowered by onActivityStopped, so a value above zero means at
     * least one activity is started.
     */
    public static int refCount = 0;
    /**
     * Set on every resume and cleared on every pause, so it is briefly false while one activity
     * hands over to another.
     */
    public static boolean isForeground = false;// 判断是否在前台运行
    /**
     * Becomes true only when lock() finds a stored pattern; lock() never clears it, so a later
     * false needs unlock().
     */
    private boolean WHETHER_EXIST_GESTURE_LOCK = false;

    private String mAppKey;
    public List<Person> serviceList;

    /**
     * Fetches on a new thread and returns at once, so serviceList stays null until the first fetch
     * succeeds. A null result or any exception leaves the previous list in place.
     */
    public void getServiceList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SysUserAction action = new SysUserAction();
                try {
                    List<Person> list = action.getServiceList();
                    if (list != null) {
                        serviceList = list;
                    }
                } catch (Exception e) {

                }
            }
        }).start();

    }

    public static MyApplication getInstance() {
        if (instance == null) {
            System.err.println("[MyApplication] instance is null.");
        }
        return instance;
    }

    /**
     * Overwrites the saved chatting contact id each time the application starts.
     */
    private void setChattingContactId() {
        // 聊天对象ID
        try {
            ECPreferences.savePreference(ECPreferenceSettings.SETTING_CHATTING_CONTACTID, "", true);
        } catch (InvalidClassException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses one loader thread with LIFO order, so the most recently requested image loads first.
     * The memory cache is weak and the disk cache under FileAccessor.IMESSAGE_IMAGE has no size
     * limit, with md5-based file names. onCreate calls this after FileAccessor.initFileAccess().
     */
    private void initImageLoader() {
        File cacheDir = new File(FileAccessor.IMESSAGE_IMAGE);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(1)// 线程池大小
                .threadPriority(Thread.NORM_PRIORITY - 2)// 当前线程优先级
                .memoryCache(new WeakMemoryCache())// 缓存方式
                .diskCacheFileNameGenerator(CCPAppManager.md5FileNameGenerator)// 磁盘缓存文件名称
                .tasksProcessingOrder(QueueProcessingType.LIFO)// 加载顺序
                .diskCache(new UnlimitedDiscCache(cacheDir, null, CCPAppManager.md5FileNameGenerator))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())// 默认参数
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Reads the LOGGING manifest meta-data flag. A missing key gives false from Bundle.getBoolean,
     * and a lookup failure also returns false.
     */
    public boolean getLoggingSwitch() {

        boolean logging = false;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            logging = appInfo.metaData.getBoolean("LOGGING");
            LogUtil.w("[ECApplication - getLogging] logging is: " + logging);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return logging;
    }

    /**
     * Same lookup as getLoggingSwitch, for the ALPHA flag.
     */
    public boolean getAlphaSwitch() {
        boolean alpha = false;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            alpha = appInfo.metaData.getBoolean("ALPHA");
            LogUtil.w("[ECApplication - getAlpha] Alpha is: " + alpha);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return alpha;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * 函数描述 设置是否显示手势密码轨迹
     */
    public void setGesturesTrajectory(boolean isShow) {
        // Uses the default preferences file, not SHARED_PREFERENCE_NAME. commit writes
        // synchronously before returning.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("isShowGesturesTrajectory", isShow);
        edit.commit();

    }

    /**
     * 函数描述 获取是否显示手势密码轨迹
     */
    public boolean getGesturesTrajectory() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to true, so the trajectory is shown until the user turns it off.
        return sharedPreferences.getBoolean("isShowGesturesTrajectory", true);
    }

    public boolean getGestureLock() {
        return WHETHER_EXIST_GESTURE_LOCK;
    }

    /**
     * 函数描述 打开软件时，读取 是否存在手势密码， 有 WHETHER_EXIST_GESTURE_LOCK = true, 无
     * WHETHER_EXIST_GESTURE_LOCK = false
     */
    public void lock() {
        // Any non-empty pattern stored under GESTURE_KEY counts as an existing lock.
        String pattern = LockPatternUtils.getLockPattern(getApplicationContext(), Constants.GESTURE_KEY);

        if (!TextUtils.isEmpty(pattern)) {
            WHETHER_EXIST_GESTURE_LOCK = true;
        }
    }

    public void unlock() {
        WHETHER_EXIST_GESTURE_LOCK = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // isLoggable always returns true, so messages of every priority are printed under the
        // 【MyLog】 tag.
        Logger.addLogAdapter(new AndroidLogAdapter(PrettyFormatStrategy.newBuilder().tag("【MyLog】").build()) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }
        });

        setupAppLifecycleListener();

        // Must run before any FileDownloader.getImpl() call, such as the report download.
        // Connections time out after 15 seconds for connect and for read, and bypass any proxy.
        FileDownloader.init(getApplicationContext(),
                new DownloadMgrInitialParams.InitCustomMaker()
                        .connectionCreator(new FileDownloadUrlConnection
                                .Creator(new FileDownloadUrlConnection.Configuration()
                                .connectTimeout(15_000) // set connection timeout.
                                .readTimeout(15_000) // set read timeout.
                                .proxy(Proxy.NO_PROXY) // set proxy
                        )));
        // 初始化全局变量
        CCPAppManager.setContext(this);
        FileAccessor.initFileAccess();
        setChattingContactId();
        initImageLoader();

        // 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(instance);
        //关闭自动检查更新
        Beta.autoCheckUpgrade = false;

        Bugly.init(getApplicationContext(), Constants.APPID_BUGLY,false);

        // Application.onCreate runs once in every process of the app, so push registration is
        // limited to the main process.
        if (shouldInit()) {//mi推送
            Logger.d("start register MiPush...");
            MiPushClient.registerPush(this, Constants.APPID_MIPUSH, Constants.APPKEY_MIPUSH);
        }

    }
    /**
     * These readers share SHARED_PREFERENCE_NAME and return "" or false when no user data has been
     * saved.
     */
    public String getCurrentUserId(){
        SharedPreferences sharedPreferences = this.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(Constants.USERID,"");
    }

    public String getCurrentRealName(){
        SharedPreferences sharedPreferences = this.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(Constants.USER_REAL_NAME,"");
    }

    public String getCurrentType(){
        SharedPreferences sharedPreferences = this.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(Constants.USER_TYPE,"");
    }
    public boolean getCurrentOnline(){
        SharedPreferences sharedPreferences = this.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(Constants.ONLINE,false);
    }

    /**
     * 判断当前是否运行在主进程中
     */
    private boolean shouldInit() {
        // A process counts as the main one only when its pid is this process's pid and its name
        // equals the package name.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 监控程序生命周期（即前台后台状态改变）
     */
    private void setupAppLifecycleListener() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                refCount--;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                refCount++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                isForeground = true;
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                isForeground = false;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                createCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                createCount++;
            }
        });
    }

    /**
     * Last resumed activity; it is not cleared on pause or destroy, so it can refer to an activity
     * that has finished.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
