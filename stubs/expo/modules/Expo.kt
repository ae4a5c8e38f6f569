// Stand-in for Expo's Android modules (not served here): the host factory, the delegate wrapper and
// the application lifecycle dispatcher.
package expo.modules

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packages: List<ReactPackage>) = ReactHost(context, packages)
}

/** Hands each call on to the delegate that it wraps. */
class ReactActivityDelegateWrapper(
  activity: Activity,
  @Suppress("UNUSED_PARAMETER") isNewArchitectureEnabled: Boolean,
  private val delegate: ReactActivityDelegate
) : ReactActivityDelegate(activity, delegate.mainComponentName) {
  /**
   * Only these three calls are forwarded; Expo's wrapper also notifies its modules' activity
   * lifecycle listeners and handles more callbacks.
   */
  override fun onCreate() = delegate.onCreate()
  override fun onResume() = delegate.onResume()
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
    delegate.onActivityResult(requestCode, resultCode, data)
}

/** What Expo's modules would be told of the application; no Expo module is autolinked here. */
object ApplicationLifecycleDispatcher {
  var createdApplication: Application? = null
    private set
  var configuration: Configuration? = null
    private set

  fun onApplicationCreate(application: Application) {
    createdApplication = application
  }

  fun onConfigurationChanged(@Suppress("UNUSED_PARAMETER") application: Application, newConfig: Configuration) {
    configuration = newConfig
  }
}
