/*
 * Builds the app's React host lazily from the autolinked packages plus MealPicturesPackage. On
 * start it sets the release level, runs migrateLegacyJournal, loads React Native and notifies Expo
 * lifecycle listeners. Configuration changes are passed on to Expo as well.
 */
package xyz.welravan.app

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  /**
   * The lazy delegate waits until first access to build the host, so the package list is assembled
   * once per process.
   */
  override val reactHost: ReactHost by lazy {
    PackageList(this).packages.apply {
      add(MealPicturesPackage())
    }.let { packages -> ExpoReactHostFactory.getDefaultReactHost(applicationContext, packages) }
  }

  override fun onCreate() {
    super.onCreate()
    // The build's release level, uppercased; any name valueOf rejects falls back to STABLE.
    DefaultNewArchitectureEntryPoint.releaseLevel =
      try { ReleaseLevel.valueOf(BuildConfig.REACT_NATIVE_RELEASE_LEVEL.uppercase()) }
      catch (_: IllegalArgumentException) { ReleaseLevel.STABLE }
    // This is called before loadReactNative and the Expo dispatch, so it completes before either
    // runs.
    migrateLegacyJournal(this)
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
