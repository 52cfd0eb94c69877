/*
 * Shows an alert dialog where the user turns notifications on or off, chooses whether to follow
 * the current location, and picks a fixed place for notifications. onCreateDialog reads the place
 * stored in the notifications database, falling back to the LocationHolder place. It wraps that
 * place in a DatePosition and wires the buttons. onResume reads the stored place again so the
 * label stays current. Pressing OK either copies the place, language and per-event switches into
 * the notifications database and enables scheduling, or disables scheduling. onCreateDialog runs
 * before onResume, which relies on the lateinit fields it assigns.
 */
package com.sollazo.mobileobservatoryfree.draw

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.sollazo.mobileobservatoryfree.CurrentDate
import com.sollazo.mobileobservatoryfree.DatePosition
import com.sollazo.mobileobservatoryfree.GeoLocation
import com.sollazo.mobileobservatoryfree.JsonRepair
import com.sollazo.mobileobservatoryfree.LocationHolder
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.activities.LocationListActivity
import com.sollazo.mobileobservatoryfree.database.NotificationPreferencesDatabase
import com.sollazo.mobileobservatoryfree.newlayout.NotificationScheduler
import com.sollazo.mobileobservatoryfree.preferences.PreferencesNotifications
import com.sollazo.mobileobservatoryfree.tools.NightLayout
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment

class NotificationsSettingsDialogFragment : ObservatoryFragment() {

    /**
     * Called only when the dialog is cancelled (back key or touch outside); the No and OK buttons
     * call dismiss, so they never reach it.
     */
    var cancelListener: Listener? = null
    private lateinit var cbNotificationActivated: CheckBox
    private lateinit var cbFollowLocation: CheckBox
    private lateinit var rlFollowLocation: RelativeLayout
    private var textViewLocation: TextView? = null // The observer's place
    /**
     * Built in onCreateDialog from the stored place and the current date; onResume replaces its
     * place, and the change-location and OK buttons serialize its placeRef.
     */
    private lateinit var datePosition:DatePosition // The observer's position
    private lateinit var sharedPrefs: SharedPreferences


    /**
     * Implemented by the host so it can react when the user cancels the settings.
     */
    interface Listener {
        fun onSettingsClosed()
    }

    // Re-attaches the listener to a dialog found again after the activity was recreated
    fun setListener(listener: Listener) {
        cancelListener = listener
    }

