/*
 * Shows images in ImageViews through Glide and downloads image files in the background, sending
 * the user's token as a header on remote requests. loadImage treats a string that is not an
 * existing local file as a server file name, builds the full address and the request, and loads it
 * into the view. downloadImage runs ImageFileLoader on an IO thread and hands the file to
 * DownLoadImgObserver on the main thread, which logs it and calls the listener.
 */
package com.torlenor.sxgphone.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.R
import com.torlenor.sxgphone.common.observe.LoadingObserver
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Glide处理
 */
object GlideUtil {

    /**
     * 加载Url图片
     * @param destView 要显示的imageView
     */
    @SuppressLint("CheckResult")
    fun loadImage(
        imageUrl: String?, destView: ImageView,
        skipMemoryCache: Boolean = !isEmptyOrExists(imageUrl),
        transformation: BitmapTransformation? = null,
        listener: RequestListener<Any, GlideDrawable>? = null,
        scaleType: ScaleType = ScaleType.CENTER_CROP
    ) {
        val context: Context = destView.context ?: BaseApplication.instance

        // A null or blank imageUrl leaves the view untouched and starts no request.
        if (!imageUrl.isNullOrBlank()) {
            if (destView.visibility == View.GONE) destView.visibility = View.VISIBLE
            // The string counts as remote only when it is not an existing file. For example,
            // "a/b.jpg" with no such file becomes the files endpoint plus "a/b.jpg" and gets the
            // default error image. An existing file path is loaded as given, with no error
            // drawable (-1). The skipMemoryCache default uses the same test, so remote images skip
            // both caches unless the caller says otherwise.
            val isUrl = !isEmptyOrExists(imageUrl)
            var path: String = imageUrl
            var errorId = -1
            if (isUrl) {
                path = "https://service.example/app/rest/files/$imageUrl"
                errorId = R.mipmap.icon_img_default
            }
            // userInfo must be set even for local paths, because the header is built before the
            // isUrl choice and !! throws on null.
            val url = GlideUrl(
                path,
                LazyHeaders.Builder().addHeader("token", BaseApplication.instance.userInfo!!.token).build()
            )
            val builder = Glide.with(context).load(if (isUrl) url else path)
                .skipMemoryCache(skipMemoryCache)
                .diskCacheStrategy(if (skipMemoryCache) DiskCacheStrategy.NONE else DiskCacheStrategy.ALL)
                .error(errorId)
                .placeholder(R.mipmap.icon_img_default)

            if (transformation != null) {
                builder.transform(transformation)
            }
            // Only FIT_CENTER fits the image inside the view; every other scale type, including
            // the default, crops.
            when (scaleType) {
                ScaleType.FIT_CENTER -> {
                    builder.fitCenter()
                }
                else -> builder.centerCrop()
            }
            if (listener != null)
                builder.listener(listener)
            builder.into(destView)
        }
    }

    /**
     * True for null or empty input and for a path naming an existing file.
     */
    fun isEmptyOrExists(imageUrl: String?) =
        imageUrl.isNullOrEmpty() || File(imageUrl).exists()

    interface DownLoadImgListener {
        fun handleResult(result: File?)
    }

    fun downloadImage(imgUrl: String, context: Context, listener: DownLoadImgListener?) {
        // A blank address starts no download and never calls the listener.
        if (imgUrl.isNotBlank()) {
            Observable.create(
                ImageFileLoader(
                    imgUrl,
                    context
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    DownLoadImgObserver(
                        listener,
                        context, context, false
                    )
                )
        }
    }

    class DownLoadImgObserver(
        private val listener: DownLoadImgListener?,
        context: Context, loadingContext: Context, withLoading: Boolean
    ) : LoadingObserver<File>(loadingContext, withLoading) {

        override fun onResult(t: File?) {
            // Size is logged in whole kilobytes, so 2047 bytes shows 1 and a null file shows 0.
            AppLogger.error(
                "downLoadImg下载的文件",
                "路径=${t?.path}，大小=${(t?.length() ?: 0L) / 1024}"
            )
            listener?.handleResult(t)
        }
    }

    private class ImageFileLoader(val imgUrl: String, private val context: Context) :
        ObservableOnSubscribe<File> {

        override fun subscribe(emitter: ObservableEmitter<File>) {
            val lazyHeaders = LazyHeaders.Builder()
                .addHeader("token", BaseApplication.instance.userInfo!!.token).build()
            // Appends r set to the current time, joined with & if a query is already present or
            // with ? if not. Each call therefore uses a new address and misses Glide's caches.
            val url = GlideUrl(
                "${if (imgUrl.contains("?")) "$imgUrl&r=${System.currentTimeMillis()}" else "$imgUrl?r=${System.currentTimeMillis()}"}",
                lazyHeaders
            )
            val future = Glide.with(context)
                .load(url)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            // get() blocks this IO thread until the file is on disk. An exception it throws leaves
            // subscribe, and Observable.create delivers it to the observer as an error.
            emitter.onNext(future.get())
            emitter.onComplete()

        }

    }

}
