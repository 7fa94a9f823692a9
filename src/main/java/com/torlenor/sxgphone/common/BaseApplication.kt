/*
 * Runs as the application object. onCreate stores itself and a shared Gson in the companion,
 * installs the crash handler, records the starting network state, sets up Bugly, StrictMode and
 * ARouter, deletes leftover temp pictures and asks Sophix for a patch. It is also the
 * network-change subject: notifyNetObserver calls the registered observers only when the status
 * differs from the last one. The user lives in memory with a JSON copy in preferences, and
 * exitToLogin clears both before routing to login. Code reading app, gson or the user must run
 * after onCreate.
 */
package com.torlenor.sxgphone.common

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.app.component.AppComponent
import com.squareup.leakcanary.RefWatcher
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.taobao.sophix.SophixManager
import com.tencent.bugly.Bugly
import com.torlenor.sxgphone.common.appconstants.MyDefineConstants
import com.torlenor.sxgphone.common.observe.NetConnectionObserver
import com.torlenor.sxgphone.common.observe.NetStatusObservable
import com.torlenor.sxgphone.common.pojo.GlobalUserInfo
import com.torlenor.sxgphone.common.ui.widget.MyAddressPicker
import com.torlenor.sxgphone.common.util.ActivityStack
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.UnCatchExceptionHandler
import com.torlenor.sxgphone.common.util.NavigationUtil
import com.torlenor.sxgphone.common.util.NetworkUtil
import com.torlenor.sxgphone.common.util.PrefsUtil
import java.io.File

/**
 * addNetObserer(ConnectionObserver observer) 方法添加观察者
 * removeNetObserver(ConnectionObserver observer) 方法移除观察者
 * notifyNetObserver() 方法通知网络状态改变
 */

open class BaseApplication : Application(), NetStatusObservable {
    /**
     * Holds the last status given to notifyNetObserver, seeded by onCreate, so a later call with
     * the same value counts as no change.
     */
    private var netStatus: Int = 0
    private var component: AppComponent? = null//全局Component
    private var refWatcher: RefWatcher? = null
    var provinces= ArrayList<MyAddressPicker.Province>()//省市区集合
        private set
    private val netObservers = ArrayList<NetConnectionObserver>()//观察者集合

    companion object {
        lateinit var app: BaseApplication
        lateinit var gson: Gson
        val instance: BaseApplication
            @JvmName("instance") get() = app
        // Both instance and getInstance() return app, which throws
        // UninitializedPropertyAccessException if it is read before onCreate has run.
        fun getInstance() = app

        // Casts the application context, so it only works when the running application is this
        // class or a subclass.
        fun getComponent(context: Context): AppComponent? {
            return (context.applicationContext as BaseApplication).component
        }

        fun getRefWatcher(context: Context): RefWatcher? {
            return (context.applicationContext as BaseApplication).refWatcher
        }
    }

    var curUser: GlobalUserInfo?
        get() = userInfo
        set(value) { userInfo = value }
    /**
     * While the field is null, the getter parses the JSON stored under userInfo on every read and
     * does not keep the result. A blank stored string means there is no user.
     */
    var userInfo: GlobalUserInfo? = null
        get() {
            if (field != null) {
                return field
            } else {
                var info = PrefsUtil.getString(this, "userInfo", "")
                return if (info.isBlank()) null else gson.fromJson(info, GlobalUserInfo::class.java)
            }
        }

    /**
     * If the package lookup fails, this getter falls back to 1.0.0, and versionCode below falls
     * back to 1.
     */
    val versionName: String get() {
        try {
            return packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS).versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return "1.0.0"
    }

