// Stand-in for React Native's ReactContextBaseJavaModule, the base of a native module; see README.
package com.facebook.react.bridge

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule
