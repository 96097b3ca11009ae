// Stand-in for React Native's ReactMethod annotation, which marks a method that JS may call; see README.
package com.facebook.react.bridge

@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod
