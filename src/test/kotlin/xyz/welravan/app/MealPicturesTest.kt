/*
 * Tests the MealPictures native module on a fresh main screen. metadata hands the module a file
 * URI and returns the map it resolves with. save hands it base64 image data, and the tests then
 * read the gallery row through the content resolver. The JPEG holds only the start and end
 * markers, with EXIF tags written onto it where a test needs them.
 */
package xyz.welravan.app

import android.media.ExifInterface
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MealPicturesTest {
  private val activity = startMainScreen()
  private val pictures = activity.module<MealPictures>("MealPictures")
  /** The smallest JPEG that ExifInterface reads and writes: start and end of image. */
  private val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xD9.toByte())

  private fun metadata(file: File) = TestPromise().also { pictures.metadata(Uri.fromFile(file).toString(), it) }.value

  @Test
  fun metadataReadsTimeAndPlaceFromExif() {
    val file = File(activity.cacheDir, "meal.jpg").apply { writeBytes(jpeg) }
    ExifInterface(file.path).apply {
      setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2026:12:01 12:30:00")
      setAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL, "+01:00")
      setAttribute(ExifInterface.TAG_GPS_LATITUDE, "52/1,30/1,0/1")
      setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N")
      setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "13/1,15/1,0/1")
      setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W")
      saveAttributes()
    }
    // Coordinates are degrees, minutes and seconds: 52 + 30/60 = 52.5 north, and 13 + 15/60 =
    // 13.25 west, which becomes negative.
    assertEquals(
      mapOf("DateTimeOriginal" to "2026:12:01 12:30:00", "OffsetTimeOriginal" to "+01:00", "latitude" to 52.5, "longitude" to -13.25),
      metadata(file)
    )
  }

  @Test
  fun metadataOfNoExifOrNoFileIsEmpty() {
    assertEquals(emptyMap<String, Any>(), metadata(File(activity.cacheDir, "plain.jpg").apply { writeBytes(jpeg) }))
    // A missing file is also expected to resolve with an empty map rather than reject.
    assertEquals(emptyMap<String, Any>(), metadata(File(activity.cacheDir, "missing.jpg")))
  }

  @Test
  fun saveWritesAJpegIntoTheGallery() {
    // Both a data URL and bare base64 must be accepted.
    for (image in listOf("data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP), Base64.encodeToString(jpeg, Base64.NO_WRAP))) {
      val uri = Uri.parse(TestPromise().also { pictures.save(image, it) }.value as String)
      activity.contentResolver.query(uri, null, null, null, null)!!.use {
        it.moveToFirst()
        // The name is expected to hold 36 hex digits and dashes, the length of a UUID string.
        assertTrue(it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)).matches(Regex("FoodLog-[0-9a-f-]{36}[.]jpg")))
        assertEquals("Pictures/FoodLog", it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH)))
        // IS_PENDING 0 means the row was published once writing finished, so the gallery shows it.
        assertEquals(0, it.getInt(it.getColumnIndexOrThrow(MediaStore.Images.Media.IS_PENDING)))
      }
      assertArrayEquals(jpeg, activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
    }
  }

  @Test
  fun failedSaveRejectsAndLeavesNoRow() {
    val promise = TestPromise().also { pictures.save("data:image/jpeg;base64,A=", it) }
    assertEquals("storage", promise.code)
    assertNull(promise.value)
    // No half-written gallery row may remain after a failed save.
    activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { assertEquals(0, it.getCount()) }
  }
}
