package m3

import com.ly.wkzthkx.bean.BaseResponse

class c_2 {
    suspend fun <T> a(block: suspend () -> BaseResponse<T>): T = block().run {
        if (code != 200) throw Exception(msg)
        data
    }
}
