/*
 * Helpers that start the main screen, find its native modules, and run the main looper until
 * background work settles.
 */
package xyz.welravan.app

import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the main screen as Android does. */
fun startMainScreen(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** The native module named [name] in the React context that the main screen runs in. */
@Suppress("UNCHECKED_CAST")
fun <T> MainActivity.module(name: String) = (application as ReactApplication).reactHost.currentReactContext!!.getNativeModule(name) as T

/** Runs the main thread until [done] gives a value, for 30 seconds at most. */
fun <T : Any> runMainUntil(done: () -> T?): T {
  // 6000 rounds with a 5 ms sleep make up the 30 seconds. The sleep lets background threads
  // advance, while idle runs the tasks posted to the main thread.
  repeat(6000) {
    done()?.let { return it }
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(5)
  }
  error("timed out")
}

/** The promise that React hands a method; [await] runs the main thread until it is settled. */
class TestPromise : Promise {
  /**
   * Volatile because a module may settle the promise from another thread while await polls. The
   * other fields are written before it, so they are visible once it reads true.
   */
  @Volatile var settled = false
  var value: Any? = null
  var code: String? = null
  var message: String? = null

  override fun resolve(value: Any?) = settle(value, null, null)
  override fun reject(code: String, message: String?) = settle(null, code, message)
  override fun reject(code: String, throwable: Throwable) = settle(null, code, throwable.message)
  override fun reject(code: String, message: String?, throwable: Throwable) = settle(null, code, message)

  private fun settle(value: Any?, code: String?, message: String?) {
    // A module that resolves or rejects twice fails the test.
    check(!settled) { "settled twice" }
    this.value = value
    this.code = code
    this.message = message
    settled = true
  }

  /**
   * Returns the promise itself once it is settled, so callers can chain .code or .message.
   */
  fun await() = runMainUntil { takeIf { settled } }
}
