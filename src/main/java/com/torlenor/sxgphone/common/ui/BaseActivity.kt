/*
 * Base screen that subclasses build on. onCreate first restarts the app when no user is logged in,
 * then sets window flags, registers the screen with ActivityStack and the application's network
 * observers, and fills the shared layout through the createContentView, initTitle and initViews
 * hooks. ActivityPresenter is built in onCreate and receives network changes, the status bar
 * colour call and activity results. A global-layout listener added on each resume keeps the
 * navigation bar hidden. Dialogs, loading observers, the presenter's receiver and both
 * registrations are released in onDestroy before super.onDestroy.
 */
package com.torlenor.sxgphone.common.ui

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.R
import com.torlenor.sxgphone.common.mvp.base.ActivityPresenter
import com.torlenor.sxgphone.common.observe.LoadingObserver
import com.torlenor.sxgphone.common.observe.NetConnectionObserver
import com.torlenor.sxgphone.common.ui.widget.BaseToolBar
import com.torlenor.sxgphone.common.ui.widget.CommonDialog
import com.torlenor.sxgphone.common.util.ActivityStack
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.KeyboardUtils
import com.torlenor.sxgphone.common.util.RxPermissionUtil

/**
 * Implements NetConnectionObserver so BaseApplication can push network status changes, which
 * updateNetStatus hands to basePresenter.
 */
open class BaseActivity : AppCompatActivity(), NetConnectionObserver {
    /**
     * Set in onCreate only after createContentView returns, so a createContentView override that
     * reads it throws UninitializedPropertyAccessException.
     */
    lateinit var basePresenter: ActivityPresenter
    lateinit var rxPermissionUtil: RxPermissionUtil
    /**
     * Both dialogs are built on first show and then reused; onDestroy cancels whichever is still
     * showing.
     */
    private var loginDialog: CommonDialog? = null
    private var signDialog: CommonDialog? = null
    /**
     * Keyed by the activity itself, and addObserver and disposeObservers both use this as the key,
     * so the map holds at most one list.
     */
    private val observerMap: HashMap<BaseActivity, MutableList<LoadingObserver<*>?>> = HashMap()
    protected val aspectRatio: Float = 1.585f
    protected val mContext: BaseActivity by lazy { this@BaseActivity }

    /**
     * 是否保护屏幕
     */
    open fun shouldSecureScreen(): Boolean {
        return false
    }

    /**
     * ARouter自动注入标记
     */
    open fun shouldInjectRoutes(): Boolean {
        return false;
    }

    /**
     * The order matters: the login check, route injection and window features come before
     * setContentView, and the presenter and title and view hooks come after the content views
     * exist.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.error("BaseActivity：", "${javaClass.simpleName} onCreate")
        // Any screen other than the three named by class simple name needs a logged-in user;
        // without userInfo the app is restarted instead of showing this screen.
        if (!arrayOf(
                "StartActivity",
                "LoginActivity",
                "UserAgreenMentActivity"
            ).contains(this.javaClass.simpleName) && BaseApplication.app.userInfo == null
        ) {
            // The one-shot PendingIntent wraps the package's launch intent, so the alarm reopens
            // the app at its launcher screen.
            val appLaunch: PendingIntent =
                PendingIntent.getActivity(
                    applicationContext,
                    0,
                    baseContext.packageManager.getLaunchIntentForPackage(baseContext.packageName),
                    PendingIntent.FLAG_ONE_SHOT
                )
            val alarmM =
                getSystemService(ALARM_SERVICE) as AlarmManager
            // RTC fires at the given wall-clock time, here 50 ms ahead, which leaves time for the
            // kill below so the launch happens in a new process.
            alarmM.set(
                AlarmManager.RTC,
                System.currentTimeMillis() + 50,
                appLaunch
            )
            AppLogger.error(
                "BaseActivity",
                "杀死当前进程id=${Process.myPid()}"
            )
            // Nothing after this line runs for this screen; the restart depends wholly on the
            // alarm set above.
            Process.killProcess(Process.myPid())
        }

        if (shouldInjectRoutes()) {
            // Injection runs before initTitle and initViews so subclasses can read @Autowired
            // fields there.
            ARouter.getInstance().inject(this)
        }
        // requestWindowFeature must come before setContentView, or Android throws because the
        // feature is requested after content was added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (shouldSecureScreen()) {
            // FLAG_SECURE blocks screenshots of this window and keeps its content off non-secure
            // displays.
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        // Starting state only; the layout listener later switches the hidden state to
        // ALWAYS_HIDDEN.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Both registrations hold this instance until onDestroy removes them.
        ActivityStack.instance.addActivity(this)
        BaseApplication.app.addNetObserer(this)
        setFullScreenForTakePhoto()
        setContentView(R.layout.common_activity_base)
        val contentLayout: LinearLayout = findViewById(R.id.contentLayout)
        // The base layout supplies the toolbar and contentLayout; the subclass adds its own views
        // to contentLayout through this hook, and the return value is ignored.
        createContentView(contentLayout)
        basePresenter = ActivityPresenter(this)
        basePresenter.applyStatusBarColor(this, 0)
        rxPermissionUtil = RxPermissionUtil(this)
        // initTitle runs before initViews, and both run after the content views exist, so
        // overrides can find their views by id.
        initTitle()
        initViews()
    }

    protected override fun onResume() {
        val decorView = window.decorView
        // The one listener is removed before it is added, so each layout pass runs it once however
        // often the screen resumes.
        decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        decorView.viewTreeObserver
            .addOnGlobalLayoutListener(layoutListener)
        super.onResume()
    }

    /**
     * Runs on every global layout of the decor view, so the navigation bar is hidden again
     * whenever a layout pass happens while it is shown.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                hideNavigationBar()
                // Set only on a change: setting it requests another layout, which would call this listener again without end.
                val mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                if (window.attributes.softInputMode != mode) window.setSoftInputMode(mode)
            }

    val delay: Long = 3

    /**
     * Looked up on every access; the !! throws if the layout in use has no R.id.toolbar view.
     * titleBar and toolbar return this same view.
     */
    val toolBar: BaseToolBar
        get() = findViewById<BaseToolBar>(R.id.toolbar)!!
    val titleBar: BaseToolBar
        get() = toolBar
    val toolbar: BaseToolBar
        get() = toolBar

