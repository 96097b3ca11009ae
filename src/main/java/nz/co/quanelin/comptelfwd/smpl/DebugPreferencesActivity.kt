/*
 * Shows a list of debug settings in a RecyclerView, where each row is either a read-only label and
 * value or a switch. onCreate builds the list by adding SettingItem objects to
 * SettingsListAdapter, which uses each item's layout resource as its view type to decide how to
 * inflate and bind the row. The roaming-check switch writes its new state through
 * FeatureToggleService, shows a toast and then restarts the app, because a persisted value is only
 * read back into the service's in-memory toggles on a reload. Back presses that React Native does
 * not consume fall through to the normal activity back handling.
 */
package nz.co.quanelin.comptelfwd.smpl

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import nz.co.quanelin.comptelfwd.smpl.services.Feature
import nz.co.quanelin.comptelfwd.smpl.services.FeatureAllowed
import nz.co.quanelin.comptelfwd.smpl.services.FeatureToggleService

class DebugPreferencesActivity : AppCompatActivity(), DefaultHardwareBackBtnHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_debug_preferences)

        val adapter = SettingsListAdapter()

        findViewById<TextView>(R.id.preference_title).text = "${getString(R.string.app_name)} - Debug Settings"
        findViewById<RecyclerView>(R.id.preference_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.preference_list).adapter = adapter

        // The environment row is fixed text and is not read from any setting.
        adapter.add(SettingTextItem("Environment", "production"))

        // The switch starts from the toggle's current in-memory value; on change it persists ON or
        // OFF and then restarts, since persisting alone does not change what isEnabled returns in
        // this process.
        adapter.add(SettingSwitchItem("Disable Roaming Check",
                value = FeatureToggleService.isEnabled(Feature.DEBUG_SKIP_ROAMING_CHECK),
                actionOnReceive = { isEnabled ->
                    FeatureToggleService.persistFeatureToggleState(Feature.DEBUG_SKIP_ROAMING_CHECK, if (isEnabled) FeatureAllowed.ON else FeatureAllowed.OFF)
                    Toast.makeText(this, "Disabling Roaming Check is ${ if (isEnabled) "enabled" else "disabled"}. Restarting the app.", Toast.LENGTH_SHORT).show()
                    restartMainActivity()
                }))
    }

    /**
     * The layout id doubles as the RecyclerView view type, so each layout id must belong to
     * exactly one item class for the adapter's casts to hold.
     */
    interface SettingItem {
        val layoutId: Int
    }

    private class SettingTextItem(val label: String, val value: String) : SettingItem {
        override val layoutId = R.layout.view_preferences_text_item

        class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
            val label: TextView = view.findViewById(R.id.text_item_label)
            val value: TextView = view.findViewById(R.id.text_item_value)
        }
    }

    /**
     * actionOnReceive gets the switch's new checked state each time the user flips it after the
     * row is bound.
     */
    private class SettingSwitchItem(val label: String, val value: Boolean, val actionOnReceive: (newValue: Boolean) -> Unit) : SettingItem {
        override val layoutId = R.layout.view_preferences_switch_item

        class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
            val label: TextView = view.findViewById(R.id.switch_item_label)
            val value: Switch = view.findViewById(R.id.switch_item_value)
        }
    }

    class SettingsListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * List order is display order and positions index it directly; items are only ever
         * appended.
         */
        protected val items: ArrayList<SettingItem> = ArrayList()

        override fun getItemCount(): Int = items.size

        /**
         * Returning the layout id means onCreateViewHolder receives the resource to inflate, e.g.
         * a SettingSwitchItem yields R.layout.view_preferences_switch_item.
         */
        override fun getItemViewType(position: Int): Int = items[position].layoutId

        protected fun inflateByViewType(context: Context, viewType: Int, parent: ViewGroup): View {
            val layoutInflater = LayoutInflater.from(context)
            // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
            // so the row's layout params are resolved against it.
            return layoutInflater.inflate(viewType, parent, false)
        }

        fun add(newItem: SettingItem) {
            items.add(newItem)
            // Redraws the whole list on each add.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = parent.context
            return when (viewType) {
                R.layout.view_preferences_text_item -> {
                    val view = inflateByViewType(context, viewType, parent)
                    SettingTextItem.ViewHolder(view)
                }
                R.layout.view_preferences_switch_item -> {
                    val view = inflateByViewType(context, viewType, parent)
                    SettingSwitchItem.ViewHolder(view)
                }
                else -> throw IllegalStateException("There is no match with current layoutId")
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The holder type follows from the view type, so the cast of items[position] matches;
            // an item class sharing another's layout id would fail here with a ClassCastException.
            when (holder) {
                is SettingTextItem.ViewHolder -> {
                    (items[position] as SettingTextItem).let { item ->
                        holder.run {
                            this.label.text = item.label
                            this.value.text = item.value
                        }
                    }
                }
                is SettingSwitchItem.ViewHolder -> {
                    (items[position] as SettingSwitchItem).let { item ->
                        holder.run {
                            this.label.text = item.label
                            // The previous bind's listener is cleared before the checked state
                            // is set, so binding does not fire the previous item's callback.
                            this.value.setOnCheckedChangeListener(null)
                            this.value.isChecked = item.value
                            // The lambda captures this bind's item, so a recycled holder reports
                            // changes to the item it currently shows.
                            this.value.setOnCheckedChangeListener { _, newValue -> item.actionOnReceive(newValue) }
                        }
                    }
                }
                else -> throw IllegalStateException("There is no match with current holder instance")
            }
        }
    }

    /**
     * Called by React Native when it does not handle the back press, so the activity's default
     * back behavior runs.
     */
    override fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
    }

    private fun restartMainActivity() {
        // The 1500 ms delay lets the toast show before the process ends; e.g. toggled at t, the
        // process exits at t+1.5s and the alarm launches MainActivity at about t+2.5s.
        Handler(Looper.getMainLooper()).postDelayed({
            val startApp = Intent(this, MainActivity::class.java)
            val pendingIntentId = 0
            // FLAG_IMMUTABLE exists only from API 23, hence the version check; FLAG_ONE_SHOT lets
            // the intent be used once.
            val pendingIntent = PendingIntent.getActivity(this, pendingIntentId, startApp, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT)
            val mgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC is not a wakeup alarm, so on a sleeping device the launch waits until the device
            // wakes.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent)
            // Ending the process makes the restarted app rebuild the toggle map from preferences.
            Runtime.getRuntime().exit(0)
        }, 1500)
    }
}
