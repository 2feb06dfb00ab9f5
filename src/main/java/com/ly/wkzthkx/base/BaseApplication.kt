/*
 * Tracks which activity is in the foreground and exposes the application as CoreUtils.context.
 * onCreate registers this object as its own lifecycle listener, so currentActivity is set on each
 * resume and cleared on pause, but only if the pausing activity is still the one recorded.
 */
package com.ly.wkzthkx.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.mzsyiz.toollib.CoreUtils

class BaseApplication : Application(), Application.ActivityLifecycleCallbacks {
    var currentActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()
        CoreUtils.context = this
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) { currentActivity = activity }
    override fun onActivityPaused(activity: Activity) { if (currentActivity == activity) currentActivity = null }
    override fun onActivityCreated(activity: Activity, state: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
