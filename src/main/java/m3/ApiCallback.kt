/*
 * Result sink for view-model calls: payload on success, exception otherwise.
 */
package m3

interface ApiCallback {
    fun onSuccess(data: Any?)
    fun onError(e: Exception)
}
