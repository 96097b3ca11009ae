package nz.co.quanelin.twodegrees.RNBridging

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Registers RNFeatureTogglesModule with React Native, which builds native modules only through
 * the packages that the app hands to it.
 */
class RNFeatureTogglesPackage : ReactPackage {

    /**
     * Builds a new module on every call, bound to the context handed in.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(RNFeatureTogglesModule(reactContext))
}
