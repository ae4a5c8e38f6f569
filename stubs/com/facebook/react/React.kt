// Stand-in for React Native's application side (its Android library is not served here and loads
// native code): the host builds one React context from its packages and hands it the activity.
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.uimanager.ViewManager

interface ReactApplication {
  val reactHost: ReactHost
}

interface ReactPackage {
  fun createNativeModules(context: ReactApplicationContext): List<NativeModule>
  fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>>
}

/** The autolinked packages; none are autolinked here. */
class PackageList(@Suppress("UNUSED_PARAMETER") application: android.app.Application) {
  val packages = mutableListOf<ReactPackage>()
}

object ReactNativeApplicationEntryPoint {
  /** The application that React Native was last loaded for, with the release level it was given. */
  var loaded: Pair<Context, ReleaseLevel>? = null
    private set

  /**
   * This stub only records the context and level; React Native's loader also loads its native
   * libraries.
   */
  fun loadReactNative(context: Context) {
    loaded = context to DefaultNewArchitectureEntryPoint.releaseLevel
  }
}

class ReactHost(private val context: Context, private val packages: List<ReactPackage>) {
  /** The React components started, by the name that JavaScript registered them under. */
  val components = mutableListOf<String>()
  var currentReactContext: ReactApplicationContext? = null
    private set

  /**
   * React Native's host builds its context asynchronously, but this stub builds one context at
   * once on the first start and keeps it.
   */
  fun start(component: String) {
    if (currentReactContext == null) {
      currentReactContext = ReactApplicationContext(context).also { reactContext ->
        reactContext.nativeModules = packages.flatMap { it.createNativeModules(reactContext) }.associateBy { it.getName() }
      }
    }
    components += component
  }

  fun onHostResume(activity: Activity) {
    currentReactContext?.currentActivity = activity
  }

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    currentReactContext?.onActivityResult(activity, requestCode, resultCode, data)
  }
}

open class ReactActivityDelegate(private val activity: Activity, val mainComponentName: String?) {
  private val reactHost get() = (activity.application as ReactApplication).reactHost

  open fun onCreate() = reactHost.start(checkNotNull(mainComponentName))

  open fun onResume() = reactHost.onHostResume(activity)

  open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
    reactHost.onActivityResult(activity, requestCode, resultCode, data)
}
