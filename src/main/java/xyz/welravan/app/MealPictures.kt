/*
 * Exposes two promise-based methods to JavaScript as "MealPictures". One reads capture time, time
 * offset and GPS position from an image's EXIF data. The other writes a base64 JPEG into the
 * shared gallery: it inserts a pending MediaStore row, fills it, then clears the pending flag, and
 * deletes the row if any later step fails.
 */
package xyz.welravan.app

import android.content.ContentValues
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.IOException
import java.util.UUID

class MealPictures(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  override fun getName(): String = "MealPictures"

  @ReactMethod
  fun metadata(uri: String, promise: Promise) {
    val result = Arguments.createMap()
    try {
      // If the resolver returns no stream, reading is skipped and an empty map resolves.
      context.contentResolver.openInputStream(Uri.parse(uri))?.use { stream ->
        val exif = ExifInterface(stream)
        exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)?.let { result.putString("DateTimeOriginal", it) }
        exif.getAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL)?.let { result.putString("OffsetTimeOriginal", it) }
        val latLong = FloatArray(2)
        // getLatLong returns false when no position is stored, and both keys are then left out.
        if (exif.getLatLong(latLong)) {
          result.putDouble("latitude", latLong[0].toDouble())
          result.putDouble("longitude", latLong[1].toDouble())
        }
      }
    } catch (_: IOException) {
      // Unreadable image data resolves with whatever fields were read so far.
    } catch (error: Exception) { promise.reject("metadata", error); return }
    promise.resolve(result)
  }

  @ReactMethod
  fun save(image: String, promise: Promise) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      promise.reject("storage", "Gallery saving requires Android 10 or newer.")
      return
    }
    val resolver = context.contentResolver
    val values = ContentValues()
    val uri = try {
      values.put(MediaStore.Images.Media.DISPLAY_NAME, "FoodLog-${UUID.randomUUID()}.jpg")
      values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
      values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/FoodLog")
      // A pending flag of 1 keeps the entry hidden from other apps until its bytes are written.
      values.put(MediaStore.Images.Media.IS_PENDING, 1)
      checkNotNull(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)) { "Gallery unavailable" }
    } catch (error: Exception) { promise.reject("storage", error); return }
    try {
      // substringAfter(",") drops a data-URL prefix such as "data:image/jpeg;base64,"; a string
      // with no comma is decoded whole.
      resolver.openOutputStream(uri)?.use { it.write(Base64.decode(image.substringAfter(","), Base64.DEFAULT)) }
        ?: error("Cannot write gallery photo")
      values.clear()
      values.put(MediaStore.Images.Media.IS_PENDING, 0)
      // The update must report exactly one changed row; any other count counts as a failure and
      // the row is deleted.
      check(resolver.update(uri, values, null, null) == 1)
      promise.resolve(uri.toString())
    } catch (error: Exception) {
      try {
        resolver.delete(uri, null, null)
        promise.reject("storage", error)
      } catch (deleteError: Exception) {
        // If deletion also fails, the promise rejects with that error and the original error is
        // dropped.
        promise.reject("storage", deleteError)
      }
    }
  }
}
