/*
 * Replaces Glide's loader for GlideUrl models with one that fetches through HttpUrlFetcher at the
 * redirected address. The original request's headers are carried over unchanged.
 */
package com.torlenor.sxgphone.common.network

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.data.HttpUrlFetcher
import com.bumptech.glide.load.model.GenericLoaderFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.stream.StreamModelLoader
import com.bumptech.glide.module.GlideModule
import okhttp3.HttpUrl
import java.io.InputStream

/** Glide's image URLs go where BaseRetrofitFactory.redirect sends every request (the sxg.server setting). */
class ServerGlideModule : GlideModule {
    /**
     * No options are changed, so Glide's defaults stay.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {}

    override fun registerComponents(context: Context, glide: Glide) {
        glide.register(GlideUrl::class.java, InputStream::class.java, object : ModelLoaderFactory<GlideUrl, InputStream> {
            // Width and height are ignored. A URL that OkHttp cannot parse is fetched as given.
            override fun build(context: Context, factories: GenericLoaderFactory) = StreamModelLoader<GlideUrl> { url, _, _ ->
                val to = HttpUrl.parse(url.toStringUrl())?.let { BaseRetrofitFactory.redirect(it).toString() } ?: url.toStringUrl()
                HttpUrlFetcher(GlideUrl(to, Headers { url.headers }))
            }

            // The factory holds nothing, so teardown has nothing to release.
            override fun teardown() {}
        })
    }
}
