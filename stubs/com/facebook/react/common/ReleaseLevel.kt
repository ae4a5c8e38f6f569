// Stand-in for React Native's release levels (its Android library is not served here).
package com.facebook.react.common

enum class ReleaseLevel { EXPERIMENTAL, CANARY, STABLE }
