// Stand-in for the app's bundled Retrofit: holds the real Retrofit.
package m5

import java.lang.reflect.Method
import retrofit2.Retrofit

/** [f]: load service methods eagerly. */
class v0_2(val a: Retrofit, val f: Boolean) {
    private val load = Retrofit::class.java
        .getDeclaredMethod("loadServiceMethod", Class::class.java, Method::class.java).apply { isAccessible = true }

    fun b(method: Method) {
        load.invoke(a, method.declaringClass, method)
    }
}
