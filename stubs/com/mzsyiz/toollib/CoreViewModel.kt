// Stand-in for toollib's CoreViewModel.
package com.mzsyiz.toollib

import androidx.lifecycle.ViewModel

open class CoreViewModel : ViewModel()
