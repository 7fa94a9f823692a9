/*
 * Home screen at the "/app/main" route: it inflates the main layout, lets MainPresenter decide
 * which entry buttons appear, and routes button clicks either to presenter calls or to ARouter
 * navigations. On every resume it asks the presenter for user info and notices, and showNotice
 * shows the first notice title. showNotice also starts an Rx interval that cycles through the
 * titles on the main thread. Tapping the text opens a lazily built dialog with the current
 * notice's detail. noticeIndex is the cursor that both the timer tick and the tap handler read,
 * and onPause disposes the timer so rotation only runs between resume and pause.
 */
package com.torlenor.sxgphone.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.R
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.CommonDialog
import com.torlenor.sxgphone.common.ui.widget.OptionPicker
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.mvp.MainPresenter
import com.torlenor.sxgphone.mvp.MainView
import com.torlenor.sxgphone.pojo.NoticeInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.common_activity_main.*

import java.util.concurrent.TimeUnit

@Route(path = "/app/main")
class MainActivity : BaseActivity(), MainView {
    /**
     * Assigned in initViews; being lateinit, any use before that throws.
     */
    private lateinit var presenter: MainPresenter
    /**
     * Handle of the running rotation timer; null when none has been started or after onPause
     * cleared it.
     */
    private var noticeTimer: Disposable? = null
    /**
     * Position in the current notice list, advanced by the timer and read by the tap handler.
     */
    private var noticeIndex = 0
    /**
     * Used as both initial delay and period, so the first switch comes 5 s after the list is
     * shown, then every 5 s.
     */
    private var noticeIntervalSeconds = 5L
    /** 显示通知的dialog */
    private val noticeDlg: CommonDialog by lazy {
        // Built only on the first notice tap, then reused; each tap only replaces the message.
        val dialog = CommonDialog(this)
        dialog.setDialogTitle(getString(R.string.main_str_active_detail))
                .setPositiveButton(getString(R.string.isee), MainActivityNoticeCancelListener(dialog))
        dialog
    }
    /** OptionPicker的选项被选中的事件监听者 */
    private val optionPickListener: OptionPicker.OnOptionPickListener = MainActivityOptionPickListener()

    override fun createContentView(viewGroup: ViewGroup): View {
        return LayoutInflater.from(this).inflate(R.layout.common_activity_main, viewGroup)
    }

    override fun initTitleBar() {
        // The back arrow is hidden here; the back key goes through onBackPressed instead.
        titleBar.setTitle(R.string.sxg_app_name).backImg.visibility = View.GONE
    }

    override fun initViews() {
        presenter = MainPresenter(this, this)

        presenter.showInitialView()
    }

    fun onClick(v: View) {
        // Ids not listed do nothing. The store and setting routes pass false for finishOnArrival,
        // so this screen stays under them.
        when (v.id) {
            R.id.main_create_order -> //点击了创建订单按钮
                presenter.verifyCreateOrder()
            R.id.main_score -> //点击查询积分的按钮
                presenter.openRoutePage()
            R.id.main_order_list -> //点击查询我的订单
                presenter.openOrderList()
            R.id.main_store_manager ->
                ARouter.getInstance().build("/store/storelist")
                .navigation(this, MainActivityStoreNavCallback(this, false))
            R.id.main_setting ->
                ARouter.getInstance().build("/app/setting")
                .navigation(this, MainActivitySettingNavCallback(this, false))
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetched on every resume rather than once, so changes made on other screens show on
        // return.
        presenter.fetchUserInfo()

        // 获取滚动通知,并启动定时滚动
        notice_tv.visibility = View.GONE
        // Rewound before fetching so the next showNotice starts from the first notice.
        noticeIndex = 0
        presenter.fetchNotices()
    }

    /**
     * 显示通知
     *
     * @param notices 通知列表
     */
    override fun showNotice(notices: List<NoticeInfo>?) {
        // Null and empty lists both hide the bar, and no timer is started.
        if (notices == null || notices.isEmpty()) {
            notice_tv.visibility = View.GONE
        } else {
            notice_tv.visibility = View.VISIBLE
            // 先显示第一条
            notice_tv.text = notices[noticeIndex].title
            // 设置点击事件,点击后显示详情
            notice_tv.setOnClick({
                // noticeIndex is read at tap time, so the dialog shows the detail of the title
                // currently on screen.
                noticeDlg.setMessage(notices[noticeIndex].detail).show()
            })

            // 启动定时任务,每隔一段时间显示下一条通知
            noticeTimer = Observable.interval(noticeIntervalSeconds, noticeIntervalSeconds, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { l ->
                        noticeIndex++
                        if (noticeIndex >= notices.size) {
                            // Wraps around: with 3 notices the index runs 0, 1, 2, 0, …; with one
                            // notice it stays 0.
                            noticeIndex = 0
                        }
                        // l is the tick count starting at 0, so with a 5 s period tick l fires
                        // about 5 × (l + 1) seconds after start.
                        AppLogger.error("通知", "第 $l 秒，切换到显示第${noticeIndex}条通知：${notices[noticeIndex].title}")
                        // observeOn moved delivery to the main thread, so setting the view text
                        // here is allowed.
                        notice_tv.text = notices[noticeIndex].title
                    }
        }
    }

    override fun onPause() {
        // The checks skip disposal when no timer was started, e.g. an empty list or a pause before
        // notices arrived.
        if (noticeTimer != null && !noticeTimer!!.isDisposed) {
            noticeTimer!!.dispose()
            AppLogger.error("通知", "取消定时轮播通知的任务")
        }
        noticeTimer = null
        super.onPause()
    }

    override fun onBackPressed() {
        // super is not called, so back never closes the screen directly; the exit dialog decides.
        basePresenter.showExitDialog()
    }

    override fun initView(showCreateOrder: Boolean, isStoreManager: Boolean) {
        main_create_order.visibility = if (showCreateOrder) View.VISIBLE else View.GONE
        // INVISIBLE keeps the button's layout space, unlike create-order's GONE, and disabling it
        // blocks clicks while hidden.
        main_store_manager.visibility = if (isStoreManager) View.VISIBLE else View.INVISIBLE
        main_store_manager.isEnabled = isStoreManager
    }

    override fun checkCreateOrderResult(canCreate: Boolean) {
        // When false nothing happens here; finishOnArrival false keeps this screen under the order
        // preview.
        if (canCreate) {
            ARouter.getInstance().build("/order/planPreview")
                    .navigation(this, MainActivityFinishCallback(this, false))
        }
    }

}
