/*
 * Builds the Retrofit service, which speaks JSON through Gson and returns RxJava 2 Observables,
 * against a base URL read once from a system property.
 */
package com.jwenfeng.reader.http

import com.jwenfeng.xreader.net.ApiService
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * The server's base URL. The system property xreader.api.base points it elsewhere, such as at
     * the stand-in server on this machine. The activities load images from it too.
     */
    val baseUrl: String = System.getProperty("xreader.api.base", "http://poetry.example:10321/")

    fun createApiService(): ApiService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)

    /**
     * The single shared service is created the first time this holder is accessed. baseUrl is read
     * when RetrofitClient itself initialises, so xreader.api.base must be set before either is
     * first used.
     */
    object HttpManagerHolder {
        val apiService: ApiService = createApiService()
    }
}
