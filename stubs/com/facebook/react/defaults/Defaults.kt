// Stand-in for React Native's new-architecture defaults (its Android library is not served here).
package com.facebook.react.defaults

import android.app.Activity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  /** Set by the application before React Native is loaded. */
  lateinit var releaseLevel: ReleaseLevel
  val fabricEnabled = true
}

/**
 * Ignores fabricEnabled, which React Native's delegate uses to choose Fabric rendering.
 */
open class DefaultReactActivityDelegate(
  activity: Activity,
  mainComponentName: String?,
  @Suppress("UNUSED_PARAMETER") fabricEnabled: Boolean
) : ReactActivityDelegate(activity, mainComponentName)
