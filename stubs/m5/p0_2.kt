// Stand-in for the app's bundled Retrofit: the platform.
package m5

import android.os.Build

/** [a]: the platform has default interface methods (API 24 on). */
class p0_2(val a: Boolean) {
    companion object {
        val c = p0_2(Build.VERSION.SDK_INT >= 24)
    }
}
