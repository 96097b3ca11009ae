// Stand-in for React Native's Arguments, whose maps need the native bridge; see README.
package com.facebook.react.bridge

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = WritableMap()
}
