// Stand-in for React Native's ReactModule annotation, which names a native module; see README.
package com.facebook.react.module.annotations

@Target(AnnotationTarget.CLASS)
annotation class ReactModule(val name: String)
