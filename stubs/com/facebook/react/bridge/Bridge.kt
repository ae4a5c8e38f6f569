// Stand-in for React Native's bridge (its Android library is not served here and loads native
// code): the React context, its native modules, and what JavaScript hands them.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent

interface NativeModule {
  fun getName(): String
}

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

interface Promise {
  fun resolve(value: Any?)
  fun reject(code: String, message: String?)
  fun reject(code: String, throwable: Throwable)
  fun reject(code: String, message: String?, throwable: Throwable)
}

/**
 * A plain HashMap here, so tests compare results with maps directly; React Native's WritableMap is
 * an interface usually backed by native code.
 */
class WritableMap : HashMap<String, Any?>() {
  fun putString(key: String, value: String?) = put(key, value)
  fun putDouble(key: String, value: Double) = put(key, value)
}

object Arguments {
  fun createMap() = WritableMap()
}

open class BaseActivityEventListener {
  open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
}

class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  private val activityEventListeners = mutableListOf<BaseActivityEventListener>()
  var currentActivity: Activity? = null
  /** The native modules of this context, by name, as JavaScript sees them. */
  var nativeModules = emptyMap<String, NativeModule>()

  fun getNativeModule(name: String) = nativeModules[name]

  fun addActivityEventListener(listener: BaseActivityEventListener) {
    activityEventListeners += listener
  }

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
    activityEventListeners.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
}

abstract class ReactContextBaseJavaModule(@Suppress("UNUSED_PARAMETER") context: ReactApplicationContext) : NativeModule {
  open fun getConstants(): Map<String, Any>? = null
}