    override fun onDestroyView() {
        val dialog = this.dialog
        // With a retained instance, the dialog's dismiss message would close the dialog when the
        // view is torn down on a configuration change; clearing it keeps the dialog open across
        // rotation.
        if (dialog != null && retainInstance) {
            dialog.setDismissMessage(null)
        }

        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog exists only after onCreateDialog; a cancel notifies
        // the listener first, then dismisses.
        dialog?.setOnCancelListener {
            cancelListener?.onSettingsClosed()

            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps cancelListener and datePosition when the activity is
        // recreated.
        setRetainInstance(true)
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    }

    override fun onResume() {
        Log.d("NotificationsSettingsFragment", "onResume")
        super.onResume()

        //visibility of follow location
        //follow location
        val followLocation = sharedPrefs.getBoolean(LocationListActivity.FOLLOW_LOCATION_PREFERENCE, true)
        cbFollowLocation.isChecked = followLocation
        if (followLocation)
            rlFollowLocation.visibility = View.GONE
        else
            rlFollowLocation.visibility = View.VISIBLE

        //location
        val jsonConverter = Gson()
        val location = LocationHolder.getInstance(context, false)
        val placeJsonString = jsonConverter.toJson(location.place)
        val notificationDatabase = NotificationPreferencesDatabase.getInstance(context)
        // The stored database value wins; the JSON of the LocationHolder place is used only when
        // no value is stored yet.
        val placeJsonStringDatabase = notificationDatabase.getPreference(LocationListActivity.DATE_POSITION_PREFERENCE, placeJsonString)
        var place: GeoLocation? = null
        // Parse failures are swallowed; if the repaired JSON also fails to parse, place stays null
        // and is handed to DatePosition as is.
        try {
            place = jsonConverter.fromJson(placeJsonStringDatabase, GeoLocation::class.java)
        } catch (e: Exception) {
            // retry with the repaired JSON
            val jsonDatePositionCk = JsonRepair.repair(placeJsonStringDatabase)
            try {
                place = jsonConverter.fromJson(jsonDatePositionCk, GeoLocation::class.java)
            } catch (ee: Exception) {
            }
        }
        // Read again on every resume, so a place stored while another activity was in front shows
        // on return.
        datePosition.setPlace(place)
        textViewLocation!!.text = datePosition.placeName
        Log.d("NotificationsSettingsFragment", "onResume ${datePosition.placeName}")

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the unconfirmed checkbox state so a recreated dialog restores it rather than the
        // saved preference.
        outState.putBoolean("cbNotificationActivated.isChecked", cbNotificationActivated.isChecked)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)
        val inflater = activity!!.layoutInflater
        val layout = inflater.inflate(R.layout.notifications_settings_dialog_fragment, null)

        builder.setTitle(R.string.Notifications)

        //ask to activate dialog delivered preference is out
        val editorPreferences = sharedPrefs.edit()
        // Opening this dialog once sets this flag to false.
        editorPreferences.putBoolean("launchAskToActivateDialogPreference", false)
        editorPreferences.apply()

        //notifications activated
        cbNotificationActivated = layout.findViewById(R.id.checkBoxActivated) as CheckBox
        // On a fresh open the saved preference is used, defaulting to false; on recreation the
        // value saved in onSaveInstanceState is used.
        val notificationsActivated = if (savedInstanceState == null) {
            sharedPrefs.getBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", false)
        } else
            savedInstanceState.getBoolean("cbNotificationActivated.isChecked")

        cbNotificationActivated.isChecked = notificationsActivated
        if (cbNotificationActivated.isChecked)
            cbNotificationActivated.text = context!!.getString(R.string.NotificationsActivated)
        else
            cbNotificationActivated.text = context!!.getString(R.string.NotificationsDisabled)

        // Only the label follows the checkbox here; the choice is acted on only when OK is
        // pressed.
        cbNotificationActivated.setOnClickListener {
            if (cbNotificationActivated.isChecked)
                cbNotificationActivated.text = context!!.getString(R.string.NotificationsActivated)
            else
                cbNotificationActivated.text = context!!.getString(R.string.NotificationsDisabled)
        }

        //follow location
        cbFollowLocation = layout.findViewById(R.id.checkBoxFollowLocation) as CheckBox
        rlFollowLocation = layout.findViewById(R.id.relativeLayoutLocation) as RelativeLayout
        // Unlike the activation checkbox, follow-location is saved at once with apply, even if the
        // dialog is later cancelled.
        cbFollowLocation.setOnClickListener {
            if (cbFollowLocation.isChecked)
                rlFollowLocation.visibility = View.GONE
            else
                rlFollowLocation.visibility = View.VISIBLE

            editorPreferences.putBoolean(LocationListActivity.FOLLOW_LOCATION_PREFERENCE, cbFollowLocation.isChecked)
            editorPreferences.apply()
        }

        //location
        textViewLocation = layout.findViewById<TextView>(R.id.textViewLocation)
        val jsonConverter = Gson()
        val location = LocationHolder.getInstance(context, false)
        val placeJsonString = jsonConverter.toJson(location.place)
        val notificationDatabase = NotificationPreferencesDatabase.getInstance(context)
        // Same lookup and repair fallback as in onResume; keep both in step if the stored format
        // changes.
        val placeJsonStringDatabase = notificationDatabase.getPreference(LocationListActivity.DATE_POSITION_PREFERENCE, placeJsonString)
        var place: GeoLocation? = null
        try {
            place = jsonConverter.fromJson(placeJsonStringDatabase, GeoLocation::class.java)
        } catch (e: Exception) {
            // retry with the repaired JSON
            val jsonDatePositionCk = JsonRepair.repair(placeJsonStringDatabase)
            try {
                place= jsonConverter.fromJson(jsonDatePositionCk, GeoLocation::class.java)
            } catch (ee: Exception) {
            }
        }

        //position and date
        val date = CurrentDate.getInstance(context)
        // First assignment of datePosition; onResume and the button handlers depend on it.
        datePosition = DatePosition(date, place)

        textViewLocation!!.text = datePosition.placeName
        //change location
        layout.findViewById<View>(R.id.buttonChangeLocation).setOnClickListener {
            // Sends the current place as JSON, plus a flag saying the request comes from
            // notification settings.
            val placeJsonString = Gson().toJson(datePosition.placeRef)
            val intent = Intent(context, LocationListActivity::class.java)
            intent.putExtra(LocationListActivity.SHARED_PREFERENCES_LOCATION_JSON, placeJsonString)
            intent.putExtra(LocationListActivity.SHARED_PREFERENCES_LOCATION_FROM_NOTIFICATION, true)

            //start intent location list activity
            this.startActivity(intent)
        }

        layout.findViewById<Button>(R.id.buttonNo).setOnClickListener {
            dismiss()
        }

        // The checkbox state is acted on only at this point; toggling it without pressing OK
        // changes nothing stored.
        layout.findViewById<Button>(R.id.buttonOk).setOnClickListener {
            val context = this.context!!
            val notificationManager = NotificationScheduler(context)
            if (cbNotificationActivated.isChecked) {
                //save place preference to database
                val placeJsonString = Gson().toJson(datePosition.placeRef)

                // Commits synchronously through the same editor used for the ask-to-activate flag
                // and the follow-location setting.
                editorPreferences.commit()
                Log.d("NotificationsSettingsFragment:json", placeJsonString)
                Log.d("NotificationsSettingsFragment:datePosition shared", sharedPrefs.getString(LocationListActivity.DATE_POSITION_PREFERENCE, ""))

                // Stored under the same key that onResume and onCreateDialog read, so reopening
                // the dialog shows this place.
                notificationDatabase.setPreference(LocationListActivity.DATE_POSITION_PREFERENCE, placeJsonString)

                //save language to notifications database
                notificationDatabase.setPreference("preferenceLanguage", sharedPrefs.getString("preferenceLanguage", "default"))

                //migrate from shared preferences to database
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventSmallestSeparation", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventMoonPhases", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventConjunctionMoon", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventMoonOther", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventConjunctionPlanets", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventPlanetaryConstellations", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventStationary", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventPeroApogee", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventPerAphelion", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventBrilliance", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventMaxElongation", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventSunRiseSet", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventMorningEveningVisibility", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventOppositionStarsConstellations", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventMeteorShowers", true)
                notificationDatabase.migratePreference(sharedPrefs, "preferenceShowNotificationsEventISS", true)

                Log.d("NotificationsSettingsFragment:datePosition sql", notificationDatabase.getPreference(LocationListActivity.DATE_POSITION_PREFERENCE, ""))

                // Scheduling is turned on only after the place, language and event keys have been
                // written to the database.
                notificationManager.enableNotifications(childFragmentManager, true)
            } else {
                notificationManager.disableNotifications(childFragmentManager, true)
            }

            // Dismiss, not cancel, so cancelListener is not called after OK.
            dismiss()
        }

        layout.findViewById<Button>(R.id.buttonPreferences).setOnClickListener {
            val intent = Intent(context, PreferencesNotifications::class.java)
            context!!.startActivity(intent)
        }

        builder.setView(layout)
        val dialog = builder.create()
        // A touch outside counts as a cancel, so it goes through the listener set in onStart.
        dialog.setCanceledOnTouchOutside(true)
        NightLayout(context, null).showOverDialog(dialog)

        return dialog
    }


    companion object {

        /**
         * The listener set here survives activity recreation because the instance is retained;
         * after recreation, setListener re-attaches it on the found dialog.
         */
        fun newInstance(myContext: Context, onButtonClickedListener: Listener): NotificationsSettingsDialogFragment {
            val fragment = NotificationsSettingsDialogFragment()
            fragment.cancelListener = onButtonClickedListener
            fragment.withContext(myContext)
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
