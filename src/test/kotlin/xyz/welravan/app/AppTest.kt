/*
 * Robolectric tests of start-up wiring, read back from the React Native and Expo stubs, which
 * record what they are handed. The tests cover the application object, the main screen with its
 * React context and native modules, and what Back does at two API levels.
 */
package xyz.welravan.app

import android.content.res.Configuration
import android.os.Build
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.splashscreen.SplashScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {
  @Test
  fun appStartsWithReactNativeLoadedAndExpoTold() {
    val app = RuntimeEnvironment.getApplication()
    assertTrue(app is MainApplication)
    // The stub pairs the context with DefaultNewArchitectureEntryPoint.releaseLevel, a lateinit,
    // so the application must set it before loading React Native or the load throws.
    assertEquals(app to ReleaseLevel.STABLE, ReactNativeApplicationEntryPoint.loaded)
    assertSame(app, ApplicationLifecycleDispatcher.createdApplication)
    val config = Configuration(app.resources.configuration)
    app.onConfigurationChanged(config)
    assertSame(config, ApplicationLifecycleDispatcher.configuration)
    val host = (app as ReactApplication).reactHost
    // Both reads must give the same host, so the application has to keep one host rather than
    // build one per read.
    assertSame(host, app.reactHost)
  }

  @Test
  fun mainScreenRunsMainWithTheAppModules() {
    val activity = startMainScreen()
    assertSame(activity, SplashScreenManager.activity)
    val host = (activity.application as ReactApplication).reactHost
    // The stub host appends a name on every start, so this also proves that main was started
    // exactly once.
    assertEquals(listOf("main"), host.components)
    val context = host.currentReactContext!!
    assertSame(activity, context.currentActivity)
    assertTrue(context.getNativeModule("MealPictures") is MealPictures)
    assertEquals(mapOf("website" to true), (context.getNativeModule("FoodlogUpdater") as FoodlogUpdater).getConstants())
  }

  @Test
  fun backFinishesOnNewAndroidAndMovesTheTaskBackOnOld() {
    val activity = startMainScreen()
    activity.onBackPressed()
    assertTrue(activity.isFinishing)

    val old = startMainScreen()
    // An older API level is forced through reflection, and finally sets SDK_INT again even if
    // onBackPressed throws.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
    try { old.onBackPressed() } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35) }
    assertFalse(old.isFinishing)
    assertTrue(shadowOf(old).isTaskMovedToBack)
  }
}
