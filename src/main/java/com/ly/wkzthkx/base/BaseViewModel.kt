/*
 * A view model that sends requests through an API proxy it builds by reflection, and hands each
 * result either to a caller's ApiCallback or to one of three LiveData holders. Each request method
 * wraps its call in repository.unwrap and passes it to safeLaunchFlow, which runs it in
 * viewModelScope and sends any Exception to the error handler. The proxy is built and checked
 * once, when the view model is constructed. The class also streams a download body into a new
 * entry in the shared Downloads collection and reports percent progress.
 */
package com.ly.wkzthkx.base

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ly.wkzthkx.bean.ArticleBean
import com.ly.wkzthkx.bean.ArticleInfoBean
import com.ly.wkzthkx.bean.CategoriesListBean
import com.ly.wkzthkx.ui.activity.LoginActivity
import com.mzsyiz.toollib.CoreUtils
import com.mzsyiz.toollib.CoreViewModel
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.util.ArrayDeque
import java.util.Collections
import kotlinx.coroutines.launch
import m3.ApiCallback
import m3.ApiService
import m3.Repository
import m3.RetrofitHolder
import m5.Platform
import m5.ServiceHandler

/**
 * Property initializers run in declaration order, but apiService is only read inside launched
 * lambdas, so its later position does not matter.
 */
class BaseViewModel : CoreViewModel() {

    private val repository = Repository()
    private val articleListBean = MutableLiveData<List<ArticleBean>>()
    private val cSBean = MutableLiveData<CategoriesListBean>()
    private val articleInfoBean = MutableLiveData<ArticleInfoBean>()

    internal fun redirectToLogin() {
        // CoreUtils.context must be the BaseApplication instance, or the cast throws. When
        // currentActivity is null, nothing happens.
        val activity = (CoreUtils.context as BaseApplication).currentActivity
        activity?.let {
            it.startActivity(Intent(it, LoginActivity::class.java))
            // Finishing the current activity keeps Back from returning to it after LoginActivity
            // opens.
            it.finish()
        }
    }

    /**
     * 统一安全协程执行方法
     */
    private fun <T> safeLaunchFlow(
        block: suspend () -> T,
        onSuccess: (T) -> Unit,
        onError: ((Exception) -> Unit)? = null
    ) {
        // The coroutine is cancelled when the view model is cleared, and handlers run on
        // viewModelScope's main dispatcher, so LiveData.value may be set directly.
        viewModelScope.launch {
            try {
                // An exception thrown by onSuccess is also caught and sent to onError, just like a
                // request failure.
                onSuccess(block())
            } catch (e: Exception) {
                // CancellationException is an Exception, so cancellation also reaches onError.
                // With a null onError, the exception is dropped.
                onError?.invoke(e)
            }
        }
    }

    fun sendCode(phone: String, call: ApiCallback) {
        safeLaunchFlow(
            block = { repository.unwrap { apiService.sendCode(phone) } },
            onSuccess = { call.onSuccess(it) },
            onError = { call.onError(it) }
        )
    }

    fun login(phone: String, code: String, call: ApiCallback) {
        safeLaunchFlow(
            block = { repository.unwrap { apiService.login(phone,code) } },
            onSuccess = { call.onSuccess(it) },
            onError = { call.onError(it) }
        )
    }

    fun temp(call: ApiCallback) {
        safeLaunchFlow(
            block = { repository.unwrap { apiService.temp() } },
            onSuccess = { call.onSuccess(it) },
            onError = { call.onError(it) }
        )
    }

    fun device(call: ApiCallback) {
        safeLaunchFlow(
            block = { repository.unwrap { apiService.device() } },
            onSuccess = { call.onSuccess(it) },
            onError = { call.onError(it) }
        )
    }

    fun signOut(call: ApiCallback) {
        safeLaunchFlow(
            block = { repository.unwrap { apiService.signOut() } },
            onSuccess = { call.onSuccess(it) },
            onError = { call.onError(it) }
        )
    }

    fun sysConfig(call: ApiCallback) {
        safeLaunchFlow(
            block = { repository.unwrap { apiService.sysConfig() } },
            onSuccess = { call.onSuccess(it) },
            onError = { call.onError(it) }
        )
    }

    /**
     * The nullable filters are passed to apiService.fetch unchanged, null included.
     */
    fun fetch(phone:String?,name:String?,cid:String?,bid:String?,province:String?,city:String?,type: String?,call: ApiCallback) {
        safeLaunchFlow(
            block = { repository.unwrap { apiService.fetch(phone,name,cid,bid,province,city,type) } },
            onSuccess = { call.onSuccess(it) },
            onError = { call.onError(it) }
        )
    }

    /**
     * The result and any error are both discarded, so only the request's side effects matter.
     */
    fun getUserInfo() {
        safeLaunchFlow(
            block = { repository.unwrap { apiService.getUserInfo() } },
            onSuccess = { },
            onError = { }
        )
    }

    fun getCategories() {
        safeLaunchFlow(
            block = { repository.unwrap { apiService.getCategories() } },
            onSuccess = { result -> getCSBean().value = result },
            onError = { }
        )
    }

    fun sendZip(id: String,type: String,call: ApiCallback) {
        safeLaunchFlow(
            block = { repository.unwrap { apiService.sendZip(id,type) } },
            onSuccess = { call.onSuccess(it) },
            onError = { call.onError(it) }
        )
    }

