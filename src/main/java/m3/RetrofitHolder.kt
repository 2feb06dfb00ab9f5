package m3

import m5.v0_2
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHolder {
    val retrofit = lazy {
        v0_2(Retrofit.Builder().baseUrl(System.getProperty("api.url", "http://localhost:8080/"))
            .addConverterFactory(GsonConverterFactory.create()).build(), true)
    }
}
