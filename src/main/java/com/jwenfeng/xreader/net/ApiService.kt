/*
 * The Retrofit interface for the poetry server. Each method returns an Observable that sends its
 * request when subscribed, and Gson parses the reply into Result or ResultPage.
 */
package com.jwenfeng.xreader.net

import com.jwenfeng.xreader.bean.Poetry
import com.jwenfeng.xreader.bean.Result
import com.jwenfeng.xreader.bean.ResultPage
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    /** Today's poem. */
    @get:GET("poetry/recommend")
    val recommend: Observable<Result<Poetry>>

    /** The poem of the day that holds the given time in milliseconds. */
    @GET("poetry/recommend/day")
    fun getRecommendForDay(@Query("day") day: Long): Observable<Result<Poetry>>

    /**
     * Fetches one poem by its id; the reply's data is that poem.
     */
    @GET("poetry/info")
    fun getPoetryById(@Query("id") id: Int): Observable<Result<Poetry>>

    /** Poems whose name, content, author or tags hold the keywords; page counts from 1. */
    @GET("poetry/search")
    fun searchPoetryForPage(@Query("keywords") keywords: String, @Query("page") page: Int,
                            @Query("size") size: Int): Observable<ResultPage<Poetry>>

    /**
     * Posts name and content as form fields in the request body rather than in the query string.
     */
    @FormUrlEncoded
    @POST("advice/add")
    fun addAdvice(@Field("name") name: String, @Field("content") content: String): Observable<Result<Any>>
}
