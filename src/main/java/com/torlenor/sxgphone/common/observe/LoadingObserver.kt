/*
 * Base RxJava observer that shows a loading dialog while a request is in flight and passes each
 * item to onResult. onSubscribe stores the Disposable and shows the dialog. onComplete and onError
 * cancel it, and onError also calls onFailed before printing the stack trace. The constructor
 * registers the observer with a BaseActivity host, so the activity holds a reference to it.
 */
package com.torlenor.sxgphone.common.observe

import android.app.Activity
import android.content.Context
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.LoadingDialog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * rx订阅时显示dialog
 *
 * @param T 网络请求结果类
 */
abstract class LoadingObserver<T> : Observer<T> {
    protected lateinit var context: Context
    private var loadingDialog: LoadingDialog? = null
    private var showLoading = true
    /**
     * Set in onSubscribe so that holders can dispose the subscription. It stays null until then.
     */
    var disposable: Disposable? = null

    constructor(context: Context) : this(context, true)
    constructor(mContext: Context, showLoading: Boolean) {
        context = mContext
        this.showLoading = showLoading
        if (context is BaseActivity) {
            (context as BaseActivity).addObserver(this)//activity持有Observer的引用
        }
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
        showLoadingIfNeeded()
    }

    override fun onNext(result: T) {
        onResult(result)
    }

    override fun onError(e: Throwable) {
        dismissLoading()
        onFailed()
        e.printStackTrace()
    }

    override fun onComplete() {
        dismissLoading()
    }

    open fun onFailed() {}
    abstract fun onResult(result: T?)
    /**
     * The dialog only appears when showLoading is true and the context is an Activity that is not
     * finishing. Other contexts never show it.
     */
    private fun showLoadingIfNeeded() {
        if (context is Activity) {
            if (showLoading && !(context as Activity).isFinishing) {
                showDialog(context)
            }
        }
    }

    protected fun dismissLoading() {
        cancelDialog()
    }

    private fun cancelDialog() {
        if (loadingDialog != null) {
            loadingDialog!!.cancel()
        }
    }

    private fun showDialog(ctx: Context?) {
        if (ctx == null) {
            return
        }
        // The dialog is created once and reused on later shows, and isShowing prevents a second
        // show.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(ctx)
            loadingDialog!!.setLoadingMessage("loading")
        }
        if (!loadingDialog!!.isShowing) {
            loadingDialog!!.show()
        }
    }

}
