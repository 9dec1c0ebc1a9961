package dev.belnetor.popixiv.api

import java.io.Serializable
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * SauceNAO's search by image url; its host is the setting saucenao.url.
 */
interface SauceNaoApi {
    /**
     * output_type=2 is fixed in the path, so each search adds only url and api_key as query
     * parameters.
     */
    @GET("search.php?output_type=2")
    suspend fun search(@Query("url") url: String, @Query("api_key") key: String): SearchResponse

    companion object {
        /**
         * Unlike PixivApi, this client has no interceptor, so its requests carry no Authorization
         * or Referer header.
         */
        val instance: SauceNaoApi by lazy {
            Retrofit.Builder()
                .baseUrl(System.getProperty("saucenao.url", "https://saucenao.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SauceNaoApi::class.java)
        }
    }
}

// Serializable, so that it can be kept in a saved instance state.
data class SearchResponse(val results: List<Result>?) : Serializable {
    data class Result(val header: Header) : Serializable

    data class Header(val thumbnail: String) : Serializable
}
