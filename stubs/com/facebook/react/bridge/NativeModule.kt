// Stand-in for React Native's NativeModule; the host registers each module under its name; see README.
package com.facebook.react.bridge

interface NativeModule {
    fun getName(): String
}
