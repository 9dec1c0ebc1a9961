/*
 * Retrofit interface for the Pixiv app API, built once on first use. Its OkHttp client replaces
 * each request's headers with the bearer access token and Referer from getHeaders. The follow
 * calls return a Call for the caller to run, while the others suspend. signIn posts the refresh
 * token to a separate auth url, which @Url puts in place of the base url.
 */
package dev.belnetor.popixiv.api

import dev.belnetor.popixiv.util.Prefs
import okhttp3.Headers
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The Pixiv app API. Its host and the sign-in endpoint are settings (system properties
 * pixiv.api.url and pixiv.auth.url) that default to Pixiv's own.
 */
interface PixivApi {
    @GET("v1/user/detail")
    fun getUserDetail(@Query("user_id") id: Long): Call<UserDetail>

    @FormUrlEncoded
    @POST("v1/user/follow/add")
    fun followUser(@Field("user_id") id: Long, @Field("restrict") restrict: String = "public"): Call<Unit>

    @FormUrlEncoded
    @POST("v1/user/follow/delete")
    fun unfollowUser(@Field("user_id") id: Long): Call<Unit>

    @FormUrlEncoded
    @POST("v2/illust/bookmark/add")
    suspend fun addBookmark(@Field("illust_id") id: Long, @Field("restrict") restrict: String = "public")

    @FormUrlEncoded
    @POST("v1/illust/bookmark/delete")
    suspend fun deleteBookmark(@Field("illust_id") id: Long)

    /**
     * offset is the value MainActivity's fetchers take from the previous page's next_url.
     */
    @GET("v1/user/illusts")
    suspend fun getUserIllusts(@Query("user_id") id: Long, @Query("offset") offset: Int): IllustList

    @GET("v1/user/bookmarks/illust")
    suspend fun getUserBookmarks(
        @Query("user_id") id: Long, @Query("restrict") restrict: String,
        @Query("max_bookmark_id") maxId: Long?,
    ): IllustList

    // Exchanges a refresh token for an access token and the signed-in user.
    @FormUrlEncoded
    @POST
    suspend fun auth(
        @Url url: String, @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String = "refresh_token",
    ): Auth

    companion object {
        /**
         * Also the default base url, and the Referer sent to both the API and the image host.
         */
        const val REFERER = "https://app-api.pixiv.net/"

        /**
         * lazy reads the system property only once, so setting pixiv.api.url after the first use
         * has no effect.
         */
        val instance: PixivApi by lazy {
            Retrofit.Builder()
                .baseUrl(System.getProperty("pixiv.api.url", REFERER))
                .client(OkHttpClient.Builder()
                    .addInterceptor { it.proceed(it.request().newBuilder().headers(getHeaders()).build()) }
                    .build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PixivApi::class.java)
        }

        /**
         * The auth url is read from its system property on each call, unlike the base url.
         */
        suspend fun signIn(refreshToken: String) = instance.auth(
            System.getProperty("pixiv.auth.url", "https://oauth.secure.pixiv.net/auth/token"),
            refreshToken,
        )

        // The stored access token, and the Referer that Pixiv's image host asks for.
        fun getHeaders() = Headers.headersOf(
            "Authorization", "Bearer ${Prefs.PIXIV_ACCESS_TOKEN.get()}",
            "Referer", REFERER,
        )
    }
}
