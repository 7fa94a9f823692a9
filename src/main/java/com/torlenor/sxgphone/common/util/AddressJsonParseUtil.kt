/*
 * Loads the province list from the city.json asset once and keeps it in
 * BaseApplication.instance.provinces, so later callers reuse it. loadAddressJson checks that
 * shared list. When it is empty, it runs CityJsonLoader on a computation thread and hands its true
 * or false result, on the main thread, to AddressJsonObserver, which passes it on to the caller's
 * AddressJsonCallBack.
 */
package com.torlenor.sxgphone.common.util

import android.annotation.SuppressLint
import android.content.Context
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.observe.LoadingObserver
import com.torlenor.sxgphone.common.ui.widget.MyAddressPicker
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

//解析地址json
object AddressJsonParseUtil {

    //加载地址json，并解析
    fun loadAddressJson(force: Boolean, ctx: Context, back: AddressJsonCallBack?) {
        // A filled list means a parse already finished, so no load runs and the callback gets true
        // at once on the calling thread.
        if (BaseApplication.instance.provinces.isNullOrEmpty()) {
            Observable.create(CityJsonLoader(ctx))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AddressJsonObserver(back, force, BaseApplication.instance, force))
        } else {
            back?.onResult(true)
            AppLogger.error("地址已解析完成（无需解析）", "省列表长度=${BaseApplication.instance.provinces.size}")
        }
    }

    interface AddressJsonCallBack {
        fun onResult(result: Boolean?)
    }

    @SuppressLint("CheckResult")
    private class CityJsonLoader(val context: Context) :
        ObservableOnSubscribe<Boolean> {

        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            try {
                val startTime = System.currentTimeMillis()
                val cityJson = AssetTextReader.readAssetAsText(context, "city.json")
                val provinces =
                    BaseApplication.gson.fromJson<Array<MyAddressPicker.Province>>(
                        cityJson,
                        Array<MyAddressPicker.Province>::class.java
                    )
                // Only the first parse to finish fills the shared list, so a second load started
                // before it ended adds no second copy.
                synchronized(BaseApplication.instance.provinces) {
                    if (BaseApplication.instance.provinces.isEmpty()) BaseApplication.instance.provinces.addAll(provinces.toList())
                }
                // Elapsed time is logged in whole seconds by integer division, so a 2500 ms parse
                // logs 2.
                AppLogger.error(
                    "解析地址完成",
                    "总耗时：${(System.currentTimeMillis() - startTime) / 1000}秒，省列表长度=${BaseApplication.instance.provinces?.size}"
                )
                emitter.onNext(true)
            } catch (e: Exception) {
                AppLogger.error("解析city.json出错", e.message ?: "文件格式错误")
                emitter.onNext(false)
            }
        }
    }

    class AddressJsonObserver(
        private val back: AddressJsonCallBack?, private val force: Boolean, context: Context,
        withLoading: Boolean
    ) :
        LoadingObserver<Boolean>(context, withLoading) {


        override fun onResult(t: Boolean?) {
            back?.onResult(t)
        }

    }

}
