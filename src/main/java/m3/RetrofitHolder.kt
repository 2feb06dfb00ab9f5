/*
 * Lazily builds one Gson Retrofit whose base URL comes from the api.url system property, default
 * localhost:8080.
 */
package m3

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHolder {
    val retrofit = lazy {
        m5.Retrofit(Retrofit.Builder().baseUrl(System.getProperty("api.url", "http://localhost:8080/"))
            .addConverterFactory(GsonConverterFactory.create()).build(), true)
    }
}
