/*
 * Application entry point. onCreate first stores the instance in a static field for global access,
 * then sets up the image cache directory, the image loader, the ActiveAndroid database and the
 * shared OkHttp client that the activities' requests use.
 */
package com.synero.fjfxt_v2.common.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseApplication extends Application {

    /**
     * Process-wide default area values that start as empty strings.
     */
    public static String mDefaultAreaName = "";
    public static String mDefaultAreaCode = "";
    /**
     * Assigned in onCreate, so getApplication returns null for anything that runs before that.
     */
    private static BaseApplication mApp;
    public boolean m_bKeyRight = true;

    public BaseApplication() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static BaseApplication getApplication() {
        return mApp;
    }

    @Override
    public void onCreate() {
        // Set before any setup call so that code reached from those calls can use getApplication.
        mApp = this;
        super.onCreate();

        //初始化图片缓存路径
        ImageConfig.createImageDir(getApplicationContext(), "/ylfbt");

        initImageLoaderConfigure();
        ActiveAndroid.initialize(this);

        // 30000 ms gives 30-second connect and read timeouts for every OkHttpUtils request.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(30000L, TimeUnit.MILLISECONDS).
                readTimeout(30000L, TimeUnit.MILLISECONDS).build();
        OkHttpUtils.initClient(okHttpClient);

    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on a device the database is not
        // disposed here.
        super.onTerminate();
        ActiveAndroid.dispose();
    }

    /**
     * Runs in onCreate so the ImageLoader singleton is configured before any screen asks it to
     * load an image.
     */
    private void initImageLoaderConfigure() {
        // 信息都通过配置对象设置（）
        // Disk cache holds at most 500 files, named by the MD5 of the image URI. LIFO loads the
        // most recently requested images first. Threads run at priority 3 (NORM_PRIORITY 5 minus
        // 2).
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .denyCacheImageMultipleSizesInMemory()
                        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                        .diskCacheFileCount(500)
                        .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
    }
}
