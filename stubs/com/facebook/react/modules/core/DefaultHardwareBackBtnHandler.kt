// Stand-in for React Native's DefaultHardwareBackBtnHandler: React Native calls it when JS does not
// handle a back press; see README.
package com.facebook.react.modules.core

interface DefaultHardwareBackBtnHandler {
    fun invokeDefaultOnBackPressed()
}
