/*
 * Registers MealPictures and FoodlogUpdater as native modules for each React context and supplies
 * no view managers; MainApplication adds it to the host's package list.
 */
package xyz.welravan.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class MealPicturesPackage : ReactPackage {
  override fun createViewManagers(context: ReactApplicationContext) = emptyList<ViewManager<*, *>>()
  override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> = listOf(MealPictures(context), FoodlogUpdater(context))
}
