package m3

interface f_2 {
    fun onSuccess(data: Any?)
    fun onError(e: Exception)
}
