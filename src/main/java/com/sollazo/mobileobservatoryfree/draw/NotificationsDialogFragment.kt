/*
 * Shows a dialog asking the user to turn on notifications, with the stored notification location
 * and controls to follow the device location, pick another place, open the notification
 * preferences, accept or decline. show() uses the fragment arguments and a boolean in the default
 * shared preferences to decide whether the dialog appears at all. onCreate loads those
 * preferences, onCreateDialog builds the view and wires every button, and onResume refreshes the
 * follow-location state and location text. The location is read as Gson JSON from
 * NotificationPreferencesDatabase, falling back to LocationHolder's place, and is held in
 * datePosition. Accepting writes the location, language and event preferences into that database
 * before calling NotificationScheduler.enableNotifications, while declining or cancelling only
 * records the checkbox choice.
 */
package com.sollazo.mobileobservatoryfree.draw

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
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

/**
 * Kept across configuration changes by the retainInstance set in onCreate; the views and
 * datePosition held in fields are assigned only in onCreateDialog, so onResume relies on
 * onCreateDialog having run first.
 */
class NotificationsDialogFragment : ObservatoryFragment() {

    /**
     * Set only by newInstance and not stored in the arguments; it is called only from the cancel
     * action, never from the No or OK buttons.
     */
    private var listener : ButtonClickedListener? = null
    private var locationText : TextView? = null

    private lateinit var rlFollowLocation : RelativeLayout
    private lateinit var cbFollowLocation : CheckBox

    private lateinit var sharedPrefs : SharedPreferences
    /**
     * Name of the boolean in the default shared preferences that decides whether show() displays
     * the dialog; a missing value reads as true.
     */
    private var preferencesKey : String? = null

    private lateinit var datePosition : DatePosition
    /**
     * When true, the checkbox is hidden, its value is never saved, and show() displays the dialog
     * whatever is stored under preferencesKey.
     */
    private var hideDontShowAgain = false
    /**
     * Built in onCreateDialog and attached as the dialog's cancel listener in onStart, which the
     * dialog lifecycle runs afterwards.
     */
    private var onCancelAction : (() -> Unit)? = null

    interface ButtonClickedListener {
        fun onButtonClicked()
    }

    /**
     * Reads the arguments itself because onCreateDialog has not run yet. Example:
     * hideDontShowAgain false and a stored false under preferencesKey means nothing is shown; the
     * first time, the key is missing, reads as true, and the dialog shows. A null preferencesKey
     * with hideDontShowAgain false also shows nothing.
     */
    override fun show(manager : FragmentManager,tag:String?) {
        arguments?.let {
            hideDontShowAgain = it.getBoolean("hideDontShowAgainBox")
            preferencesKey = it.getString("preferencesKey")
        }
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        if (hideDontShowAgain || (preferencesKey != null && preferences.getBoolean(preferencesKey, true))) {
            super.show(manager, tag)
        }
    }


