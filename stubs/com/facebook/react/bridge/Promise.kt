// Stand-in for React Native's Promise, which the JS side hands to a @ReactMethod; see README.
package com.facebook.react.bridge

interface Promise {
    fun resolve(value: Any?)
}
