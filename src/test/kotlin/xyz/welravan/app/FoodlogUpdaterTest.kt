/*
 * Tests FoodlogUpdater against UpdateHost, a local HTTPS server for the served folder, with a
 * fresh main screen for each test. archive tells Robolectric's package manager what the downloaded
 * file claims to be, and install calls the module with a TestPromise. nextScreen and await run the
 * main thread while the download proceeds. The cases run from download and checksum, through the
 * unknown-sources settings screen, to the installer intent, and every refusal must leave the
 * verified-updates cache empty.
 */
package xyz.welravan.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File
import java.security.MessageDigest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowSigningInfo
import org.robolectric.util.ReflectionHelpers
import updates.UpdateHost

@RunWith(RobolectricTestRunner::class)
class FoodlogUpdaterTest {
  private val activity = startMainScreen()
  private val served = File(activity.filesDir, "served").apply { mkdirs() }
  private val updater = activity.module<FoodlogUpdater>("FoodlogUpdater")
  private val packageManager = shadowOf(activity.packageManager)
  private val updates = File(activity.cacheDir, "verified-updates")
  private val release = "https://app-updates.example/downloads/foodlog-1.9.0.apk"
  private val apk = "new release".toByteArray()
  /**
   * Lowercase hex SHA-256 of the release bytes: %02x gives two digits per byte, so the 32 bytes
   * become 64 characters.
   */
  private val hash = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }

  /**
   * One signature made from the bytes of key. init signs the installed app with key, so any other
   * key reads as another signer.
   */
  private fun signers(key: String) = Shadow.newInstanceOf(SigningInfo::class.java).also {
    Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(Signature(key.toByteArray())))
  }

  /** What Android reads from the downloaded archive, under each name that it has in the cache. */
  private fun archive(packageName: String = activity.packageName, versionCode: Int = 15, key: String = "key") {
    val info = PackageInfo().also { it.packageName = packageName; @Suppress("DEPRECATION") it.versionCode = versionCode; it.signingInfo = signers(key) }
    for (name in listOf("download.part", "foodlog-$versionCode.apk")) packageManager.setPackageArchiveInfo(File(updates, name).path, info)
  }

  /**
   * The defaults describe a release that matches archive's defaults: version code 15 and the true
   * checksum.
   */
  private fun install(address: String = release, code: Int = 15, hash: String = this.hash) =
    TestPromise().also { updater.install(address, code, hash, it) }

  init {
    packageManager.getInternalMutablePackageInfo(activity.packageName).signingInfo = signers("key")
    File(served, "foodlog-1.9.0.apk").writeBytes(apk)
    // FileProvider keeps the folders that it resolved once, and each test has a cache folder of its own.
    ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
  }

  /** Runs the main thread until the updater opens a screen, and returns it. */
  private fun nextScreen(): IntentForResult = runMainUntil { shadowOf(activity).nextStartedActivityForResult }

  private fun assertInstallerOpened() {
    val intent = nextScreen().intent
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals("content://xyz.welravan.app.updates/updates/foodlog-15.apk", intent.data.toString())
    assertEquals("application/vnd.android.package-archive", intent.type)
    assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // Reading through the content URI proves that the provider serves the same bytes that were
    // downloaded.
    assertArrayEquals(apk, activity.contentResolver.openInputStream(intent.data!!)!!.use { it.readBytes() })
  }

  @Test
  fun installDownloadsVerifiesAndOpensTheInstaller() {
    // Install permission is already granted, so no settings screen comes between the download and
    // the installer.
    packageManager.setCanRequestPackageInstalls(true)
    archive()
    val promise = UpdateHost(served).use { install().await() }
    // The first argument is only the failure text, so a rejection shows why; the check itself is
    // that no error code came.
    assertNull(promise.message, promise.code)
    // Only foodlog-15.apk is expected to remain, so no partial download is left behind.
    assertEquals(listOf("foodlog-15.apk"), updates.list()!!.toList())
    assertInstallerOpened()
  }

  @Test
  fun settingsRoundTripResumesOnceAndCachedFileIsNotFetchedAgain() {
    archive()
    val refused = UpdateHost(served).use {
      val promise = install()
      // Permission is not granted, so the updater is expected to open the unknown-sources settings
      // screen before installing.
      val settings = nextScreen()
      assertEquals(18410, settings.requestCode)
      assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
      assertEquals("package:xyz.welravan.app", settings.intent.dataString)
      shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
      promise.await()
    }
    assertEquals("Allow updates from FoodLog in Android settings, then retry.", refused.message)

    // The server is gone: the cached file is verified again and used.
    val promise = install()
    val settings = nextScreen().intent
    // Permission is granted only now, between the screen opening and its result, as when the user
    // allows it in settings.
    packageManager.setCanRequestPackageInstalls(true)
    shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null)
    assertNull(promise.await().code)
    assertInstallerOpened()
    // A second OK for the same screen must open nothing, because the pending install has already
    // resumed.
    shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null)
    assertNull(shadowOf(activity).nextStartedActivityForResult)
  }

  @Test
  fun refusals() {
    packageManager.setCanRequestPackageInstalls(true)
    val invalid = "Invalid release details. Check for updates again."
    val mismatch = "This release does not match the installed FoodLog app."
    UpdateHost(served).use {
      // Each case is a lambda, so its archive setup runs just before its own install and replaces
      // the one before it.
      for ((promise, message) in listOf(
        { install("http://app-updates.example/downloads/foodlog-1.9.0.apk") } to invalid,
        { install("https://updates.example/downloads/foodlog-1.9.0.apk") } to invalid,
        { install("https://app-updates.example:443/downloads/foodlog-1.9.0.apk") } to invalid,
        { install("https://me@app-updates.example/downloads/foodlog-1.9.0.apk") } to invalid,
        { install("https://app-updates.example/downloads/foodlog-1.9.apk") } to invalid,
        { install(hash = hash.uppercase()) } to invalid,
        { install("https://app-updates.example/downloads/foodlog-2.0.0.apk") } to "Download unavailable. Please try again.",
        { install(hash = "0".repeat(64)) } to "The downloaded file did not match the published checksum.",
        { archive(versionCode = 14); install(code = 14) } to mismatch,
        { archive(packageName = "xyz.other"); install() } to mismatch,
        { archive(key = "other key"); install() } to mismatch,
      )) {
        assertEquals(message, promise().await().message)
        // list gives null while the folder does not exist yet, which counts as empty; no refused
        // download may stay cached.
        assertEquals(0, updates.list().orEmpty().size)
      }
      archive()
      // The second install is rejected at once, before the main thread runs, so its message is
      // read without await.
      val first = install()
      assertEquals("Another update is active or this build uses Google Play.", install().message)
      assertNull(first.await().code)
    }
    assertInstallerOpened()
    // Exactly one installer screen was opened, and only for the first install.
    assertNull(shadowOf(activity).nextStartedActivityForResult)
  }
}