    override fun onDestroyView() {
        dialog?.let {
            // For a retained instance, clearing the dismiss message stops it from being sent when
            // the view is destroyed on a configuration change, so the dialog survives.
            if(retainInstance) it.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.setOnCancelListener { onCancelAction?.invoke() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // sharedPrefs must be ready here, before onCreateDialog and onResume, which both read it.
        retainInstance = true
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    }


    companion object {
        /**
         * Callers need this factory: onCreateDialog dereferences arguments with !!, so an instance
         * without them throws.
         */
        fun newInstance(preferencesKey : String, hideDontShowAgain : Boolean, onButtonClickedListener: ButtonClickedListener): NotificationsDialogFragment {
            val nd = NotificationsDialogFragment()
            nd.listener = onButtonClickedListener
            val params = Bundle()
            params.putBoolean("hideDontShowAgainBox", hideDontShowAgain)
            params.putString("preferencesKey", preferencesKey)
            nd.arguments = params
            return nd
        }
    }

    override fun onResume() {
        super.onResume()
        // A missing value means following the device location, which hides the manual location
        // row.
        val followLocation = sharedPrefs.getBoolean(LocationListActivity.followLocationKey, true)
        cbFollowLocation.isChecked = followLocation
        if (followLocation) {
            rlFollowLocation.visibility = View.GONE
        } else {
            rlFollowLocation.visibility = View.VISIBLE
        }

        val converter =  Gson()
        // The current LocationHolder place, serialized, is the fallback when the database holds no
        // stored location.
        val defaultLocationJson = converter.toJson(LocationHolder.getInstance(context, false).place)
        val geoLocationJson =
            NotificationPreferencesDatabase.getInstance(context).getPreference(LocationListActivity.geoLocationKey,defaultLocationJson)

        var currentLocation: GeoLocation? = null
        // Parses once, then again after JsonRepair; if both fail, currentLocation stays null and
        // is still passed to setPlace.
        try {
            currentLocation = converter.fromJson(geoLocationJson,GeoLocation::class.java)
        } catch (e: Exception) {
            val repairedJson = JsonRepair.repair(geoLocationJson)
            try {
                currentLocation = converter.fromJson(repairedJson, GeoLocation::class.java)
            } catch (e2: Exception) {
                // location stays null
            }
        }
        // Re-reading on every resume means a location changed in the database while the dialog was
        // covered is shown here.
        datePosition.setPlace(currentLocation)
        locationText!!.text = datePosition.placeName
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read again so the fields are set even when the dialog is recreated without show() being
        // called.
        val arguments = arguments!!
        hideDontShowAgain = arguments.getBoolean("hideDontShowAgainBox")
        preferencesKey = arguments.getString("preferencesKey")

        val builder = AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)
        val inflater = activity!!.layoutInflater
        val convertView = inflater.inflate(R.layout.notifications_dialog_fragment, null)
        builder.setTitle(R.string.Notifications)

        // One editor is shared by the follow-location checkbox, the No and OK buttons, and the
        // cancel action.
        val editor = sharedPrefs.edit()

        val checkBox = convertView.findViewById<View>(R.id.checkBox) as CheckBox
        // With the checkbox hidden, the handlers below never save its state.
        if (hideDontShowAgain)
            checkBox.visibility = View.GONE

        cbFollowLocation = convertView.findViewById(R.id.checkBoxFollowLocation)
        rlFollowLocation = convertView.findViewById(R.id.relativeLayoutLocation)
        // Ticking follow-location hides the manual location row and saves the choice at once with
        // apply(), which writes asynchronously.
        cbFollowLocation.setOnClickListener {
            rlFollowLocation.visibility = if (cbFollowLocation.isChecked) View.GONE else View.VISIBLE
            editor.putBoolean(LocationListActivity.followLocationKey,cbFollowLocation.isChecked)
            editor.apply()
        }

        (convertView.findViewById<View>(R.id.textView) as TextView).setText(R.string.AskToActivateNotifications)
        locationText = convertView.findViewById<View>(R.id.textViewLocation) as TextView

        val converter =  Gson()
        val defaultLocationJson = converter.toJson(LocationHolder.getInstance(context,false).place)
        val notificationPreferencesSQLite = NotificationPreferencesDatabase.getInstance(context)
        val geoLocationJson = notificationPreferencesSQLite.getPreference(LocationListActivity.geoLocationKey,defaultLocationJson)

        // Same two-step parse as in onResume, with a null location if both attempts fail.
        var currentLocation: GeoLocation? = null
        try {
            currentLocation = converter.fromJson(geoLocationJson,GeoLocation::class.java)
        } catch (e: Exception) {
            val repairedJson = JsonRepair.repair(geoLocationJson)
            try {
                currentLocation = converter.fromJson(repairedJson, GeoLocation::class.java)
            } catch (e2: Exception) {
                // location stays null
            }
        }

        val currentDate = CurrentDate.getInstance(context)
        // datePosition is created only here; onResume, the change-location button and the OK
        // button all rely on it.
        datePosition = DatePosition(currentDate,currentLocation)
        locationText!!.text = datePosition.placeName

        convertView.findViewById<View>(R.id.buttonChangeLocation).setOnClickListener{
            // The current place goes to LocationListActivity as JSON, with the edit flag set.
            val listJson = Gson().toJson(datePosition.getPlaceRef())

            val intent = Intent(context, LocationListActivity::class.java)
            intent.putExtra(LocationListActivity.geoLocationExtraKey,listJson)
            intent.putExtra(LocationListActivity.editLocationExtraKey,true)
            startActivity(intent)
        }

        (convertView.findViewById<View>(R.id.buttonNo) as Button).setOnClickListener {
            // Stores the inverse of the checkbox: ticked writes false under preferencesKey, so
            // show() skips the dialog next time; unticked writes true. commit() writes
            // synchronously before dismiss().
            if (!hideDontShowAgain) {
                editor.putBoolean(preferencesKey, !checkBox.isChecked)
                editor.commit()
            }
            dismiss()
        }

        (convertView.findViewById<View>(R.id.buttonOk) as Button).setOnClickListener {
            if (!hideDontShowAgain) {
                editor.putBoolean(preferencesKey, !checkBox.isChecked)
                editor.commit()
            }

            // context!! throws if the fragment is no longer attached when OK is tapped.
            val notificationScheduler = NotificationScheduler(context!!)
            val newLocationJson = Gson().toJson(datePosition.getPlaceRef())
            editor.commit()
            Log.d("NotificationsSettingsFragment:json",newLocationJson)
            Log.d("NotificationsSettingsFragment:datePosition shared",sharedPrefs.getString(LocationListActivity.geoLocationKey,""))
            // The place currently held in datePosition replaces the location read at creation or
            // resume.
            notificationPreferencesSQLite.setPreference(LocationListActivity.geoLocationKey, newLocationJson)

            //set language in notification preferences
            notificationPreferencesSQLite.setPreference("preferenceLanguage", sharedPrefs.getString("preferenceLanguage","default"))
            //migrate notification preferences to SQLite
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventSmallestSeparation", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventMoonPhases", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventConjunctionMoon", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventMoonOther", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventConjunctionPlanets", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventPlanetaryConstellations", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventStationary", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventPeroApogee", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventPerAphelion", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventBrilliance", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventMaxElongation", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventSunRiseSet", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventMorningEveningVisibility", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventOppositionStarsConstellations", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventMeteorShowers", true)
            notificationPreferencesSQLite.migratePreference(sharedPrefs,"preferenceShowNotificationsEventISS", true)
            Log.d("NotificationsSettingsFragment:datePosition sql",notificationPreferencesSQLite.getPreference(LocationListActivity.geoLocationKey,""))
            // Runs only after the location, the language and the 16 migratePreference calls above
            // have been written to the database, and receives this dialog's child fragment
            // manager.
            notificationScheduler.enableNotifications(childFragmentManager,true)
            dismiss()
        }

        (convertView.findViewById<View>(R.id.buttonPreferences) as Button).setOnClickListener {
            // Opens the preferences screen on top; the dialog stays open.
            val intent = Intent(context, PreferencesNotifications::class.java)
            context!!.startActivity(intent)
        }
        builder.setView(convertView)

        // Create the AlertDialog object and return it
        val dialog = builder.create()
        // Touching outside cancels the dialog, which runs onCancelAction through the listener set
        // in onStart.
        dialog.setCanceledOnTouchOutside(true)
        // Cancelling saves the checkbox choice the same way No does, then also notifies the
        // listener before dismissing.
        onCancelAction = {
            if (!hideDontShowAgain) {
                editor.putBoolean(preferencesKey, !checkBox.isChecked)
                editor.commit()
            }
            listener?.onButtonClicked()
            dismiss()
        }
        NightLayout(context,null).showOverDialog(dialog)
        return dialog
    }

}
