// Stand-in for the app's bundled Retrofit: holds the real Retrofit.
package m5

import java.lang.reflect.Method

class Retrofit(val real: retrofit2.Retrofit, val validateEagerly: Boolean) {
    private val load = retrofit2.Retrofit::class.java
        .getDeclaredMethod("loadServiceMethod", Class::class.java, Method::class.java).apply { isAccessible = true }

    fun loadServiceMethod(method: Method) {
        load.invoke(real, method.declaringClass, method)
    }
}
