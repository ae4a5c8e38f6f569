/*
 * Downloads, checks and opens a FoodLog update APK for the React Native side. `install` validates
 * the release address and SHA-256 hash, then works on a background thread. That thread reuses a
 * cached APK whose hash matches or downloads a new one, and `verify` checks it before the UI
 * thread opens the system installer through a FileProvider URI. The `busy` flag lets only one
 * install run at a time, and `fail` or `openInstaller` clear it. When installs from unknown
 * sources are blocked, the install step is parked in `afterSettings` and run when the settings
 * screen returns with `permissionRequest`.
 */
package xyz.welravan.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.HttpsURLConnection

class FoodlogUpdater(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    /**
     * Set by compareAndSet in `install` and reset only in `fail` or after the installer intent
     * starts, so a second call in between is rejected.
     */
    private val busy = AtomicBoolean(false)
    /**
     * Request code for the unknown-sources settings screen, so `onActivityResult` can pick out
     * that return from others.
     */
    private val permissionRequest = 18410
    /**
     * Continuation stored on the UI thread before opening settings and run by the activity
     * listener on return.
     */
    private var afterSettings: (() -> Unit)? = null

    init {
        context.addActivityEventListener(object : BaseActivityEventListener() {
            override fun onActivityResult(activity: Activity, code: Int, result: Int, data: Intent?) {
                if (code == permissionRequest) {
                    val resume = afterSettings
                    // Cleared before invoking so one stored continuation runs at most once.
                    afterSettings = null
                    resume?.invoke()
                }
            }
        })
    }

    override fun getName() = "FoodlogUpdater"
    override fun getConstants() = mapOf("website" to true)

    /**
     * Hashes the file in 64 KiB chunks and returns lowercase hex, the same form `install` requires
     * for `hash`.
     */
    private fun digest(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().buffered().use { input ->
            val data = ByteArray(0x10000)
            while (true) {
                val read = input.read(data)
                if (read == -1) break
                digest.update(data, 0, read)
            }
        }
        // Each byte becomes two lowercase digits, e.g. -1 gives "ff", so the 32-byte SHA-256
        // result gives 64 characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * Throws instead of returning a result; the cheap hash check runs before Android parses the
     * archive.
     */
    private fun verify(file: File, version: Int, expected: String) {
        if (digest(file) != expected) throw IllegalStateException("The downloaded file did not match the published checksum.")
        // Android P and later read signing certificates; older versions use the deprecated
        // signatures flag.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        val installed = context.packageManager.getPackageInfo(context.packageName, flags)
        val candidate = context.packageManager.getPackageArchiveInfo(file.path, flags)
            ?: throw IllegalStateException("Android could not read the update.")
        fun signers(info: PackageInfo): Set<String> {
            // Signers are compared as sets of certificate strings, so their order does not matter.
            val list = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.signingInfo?.apkContentsSigners else @Suppress("DEPRECATION") info.signatures
            return list?.map { it.toCharsString() }?.toSet().orEmpty()
        }
        // The update must be a newer build of this package signed by the same keys.
        if (candidate.packageName != context.packageName || candidate.versionCode != version || version <= installed.versionCode || signers(installed).isEmpty() || signers(installed) != signers(candidate)) {
            throw IllegalStateException("This release does not match the installed FoodLog app.")
        }
    }

    private fun download(url: URL, target: File) {
        // Redirects are not followed, so a 3xx answer fails the HTTP_OK check below.
        val connection = url.openConnection() as HttpsURLConnection
        connection.instanceFollowRedirects = false
        connection.connectTimeout = 20_000
        connection.readTimeout = 30_000
        try {
            if (connection.responseCode != HttpsURLConnection.HTTP_OK) throw IllegalStateException("Download unavailable. Please try again.")
            // contentLengthLong is -1 when the server sends no length, so such a response passes
            // here and only the running count enforces the 160 MiB limit.
            if (connection.contentLengthLong > 160 * 1024 * 1024) throw IllegalStateException("The update exceeds the download limit.")
            connection.inputStream.buffered().use { input ->
                target.outputStream().buffered().use { output ->
                    val data = ByteArray(0x10000)
                    var total = 0L
                    while (true) {
                        val read = input.read(data)
                        if (read == -1) break
                        total += read
                        // Counted per chunk, so a body larger than its announced length still
                        // stops at the limit.
                        if (total > 160 * 1024 * 1024) throw IllegalStateException("The update exceeds the download limit.")
                        output.write(data, 0, read)
                    }
                }
            }
        } finally { connection.disconnect() }
    }

    @ReactMethod
    fun install(address: String, code: Int, hash: String, promise: Promise) {
        if (!busy.compareAndSet(false, true)) {
            promise.reject("update", "Another update is active or this build uses Google Play.")
            return
        }
        Thread {
            try {
                val url = URL(address)
                // A path such as "/downloads/foodlog-2.14.0.apk" passes. url.file includes any
                // query, so a query string fails the pattern, and port -1 means the URL names no
                // port.
                if (url.protocol != "https" || url.host != "app-updates.example" || url.port != -1 || url.userInfo != null || !url.file.matches(Regex("/downloads/foodlog-[0-9]+(?:[.][0-9]+){2}[.]apk")) || !hash.matches(Regex("[0-9a-f]{64}"))) {
                    throw IllegalArgumentException("Invalid release details. Check for updates again.")
                }
                val directory = File(context.cacheDir, "verified-updates").apply { mkdirs() }
                val file = File(directory, "foodlog-$code.apk")
                // Removes every other cached file, including a leftover download.part, so only
                // this version's APK stays.
                directory.listFiles()?.filter { it != file }?.forEach { it.delete() }
                // A cached copy with the right hash still goes through `verify` for package,
                // version and signer checks.
                if (file.exists() && digest(file) == hash) {
                    verify(file, code, hash)
                } else {
                    // The download goes to a temporary name and gets the final name only after it
                    // passes `verify`. After a successful rename the delete in finally finds
                    // nothing to remove.
                    val temporary = File(directory, "download.part")
                    try {
                        download(url, temporary)
                        verify(temporary, code, hash)
                        if (!temporary.renameTo(file)) throw IllegalStateException("Could not save the update.")
                    } finally { temporary.delete() }
                }
                // Rejects when no activity is in front, for example when the app is in the
                // background.
                val activity = context.currentActivity ?: throw IllegalStateException("Return to FoodLog and tap Update again.")
                activity.runOnUiThread {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
                            // Resume the install once the user returns from the unknown-sources settings screen.
                            afterSettings = { openInstaller(file, activity, promise) }
                            // The settings screen returns through `onActivityResult` with
                            // `permissionRequest`, which runs the stored continuation.
                            activity.startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}")), permissionRequest)
                        } else openInstaller(file, activity, promise)
                    } catch (error: Exception) {
                        // Drops the parked continuation so a later settings result cannot resume a
                        // failed attempt.
                        afterSettings = null
                        fail(promise, error)
                    }
                }
            } catch (error: Exception) { fail(promise, error) }
        }.start()
    }

    private fun openInstaller(file: File, activity: Activity, promise: Promise) {
        try {
            // Checked again because the user may come back from settings without granting the
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
                throw IllegalStateException("Allow updates from FoodLog in Android settings, then retry.")
            }
            // The authority must match a FileProvider configured for this package, or
            // getUriForFile throws and the call fails.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.updates", file)
            val install = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            (context.currentActivity ?: activity).startActivity(install)
            // Busy is cleared as soon as the installer is shown; the promise does not wait for the
            // installation itself.
            busy.set(false)
            promise.resolve(null)
        } catch (error: Exception) { fail(promise, error) }
    }

    private fun fail(promise: Promise, error: Exception) {
        busy.set(false)
        promise.reject("update", error.message, error)
    }
}
