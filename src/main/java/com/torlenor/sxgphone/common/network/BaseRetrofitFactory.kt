/*
 * Builds one Retrofit on BaseConfig.HOST with BaseApplication's Gson and RxJava2 call adapters. It
 * runs over a shared OkHttp client that adds request headers and then rewrites each URL through
 * redirect. retrofit and commonService are created lazily on first use, and instance provides one
 * shared factory.
 */
package com.torlenor.sxgphone.common.network

import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.BaseConfig
import com.torlenor.sxgphone.common.network.request.BaseRequest
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class BaseRetrofitFactory {
    /**
     * The JVM getter is renamed so it does not clash with the explicit getRetrofit.
     */
    @get:JvmName("retrofitInstance")
    val retrofit: Retrofit by lazy {
        Retrofit.Builder().baseUrl(BaseConfig.HOST).client(client)
                .addConverterFactory(GsonConverterFactory.create(BaseApplication.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }
    val commonService: CommonService by lazy { retrofit.create(CommonService::class.java) }

    fun getRetrofit(): Retrofit = retrofit

    companion object {
        // The sxg.server setting (e.g. "http://127.0.0.1:8899/") points every request at a local server, keeping path and query.
        private val server: HttpUrl? = System.getProperty("sxg.server")?.let { HttpUrl.parse(it) }
        /**
         * The header interceptor runs before the redirect one, so headers are added while the
         * request still has its original URL.
         */
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder().addInterceptor(BaseRequest.ReqHead())
                    .addInterceptor(Interceptor { it.proceed(it.request().newBuilder().url(redirect(it.request().url())).build()) })
                    .build()
        }
        val instance: BaseRetrofitFactory by lazy { BaseRetrofitFactory() }

        /**
         * The server's scheme, host and port replace the URL's own; with no server, the URL is
         * returned unchanged.
         */
        fun redirect(url: HttpUrl): HttpUrl =
                server?.let { url.newBuilder().scheme(it.scheme()).host(it.host()).port(it.port()).build() } ?: url
    }
}