    /**
     * Only result.list is kept; the other fields of the response are dropped.
     */
    fun getArticle(cateId: Int,type: Int) {
        safeLaunchFlow(
            block = { repository.unwrap { apiService.getArticle(cateId,type) } },
            onSuccess = { result -> getArticleListBean().value = result.list },
            onError = { }
        )
    }

    fun getArticleInfo(id: String,type:String) {
        safeLaunchFlow(
            block = { repository.unwrap { apiService.getArticleInfo(id,type) } },
            onSuccess = { result -> getArticleInfoBean().value = result },
            onError = { }
        )
    }

    fun bindEmail(email: String,call: ApiCallback) {
        safeLaunchFlow(
            block = { repository.unwrap { apiService.bindEmail(email) } },
            onSuccess = { call.onSuccess(it) },
            onError = { call.onError(it) }
        )
    }


    /**
     * These getters return the mutable holders themselves, so any holder of the view model can
     * also write to them.
     */
    fun getArticleListBean(): MutableLiveData<List<ArticleBean>> {
        return articleListBean
    }

    fun getCSBean(): MutableLiveData<CategoriesListBean> {
        return cSBean
    }

    fun getArticleInfoBean(): MutableLiveData<ArticleInfoBean> {
        return articleInfoBean
    }

    // Builds the API proxy after checking the service interface, loading its methods eagerly when enabled
    internal val apiService: ApiService = run {
        val retrofit = RetrofitHolder.retrofit.value
        val service = ApiService::class.java
        // A class that is not an interface fails here with IllegalArgumentException while the view
        // model is being constructed.
        require(service.isInterface) { "API declarations must be interfaces." }
        // This breadth-first walk visits the service and every interface it extends, rejecting any
        // with type parameters. If ApiService extended a generic Base<T>, the message would read
        // "Type parameters are unsupported on Base which is an interface of ApiService", using the
        // full class names.
        val deque = ArrayDeque<Class<*>>(1)
        deque.add(service)
        while (deque.isNotEmpty()) {
            val candidate = deque.removeFirst()
            if (candidate.typeParameters.isNotEmpty()) {
                val message = StringBuilder("Type parameters are unsupported on ")
                message.append(candidate.name)
                if (candidate != service) {
                    message.append(" which is an interface of ")
                    message.append(service.name)
                }
                throw IllegalArgumentException(message.toString())
            }
            Collections.addAll(deque, *candidate.interfaces)
        }
        // When validateEagerly is set, each eligible declared method is loaded now, so a bad
        // declaration fails at construction instead of on its first call.
        if (retrofit.validateEagerly) {
            val platform = Platform.current
            for (method in service.declaredMethods) {
                // Default methods are skipped when platform.hasDefaultMethods is set, and static methods are
                // always skipped.
                if (!(platform.hasDefaultMethods && method.isDefault) && !Modifier.isStatic(method.modifiers)) {
                    retrofit.loadServiceMethod(method)
                }
            }
        }
        // Every call on the returned proxy is routed to ServiceHandler, which is given the same
        // retrofit instance.
        Proxy.newProxyInstance(service.classLoader, arrayOf(service), ServiceHandler(retrofit)) as ApiService
    }

    fun getDownloadTxt(cateId: Int, type: Int, title: String, onProgress: (Int) -> Unit) {
        viewModelScope.launch {
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            var fileUri: Uri? = null
            try {
                val responseBody = apiService.download(type,cateId)
                // The length is -1 when unknown, and then no progress is reported.
                val totalBytes = responseBody.contentLength()
                inputStream = responseBody.source().inputStream()
                val contentValues = ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, "$title.txt")
                    put(MediaStore.Downloads.MIME_TYPE, "text/plain")
                    // MediaStore.Downloads and RELATIVE_PATH need API 29 or later. The entry is
                    // placed under the Downloads folder.
                    put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                fileUri = CoreUtils.context.contentResolver.insert(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    contentValues
                )
                // insert can return null. In that case nothing is written and nothing is logged.
                fileUri?.let { uri ->
                    outputStream = CoreUtils.context.contentResolver.openOutputStream(uri)
                    val buffer = ByteArray(4096)
                    var bytesRead: Int
                    var totalRead = 0
                    // read returns -1 at end of stream, which ends the loop. Otherwise bytesRead
                    // holds the size of this chunk.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream?.write(buffer, 0, bytesRead)
                        totalRead += bytesRead

                        if (totalBytes > 0) {
                            // The multiplication is done in Long before dividing. For example,
                            // 2048 bytes read of 8192 gives 204800 / 8192 = 25.
                            val progress = (totalRead * 100L / totalBytes).toInt()
                            onProgress(progress) // 更新进度
                        }
                    }
                    outputStream?.flush()

                    Log.d("FileDownload", "文件已下载并保存到 ${uri.path}")
                }
            } catch (e: Exception) {
                Log.e("FileDownload", "下载文件失败", e)
                // The partly written entry is deleted, so a failed download does not leave a
                // truncated file in Downloads.
                fileUri?.let { CoreUtils.context.contentResolver.delete(it, null, null) }
            } finally {
                // Both streams are closed on success and on failure. Either one may still be null
                // if the failure came early.
                outputStream?.close()
                inputStream?.close()
            }
        }
    }


}