    /**
     * Matched on simple class name, so only a class named exactly TakePhotoActivity goes
     * fullscreen. API 12 to 18 also hide the navigation bar; API 19 and up hide it together with
     * the status bar in sticky immersive mode; API 11 and below keep only FLAG_FULLSCREEN.
     */
    private fun setFullScreenForTakePhoto() {
        if (this@BaseActivity.javaClass.simpleName == "TakePhotoActivity") {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                val view = window.decorView
                view.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //for new api versions.
                val decorView = window.decorView
                val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                decorView.systemUiVisibility = uiOptions

            }
        }
    }

    protected open fun createContentView(viewGroup: ViewGroup): View? {
        return null
    }

    /**
     * Acts only on API 19 and up and only when hasNavigationBar reports a bar; otherwise the decor
     * view's flags stay unchanged. The layout flags keep content size stable while the bar hides
     * and shows.
     */
    private fun hideNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasNavigationBar()) {
            val decorView: View = window.decorView
            val uiOptions: Int = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            decorView.systemUiVisibility = uiOptions
        }
    }

    /**
     * Starts from the framework's config_showNavigationBar resource, then lets the
     * qemu.hw.mainkeys system property override it: "1" gives false, "0" gives true, and any other
     * value keeps the resource result. SystemProperties is reached by reflection; if any step
     * throws, the value reached so far is returned, which is false when the resource lookup also
     * failed.
     */
    fun hasNavigationBar(): Boolean {
        var hasNavigationBar: Boolean = false
        val rs: Resources = resources
        try {
            val id: Int = rs.getIdentifier("config_showNavigationBar", "bool", "android")
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id)
            }
            val systemPropertiesClass: Class<*> = Class.forName("android.os.SystemProperties")
            val m = systemPropertiesClass.getMethod("get", String::class.java)
            val navBarOverride: String =
                m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String;
            if ("1" == navBarOverride) {
                hasNavigationBar = false;
            } else if ("0" == navBarOverride) {
                hasNavigationBar = true;
            }
        } catch (e: Exception) {
        }
        return hasNavigationBar
    }

    /**
     * With a non-null root, LayoutInflater attaches the inflated layout to viewGroup and returns
     * viewGroup, not the new layout's own root view.
     */
    protected fun inflateView(rootViewId: Int, viewGroup: ViewGroup): View {
        val layoutInflater = LayoutInflater.from(this)
        return layoutInflater.inflate(rootViewId, viewGroup)
    }

    /**
     * Calls the three title hooks in a fixed order; an override that skips super skips all of
     * them.
     */
    protected open fun initTitle() {
        setTitleBar()
        initTitleBar()
        initToolBar()
    }

    protected open fun setTitleBar() {}
    protected open fun initTitleBar() {}
    protected open fun initToolBar() {}

    /**
     * An override that does not call super also skips initData.
     */
    protected open fun initViews() {
        initData()
    }

    protected open fun initData() {}

    /**
     * Called for each network change that BaseApplication reports while this screen is registered.
     */
    override fun updateNetStatus(status: Int) {
        basePresenter.onNetworkChanged(status)
    }

    protected override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // The presenter sees the result before super passes it on to fragments.
        basePresenter.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An observer already in the list, compared by equals, is not added again, so each one is
     * disposed once.
     */
    fun addObserver(observer: LoadingObserver<*>) {
        val observerList = observerMap[this]
        if (null == observerList) {
            val observers: MutableList<LoadingObserver<*>?> = ArrayList()
            observers.add(observer)
            observerMap[this] = observers
        } else {
            if (!observerList.contains(observer)) {
                observerList.add(observer)
                observerMap[this] = observerList
            }
        }
    }

    /**
     * Disposes each disposable that is not yet disposed and skips null entries. It then empties
     * the list, so observers added later form a new set. It does nothing when no observer was
     * added.
     */
    fun disposeObservers() {
        val observerList = observerMap[this]
        if (null != observerList) {
            for (observer in observerList) {
                if (null != observer) {
                    if (null != observer.disposable && !observer.disposable!!.isDisposed) {
                        observer.disposable!!.dispose()
                    }
                }
            }
            observerList.clear()
        }
    }

    /**
     * Releases what this screen set up before super.onDestroy; the leak watcher is started only
     * after super, once the activity counts as destroyed.
     */
    protected override fun onDestroy() {
        AppLogger.error("BaseActivity", "${javaClass.simpleName} onDestroy")
        if (null != loginDialog) {
            val dialog: CommonDialog = loginDialog!!
            if (dialog.isShowing()) {
                dialog.cancel()
            }
        }
        if (null != signDialog) {
            val dialog: CommonDialog = signDialog!!
            if (dialog.isShowing()) {
                dialog.cancel()
            }
        }
        // Unregisters the receiver held by the presenter's permission helper, if there is one.
        val permissionHelper = basePresenter.getPermissionHelper()
        if (null != permissionHelper) {
            val receiver = permissionHelper.receiver
            if (null != receiver) {
                unregisterReceiver(receiver)
            }
        }
        disposeObservers()
        BaseApplication.app.removeNetObserver(this)
        ActivityStack.instance.removeActivity(this)
        super.onDestroy()
        val refWatcher = BaseApplication.getRefWatcher(this)
        if (refWatcher != null) {
            refWatcher.watch(this)
        }
    }

    /**
     * Hides the soft keyboard while this window still exists, then finishes.
     */
    override fun finish() {
        KeyboardUtils.hideKeyboard(this)
        super.finish()
    }

    /**
     * 显示重新登录界面
     */
    fun showLoginAgainDialog() {
        // Built once and reused; later calls only show it again when it is hidden.
        if (null == loginDialog) {
            loginDialog = CommonDialog(this)
            loginDialog!!.setMessage(BaseApplication.app.getString(R.string.login_again_notice))
            loginDialog!!.setPositiveButton(
                BaseApplication.app.getString(R.string.login_str_login),
                View.OnClickListener {
                    // The dialog is cancelled before exitToLogin, so it is closed when the app
                    // moves to login.
                    loginDialog!!.cancel()
                    BaseApplication.app.exitToLogin()
                })
        }
        if (!loginDialog!!.isShowing()) {
            loginDialog!!.show()
        }
    }

    /**
     * 显示没有签到
     */
    fun showNotSignDialog() {
        // Built once and reused, like the login dialog.
        if (null == signDialog) {
            signDialog = CommonDialog(this@BaseActivity)
            signDialog!!.setMessage(BaseApplication.app.getString(R.string.not_sign_notice))
            signDialog!!.setPositiveButton(
                BaseApplication.app.getString(R.string.sign_now),
                View.OnClickListener {
                    signDialog!!.cancel()
                    // 验证身份
                    ARouter.getInstance().build("/app/clerkidentitycheck").navigation(this@BaseActivity, object : NavCallback() {
                        override fun onFound(postcard: Postcard) {

                        }

                        override fun onLost(postcard: Postcard) {

                        }

                        override fun onArrival(postcard: Postcard) {
                            if (false) {
                                if (this@BaseActivity is Activity) {
                                    finish()
                                }
                            }
                        }
                    })
                })
            // The negative button only closes the dialog.
            signDialog!!.setNegativeButton(
                BaseApplication.app.getString(R.string.update_later),
                View.OnClickListener { signDialog!!.cancel() })
        }
        if (null != signDialog && !signDialog!!.isShowing()) {
            signDialog!!.show()
        }
    }

    /**
     * 清楚当前焦点的控件并隐藏软键盘
     */
    fun clearFocusAndHideKeyboard() {
        // Only an enabled EditText that holds focus is cleared; with any other focused view, or
        // none, nothing happens.
        var focus: View? = currentFocus
        if (null != focus && !(focus is EditText && focus.isEnabled())) {
            focus = null
        }
        if (focus != null) {
            focus.clearFocus()
            KeyboardUtils.hideKeyboard(focus)
        }
    }
}
