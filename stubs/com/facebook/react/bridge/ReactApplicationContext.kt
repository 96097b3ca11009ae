// Stand-in for React Native's ReactApplicationContext: the host builds it on the app's context and
// hands it the JS side's modules, which getJSModule returns; see README.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

class ReactApplicationContext(base: Context) : ContextWrapper(base) {
    private val jsModules = HashMap<Class<*>, Any>()

    fun <T : Any> setJSModule(type: Class<T>, module: T) {
        jsModules[type] = module
    }

    fun <T : Any> getJSModule(type: Class<T>): T =
        type.cast(checkNotNull(jsModules[type]) { "No JS module ${type.name} was handed to this context" })
}
