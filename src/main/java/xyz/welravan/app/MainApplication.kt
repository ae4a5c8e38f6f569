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
   * The host and its package list are built on first access to reactHost, not when the application
   * is constructed.
   */
  private val reactHostLazy = lazy {
    PackageList(this).packages.apply {
      // Added by hand alongside the packages PackageList supplies.
      add(MealPicturesPackage())
    }.let { packages -> ExpoReactHostFactory.getDefaultReactHost(applicationContext, packages) }
  }

  override val reactHost: ReactHost by reactHostLazy

  override fun onCreate() {
    super.onCreate()
    // "stable" uppercased gives "STABLE"; any name valueOf rejects also falls back to STABLE.
    DefaultNewArchitectureEntryPoint.releaseLevel =
      try { ReleaseLevel.valueOf("stable".uppercase()) }
      catch (_: IllegalArgumentException) { ReleaseLevel.STABLE }
    // Runs before loadReactNative, so it completes before the React runtime is loaded.
    migrateLegacyJournal(this)
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
