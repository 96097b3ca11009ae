// Stand-in for React Native's WritableMap: a plain map that holds what is put into it; see README.
package com.facebook.react.bridge

class WritableMap : HashMap<String, Any>() {
    fun putBoolean(key: String, value: Boolean) {
        put(key, value)
    }
}
