// Stand-in for React Native's view manager type (its Android library is not served here).
package com.facebook.react.uimanager

/**
 * Empty here, unlike React Native's ViewManager, which declares abstract methods.
 */
abstract class ViewManager<T, C>
