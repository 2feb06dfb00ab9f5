/*
 * Returns a response's data, or throws msg when code isn't 200.
 */
package m3

import com.ly.wkzthkx.bean.BaseResponse

class Repository {
    suspend fun <T> unwrap(block: suspend () -> BaseResponse<T>): T = block().run {
        if (code != 200) throw Exception(msg)
        data
    }
}
