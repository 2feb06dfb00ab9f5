/*
 * Declares the backend's endpoints for Retrofit as suspending GETs whose arguments become query
 * parameters. All but download return the BaseResponse envelope, which Gson types as the bean
 * classes for categories, article lists and article details and leaves untyped otherwise; download
 * returns the raw ResponseBody.
 */
package m3

import com.ly.wkzthkx.bean.*
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET("sendCode") suspend fun sendCode(@Query("phone") phone: String): BaseResponse<Any?>
    @GET("login") suspend fun login(@Query("phone") phone: String, @Query("code") code: String): BaseResponse<Any?>
    @GET("temp") suspend fun temp(): BaseResponse<Any?>
    @GET("device") suspend fun device(): BaseResponse<Any?>
    @GET("signOut") suspend fun signOut(): BaseResponse<Any?>
    @GET("sysConfig") suspend fun sysConfig(): BaseResponse<Any?>
    @GET("fetch") suspend fun fetch(
        @Query("phone") phone: String?, @Query("name") name: String?, @Query("cid") cid: String?,
        @Query("bid") bid: String?, @Query("province") province: String?, @Query("city") city: String?,
        @Query("type") type: String?
    ): BaseResponse<Any?>
    @GET("getUserInfo") suspend fun getUserInfo(): BaseResponse<Any?>
    @GET("getCategories") suspend fun getCategories(): BaseResponse<CategoriesListBean>
    @GET("sendZip") suspend fun sendZip(@Query("id") id: String, @Query("type") type: String): BaseResponse<Any?>
    @GET("getArticle") suspend fun getArticle(@Query("cateId") cateId: Int, @Query("type") type: Int): BaseResponse<ArticleListBean>
    @GET("getArticleInfo") suspend fun getArticleInfo(@Query("id") id: String, @Query("type") type: String): BaseResponse<ArticleInfoBean>
    @GET("bindEmail") suspend fun bindEmail(@Query("email") email: String): BaseResponse<Any?>
    @GET("download") suspend fun download(@Query("type") type: Int, @Query("cateId") cateId: Int): ResponseBody
}