    val versionCode: Int get() {
        try {
            return packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * 逻辑: 1）优先SDCard(/Android/data/包名/cache) 2）其次外部存储根目录下的包名目录 3）都不可用时以内部缓存(/data/data/包名/cache)
     */
    val cacheDirectory: File get() {
        // Reads app, so onCreate must have run. The package-named folder on external storage is
        // created on every read, even when the external cache is usable.
        var appCacheDir: File? = app.externalCacheDir
        var extAppCacheDir: File? = File(Environment.getExternalStorageDirectory(), packageName).apply { mkdirs() }
        // An unusable app external cache falls back to a folder named after the package on the
        // external storage root, then to the internal cache.
        if (appCacheDir == null ||
                !appCacheDir.exists() ||
                !appCacheDir.isDirectory || !appCacheDir.canWrite()) {
            if (extAppCacheDir == null || !extAppCacheDir.exists() || !extAppCacheDir.isDirectory
                    || !extAppCacheDir.canWrite()) {
                appCacheDir = app.cacheDir
            } else appCacheDir = extAppCacheDir
        }
        return appCacheDir!!
    }

    /**
     * 清除缓存目录下的文件
     */
    fun clearCache(showToast: Boolean = false) {
        // Deletes only the direct children of the directory. A subdirectory that still holds files
        // stays, because File.delete does not remove non-empty directories.
        cacheDirectory.listFiles().forEach {
            if (it != null && it.exists()) it.delete()
        }
        if (showToast) showToast(getString(R.string.setting_str_clear_cache_finish))
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        gson = GsonBuilder().create()
        Thread.setDefaultUncaughtExceptionHandler(UnCatchExceptionHandler.instance)
        netStatus = NetworkUtil.instance.getNetWorkState(this)
        Bugly.setIsDevelopmentDevice(this, AppLogger.isDebug)//"您可选择上传测试设备的信息,
        // 以便后续(开发者总览及问题查询)能够获得更好的用户侧分析,默认情况下异常跟踪会根据 BuildConfig.DEBUG 变量自动检测测试设备"
        Bugly.init(this, BaseConfig.BUGLY_APPID, true)
        //设置虚拟机违规策略
        val vmpb = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(vmpb.build())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            vmpb.detectFileUriExposure()
        if (AppLogger.isDebug) {
            ARouter.openDebug()//仅调试时调用
        }
        ARouter.init(this)
        clearTempFiles()
        SophixManager.getInstance().queryAndLoadNewPatch()
    }

    /**
     * Runs at every start and removes only the direct entries of the picture cache directory. It
     * first checks that the directory exists and can be listed.
     */
    private fun clearTempFiles() {
        val tempFile = File(MyDefineConstants.PIC_CACHE_DIR)
        if (tempFile.exists() && tempFile.isDirectory && tempFile.listFiles() != null) {
            tempFile.listFiles().forEach {
                it.delete()
            }
        }
    }

    //添加网络观察者
    override fun addNetObserer(observer: NetConnectionObserver) {
        // The contains check keeps each observer registered once, so each one is notified once per
        // change.
        if (!netObservers.contains(observer)) {
            netObservers.add(observer)
        }

    }

    //移除网络观察者
    override fun removeNetObserver(observer: NetConnectionObserver) {
        if (netObservers.contains(observer)) {
            netObservers.remove(observer)
        }

    }

    //通知网络观察者
    override fun notifyNetObserver(netStatus: Int) {
        // The stored status is updated before the loop. The list is iterated directly, so an
        // observer must not add or remove observers inside updateNetStatus.
        if (this.netStatus == netStatus) return
        this.netStatus = netStatus
        for (observer in netObservers) {
            observer.updateNetStatus(netStatus)
        }
    }

    /**
     * Toast.LENGTH_LONG时长3.5秒;Toast.LENGTH_SHORT时长2秒
     */
    fun showToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_LONG).show()
    }

    @SuppressLint("WrongConstant")
    fun exitToLogin(cxt: Context=this) {
        // Both the memory copy and the stored JSON must be removed; otherwise the userInfo getter
        // would reload the user from preferences.
        userInfo = null//清内存
        PrefsUtil.remove(this, "userInfo")//清磁盘
        val postCard = ARouter.getInstance().build("/app/login")
        // NEW_TASK is required because the default context is the application rather than an
        // Activity.
        postCard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)//清空任务栈后打开登录页
        postCard.navigation(cxt, NavigationUtil.FinishOnArrivalCallback(cxt, true))
        AppLogger.error("退出登录", "activity数目=" + ActivityStack.instance.activities.size)
    }

    fun exitApp() {
        // Finishes the activities tracked by ActivityStack, then ends the process with status 0.
        ActivityStack.instance.finishAll()
        System.exit(0)
    }

}
