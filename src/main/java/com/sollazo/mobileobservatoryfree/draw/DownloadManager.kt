/*
 * Keeps one shared set of DownloadDialog objects, one per downloadable dataset, each tied to a
 * local target path, a remote data file, an optional version file, a title string, a preference
 * name and further settings. Callers get the instance from getInstance, then call resume to
 * prepare every dialog and attach the listener that acts once its download reports state 1:
 * unzipping archives, reloading catalogs through ObjectCoordinatesManager, or recording the
 * satellite update time. checkForUpdates initializes every dialog and release pauses every dialog.
 * The remaining methods show dialogs, swap listeners or put three of the dialogs into the
 * downloads submenu.
 */
package com.sollazo.mobileobservatoryfree.draw

import android.content.Context
import android.os.AsyncTask
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.sollazo.mobileobservatoryfree.DatePosition
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel
import com.sollazo.mobileobservatoryfree.database.DownloadDialog
import com.sollazo.mobileobservatoryfree.database.FeatureAccess
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog
import com.sollazo.mobileobservatoryfree.database.ObjectDescriptionDatabase
import com.sollazo.mobileobservatoryfree.database.PredefinedSkyViewDatabase
import com.sollazo.mobileobservatoryfree.database.StarCatalogDatabase
import com.sollazo.mobileobservatoryfree.tools.ZipExtractor
import android.widget.Toast
import java.io.IOException

/**
 * Singleton implementation for the management of all downloadable dataset via dialogs.
 */
