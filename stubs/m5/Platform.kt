// Stand-in for the app's bundled Retrofit: the platform.
package m5

import android.os.Build

class Platform(val hasDefaultMethods: Boolean) {
    companion object {
        val current = Platform(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    }
}
