// Stand-in for toollib's CoreUtils.
package com.mzsyiz.toollib

import android.content.Context

object CoreUtils {
    lateinit var context: Context
}
