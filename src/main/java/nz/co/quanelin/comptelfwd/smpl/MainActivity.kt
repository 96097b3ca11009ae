package nz.co.quanelin.comptelfwd.smpl

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher. The app's own screens are React Native; here it opens Debug Settings.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() takes the launcher off the back stack, so back from Debug Settings leaves the
        // app.
        startActivity(Intent(this, DebugPreferencesActivity::class.java))
        finish()
    }
}
