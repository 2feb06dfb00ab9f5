// Stand-in for the app's bundled Retrofit: routes each call to the real retrofit2 service.
package m5

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class ServiceHandler(private val retrofit: Retrofit) : InvocationHandler {
    private val services = HashMap<Class<*>, Any>()

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? =
        method.invoke(services.getOrPut(method.declaringClass) { retrofit.real.create(method.declaringClass) }, *args.orEmpty())
}
