// Stand-in for React Native's DeviceEventManagerModule; RCTDeviceEventEmitter is the JS side's
// event emitter, which the host hands to ReactApplicationContext; see README.
package com.facebook.react.modules.core

class DeviceEventManagerModule {
    interface RCTDeviceEventEmitter {
        fun emit(eventName: String, data: Any?)
    }
}