class DownloadManager private constructor(context: Context,
                                          datePosition: DatePosition,
                                          fragmentManager: FragmentManager,
                                          model: DatePositionModel) {
    //region Definitions

    /**
     * Download dialogs.
     */
    private val starsCatalog = DownloadDialog(context, context.getFileStreamPath("faint_stars_new.zip")
            .toString(), "https://zima.co/MobileObservatory/faint_stars_new.zip", "https://zima.co/MobileObservatory/faint_stars_new_version1.txt", R.string.ASUCatalog, StarCatalogDatabase.getDownloadPreferenceName(), true, 150.0f, model)

    /**
     * The target is the database file path supplied by MinorPlanetCatalog, not an archive, so
     * nothing is unzipped; its listener in resume refreshes the coordinate lookups instead.
     */
    private val minorPlanets = DownloadDialog(context, MinorPlanetCatalog.getDatabaseFilePath(context), "https://zima.co/MobileObservatoryPro/minor_planets_new.db", "https://zima.co/MobileObservatoryPro/minor_planets_version3.txt", R.string.MinorPlanetsComets, "MinorPlanets3", true, 7.0f, model)

    /**
     * Like the minor planets, this downloads straight to a database path; its listener in resume
     * reloads the descriptions in ObjectCoordinatesManager.
     */
    private val objectDescriptions = DownloadDialog(context, ObjectDescriptionDatabase.getDatabaseFilePath(context), "https://zima.co/MobileObservatoryPro/object_descriptions_2.db", "https://zima.co/MobileObservatoryPro/object_descriptions_version3.txt", R.string.ObjectDescriptions, "ObjectDescriptions", true, 1.0f, model)

    /**
     * Unlike the other dialogs, this one gets null for the version file, and it is the only one
     * given an update interval, a date preference key and forced reload when it is built.
     */
    private val satellites = DownloadDialog(context, FeatureAccess.getDataFilePath(context), "https://zima.co/MobileObservatory/norad_visual.txt", null, R.string.ArtificialSatellites, "ArtificialSatellites", true, 1.0f, model)

    /**
     * Kotlin runs property initializers and init blocks from top to bottom, so this block must
     * stay below the satellites declaration it configures; it runs before the dialogs declared
     * after it are created.
     */
    init {
        satellites.setUpdateInterval(1)
        satellites.setForceReload(true)
        satellites.setDatePreferenceKey("ArtificialSatelliteDateVisual")
    }

    /**
     * Landscapes, Milky Way images and sounds are fetched as zip files under the app's files
     * directory, and their listeners in resume extract each one into that directory.
     */
    private val landscapes = DownloadDialog(context, context.getFileStreamPath("landscapes1.zip").toString(),
            "https://zima.co/MobileObservatory/landscapes1.zip", "https://zima.co/MobileObservatory/landscape1_version1.txt", R.string.DownloadLandscapes, "LandscapesDownloadedPreference3", true, 20f, model)

    private val milkyWay = DownloadDialog(context, context.getFileStreamPath("milkyway_images1.zip").toString(),
            "https://zima.co/MobileObservatory/milkyway_images1.zip", "https://zima.co/MobileObservatory/milkywayimages1_version1.txt", R.string.DownloadMilkyWay, "MilkyWayDownloadedPreference13", true, 10f, model)

    private val sounds = DownloadDialog(context, context.getFileStreamPath("ambient_music.zip").toString(),
            "https://zima.co/MobileObservatory/ambient_music.zip", "https://zima.co/MobileObservatory/ambient_music_version.txt"
            , R.string.DownloadSounds, "SoundsDownloadedPreference", true, 7F, model)

    /**
     * No extraction follows this download; resume gives it NoOpListener.
     */
    private val skyViewSaves = DownloadDialog(context, PredefinedSkyViewDatabase.getDatabaseFilePath(context),
            "https://zima.co/MobileObservatoryPro/skyview_save_predefined.db",
            "https://zima.co/MobileObservatoryPro/skyview_save_predefined_version.txt", R.string.PredefinedSkySaves, "PREFERENCE_DOWNLOADED", true, 1f, model)

    //endregion

    companion object {
        // Holds the dialogs built from the arguments of the first getInstance call.
        private var instance: DownloadManager? = null

        // Synchronized, so concurrent first calls cannot build two instances. Once an instance
        // exists, later calls return it and ignore their arguments, so a newer context or model
        // never reaches the dialogs. The result is declared nullable but is non-null after this
        // body runs.
        @JvmStatic @Synchronized fun getInstance(context: Context, datePosition: DatePosition,
                                                 fragmentManager: FragmentManager,
                                                 model: DatePositionModel) :DownloadManager? {
            if (instance == null) {
                instance = DownloadManager(context, datePosition, fragmentManager, model)
            }
            return instance
        }
    }

    /**
     * A listener that ignores every state; it is used as the post-download listener of the sky
     * view saves dialog.
     */
    object NoOpListener: DownloadDialog.DownloadListener {
        override fun onStateChanged(iState: Int) {
            // Do nothing.
        }
    }

    /**
     * Initializes the download dialogs.
     *
     * @param context Passed context
     */
    fun checkForUpdates(context: Context) {
        // All eight dialogs are initialized in declaration order; release pauses the same eight.
        starsCatalog.initialize(context)
        minorPlanets.initialize(context)
        objectDescriptions.initialize(context)
        satellites.initialize(context)
        landscapes.initialize(context)
        milkyWay.initialize(context)
        sounds.initialize(context)
        skyViewSaves.initialize(context)
    }

    /**
     * Sets a new download listener for the landscapes dataset and shows its dialog.
     *
     * @param context Current context
     * @param listener New listener
     */
    fun updateLandscapes(context: Context, listener: DownloadDialog.DownloadListener) {
        landscapes.setDownloadListener(listener)
        // Force reload is switched off on every call, so a landscapes dialog opened from here
        // never runs with that setting still on.
        landscapes.setForceReload(false)
        landscapes.showDialog(context)
    }

    /**
     * Sets a new download listener for the Milky Way dataset and shows its dialog.
     *
     * @param context Current context
     * @param listener New listener
     */
    fun updateMilkyWay(context: Context, listener: DownloadDialog.DownloadListener) {
        milkyWay.setDownloadListener(listener)
        // Same sequence as updateLandscapes: listener first, then force reload off, then the
        // dialog is shown.
        milkyWay.setForceReload(false)
        milkyWay.showDialog(context)
    }

    /**
     * Triggers a forced reload of the object descriptions.
     *
     * @param context Current context
     */
    fun updateSatellites(context: Context) {
        // The force flag is set before checkForUpdate so that call sees it; nothing here resets it
        // afterwards.
        objectDescriptions.setForceReload(true)
        objectDescriptions.checkForUpdate(context)
    }

    /**
     * Pauses all download dialogs.
     * @param context current context
     */
    fun release(context: Context) {
        // Pauses the same eight dialogs that checkForUpdates initializes.
        starsCatalog.pause(context)
        minorPlanets.pause(context)
        objectDescriptions.pause(context)
        satellites.pause(context)
        landscapes.pause(context)
        milkyWay.pause(context)
        sounds.pause(context)
        skyViewSaves.pause(context)
    }

    /**
     * Gets the download dialog of the landscapes.
     * @return Associated download dialog
     */
    fun getLandscapes(): DownloadDialog? {
        return this.landscapes
    }

    /**
     * Gets the download dialog of the Milky Way images.
     * @return Associated download dialog
     */
    fun getMilkyWay(): DownloadDialog? {
        return this.milkyWay
    }

    /**
     * Sets the listener of the landscapes download
     */
    fun setLandscapeListener(listener: DownloadDialog.DownloadListener) {
        // Only replaces the listener; unlike updateLandscapes it neither changes force reload nor
        // shows the dialog.
        this.landscapes.setDownloadListener(listener)
    }

    /**
     * Sets the listener of the Milky Way download
     */
    fun setMilkyWayListener(listener: DownloadDialog.DownloadListener) {
        this.milkyWay.setDownloadListener(listener)
    }

    /**
     * Shows the downloads menu structure and fills in the list of dialogs.
     * @param context Current context
     * @param view Current view
     */
    fun bindDownloadMenu(context: Context, view: View, model: DatePositionModel) {
        // The cast requires the view to contain a SubMenuDownloadStructure under this id; if it is
        // missing or of another type, the cast throws.
        val structure = view.findViewById<View>(R.id.subMenuStructureDownloads) as SubMenuDownloadStructure
        structure.visibility = View.VISIBLE
        structure.setDatePositionModel(model)
        structure.setTopItemDetails(R.drawable.ic_action_download, R.string.Downloads,
                R.string.DownloadsDescription, 0)

        PreferenceManager.getDefaultSharedPreferences(context)

        // Only three dialogs are listed, in this order: minor planets, satellites, object
        // descriptions. The other five are not added to the menu.
        structure.addDownloadItem(0, R.string.MinorPlanetsComets,
                R.string.DownloadMinorPlanetsDescription, R.drawable.menu_item_download, minorPlanets)
        structure.addDownloadItem(0, R.string.ArtificialSatellites,
                R.string.ArtificialSatellitesDescription, R.drawable.menu_item_download, satellites)
        structure.addDownloadItem(0, R.string.ObjectDescriptions,
                R.string.ObjectDescriptionsDescription, R.drawable.menu_item_download, objectDescriptions)
    }

    /**
     * Attaches the post-download listeners of all download dialogs.
     *
     * @param context Current context
     */
    fun resume(context: Context, datePosition: DatePosition) {

        // Add listener for the extended star catalog to extract after download.
        starsCatalog.prepare(context)
        // State 1 is the only state that acts. Star extraction runs in ExtractStarsTask because it
        // unzips the archive and then loads databases, both of which happen off the main thread
        // there.
        starsCatalog.setPostDownloadListener(object: DownloadDialog.DownloadListener {
            override fun onStateChanged(iState: Int) {
                if (iState == 1) {
                    ExtractStarsTask(context).execute()
                }
            }
        })
        minorPlanets.prepare(context)
        minorPlanets.setPostDownloadListener(object: DownloadDialog.DownloadListener {
            override fun onStateChanged(iState: Int) {
                if (iState == 1) {
                    // The manager is looked up on each callback with the context and datePosition
                    // that were captured when resume was called.
                    val manager = ObjectCoordinatesManager.getInstance(context, datePosition)
                    manager.refreshLookups(context, true)
                    manager.loadArtificialSatellites(context, datePosition)
                    // Reset the cached dates.
                    manager.lastCheckPosition = null
                    // Both cached positions are cleared after reloading, so the next check and
                    // overlay pass start again instead of reusing positions from before the new
                    // catalog.
                    manager.lastOverlayPosition = null
                }
            }
        })
        objectDescriptions.prepare(context)
        objectDescriptions.setPostDownloadListener(object: DownloadDialog.DownloadListener {
            override fun onStateChanged(iState: Int) {
                if (iState == 1) {
                    val manager = ObjectCoordinatesManager.getInstance(context, datePosition)
                    manager.reloadObjectDescriptions(context)
                }
            }
        })

        // Add listener to the satellite loading and update
        satellites.prepare(context)
        satellites.setPostDownloadListener(object: DownloadDialog.DownloadListener {
            override fun onStateChanged(iState: Int) {
                if (iState == 1) {

                    // Store the time of this update
                    val editor = PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                    // The current time is saved in milliseconds, and commit writes it
                    // synchronously, so it is stored before the background load begins.
                    editor.putLong("PREFERENCE_ARTIFICIAL_SATELLITE_DATE",
                            System.currentTimeMillis())
                    editor.commit()
                    ObjectCoordinatesManager
                            .getInstance(context, datePosition)
                            .startBackgroundLoad(context)
                }
            }
        })
        landscapes.prepare(context)
        landscapes.setPostDownloadListener(object: DownloadDialog.DownloadListener {
            override fun onStateChanged(iState: Int) {
                if (iState == 1) {
                    // Extraction runs inside the listener callback itself, on whatever thread
                    // DownloadDialog calls it from. An IOException is only printed and does not
                    // reach the dialog.
                    val unzipper = ZipExtractor()
                    try {
                        unzipper.unzip(context, context.getFileStreamPath("landscapes1.zip").toString(), context.filesDir.toString())
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        })
        milkyWay.prepare(context)
        milkyWay.setPostDownloadListener(object: DownloadDialog.DownloadListener {
            override fun onStateChanged(iState: Int) {
                if (iState == 1) {
                    // Same extraction as for landscapes, using the Milky Way archive name that the
                    // dialog was built with.
                    val unzipper = ZipExtractor()
                    try {
                        unzipper.unzip(context, context.getFileStreamPath("milkyway_images1.zip").toString(), context.filesDir.toString())
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        })
        sounds.prepare(context)
        sounds.setPostDownloadListener(object: DownloadDialog.DownloadListener {
            override fun onStateChanged(iState: Int) {
                if (iState == 1) {
                    // Same extraction, using the ambient music archive name that the dialog was
                    // built with.
                    val unzipper = ZipExtractor()
                    try {
                        unzipper.unzip(context, context.getFileStreamPath("ambient_music.zip").toString(), context.filesDir.toString())
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        })
        skyViewSaves.prepare(context)
        // The sky view saves need no step after download, so a listener that ignores every state
        // is attached.
        skyViewSaves.setPostDownloadListener(NoOpListener)
    }

    /**
     * Async task that extracts the downloaded faint star catalog.
     */
    private inner class ExtractStarsTask(private val context: Context) : AsyncTask<Void, Void, Void>() {
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute only
         * after doInBackground has returned, so the read sees the final value.
         */
        private var extractionFailed = false

        override fun doInBackground(vararg args: Void): Void? {
            val unzipper = ZipExtractor()
            try {
                // The star archive is extracted into the directory that StarCatalogDatabase
                // provides, not into filesDir as the other archives are.
                unzipper.unzip(context, context.getFileStreamPath("faint_stars_new.zip").toString(), StarCatalogDatabase.getExtractionDirectory(context))
            } catch (e: IOException) {
                e.printStackTrace()
                extractionFailed = true
                // If unzipping fails, the downloaded flag under the star catalog's key is set to
                // false and committed at once. The task then returns, and onPostExecute shows no
                // toast.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean(DownloadDialog.getPreferenceKey(StarCatalogDatabase.getDownloadPreferenceName()), false).commit()
                return null
            }

            val preferences = PreferenceManager.getDefaultSharedPreferences(context).edit()
            try {
                // The manager is requested with a null datePosition here.
                val manager = ObjectCoordinatesManager.getInstance(context, null)
                manager.loadDatabases(context)
            } catch (e: Exception) {
                // If loadDatabases fails, the same flag is cleared in the pending editor.
                // extractionFailed stays false, so the ready toast is still shown.
                preferences.putBoolean(DownloadDialog.getPreferenceKey(StarCatalogDatabase.getDownloadPreferenceName()), false)
            }
            try {
                // The commit writes either the cleared flag or an empty edit when loading
                // succeeded.
                preferences.commit()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPreExecute() {
            // Runs on the main thread before doInBackground starts.
            Toast.makeText(context, context.getString(R.string.ExtractingArchive), Toast.LENGTH_LONG).show()
        }

        override fun onPostExecute(aVoid: Void?) {
            // After a failed extraction the task ends without a message; otherwise the ready toast
            // is shown.
            if (extractionFailed) return
            Toast.makeText(context, context.getString(R.string.ExtendedStarsReady), Toast.LENGTH_LONG).show()
        }
    }
}
