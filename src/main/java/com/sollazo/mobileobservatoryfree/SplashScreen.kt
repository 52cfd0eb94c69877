/*
 * Runs the app's startup: it locks the orientation, applies the language and display preferences,
 * then shows a progress bar while LoadTask reads the previously run version and initializes data
 * on a background thread. Back on the main thread, it runs version-gated database copies and
 * migrations and prepares coordinate rendering. Each migration compares lastVersion with a
 * threshold through isVersionBefore, so lastVersion must be read before any of them run. When
 * loading ends, the activity forwards to MobileObservatoryNew if a non-empty place is stored.
 * Otherwise it opens LocationListActivity, and an OK result from there also leads to
 * MobileObservatoryNew.
 */
package com.sollazo.mobileobservatoryfree

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.database.sqlite.SQLiteException
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.sollazo.mobileobservatoryfree.activities.LocationListActivity
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel
import com.sollazo.mobileobservatoryfree.database.DashboardDatabaseHelper
import com.sollazo.mobileobservatoryfree.database.DataBaseMenuItemsHelper
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper
import com.sollazo.mobileobservatoryfree.database.LocationDatabase2
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog
import com.sollazo.mobileobservatoryfree.database.ObjectDescriptionDatabase
import com.sollazo.mobileobservatoryfree.database.SkyDatabaseUpdater
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar
import com.sollazo.mobileobservatoryfree.draw.TipOfTheDayDialogFragment
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew
import com.sollazo.mobileobservatoryfree.tools.FileUtils
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting
import com.sollazo.mobileobservatoryfree.tools.NightModeSettings
import com.sollazo.skyview.TraceRecorder
import net.danlew.android.joda.JodaTimeAndroid
import java.util.Locale

class SplashScreen : AppCompatActivity() {
  /**
   * Set from the return value of LocationDatabase2.createDatabase and forwarded to
   * MobileObservatoryNew as IsFirstInstall.
   */
  private var isFirstInstall: Boolean = false
  private var versionName: String? = null

  /**
   * Stays 1 if the package lookup in initLoad fails; startupSequence writes it to
   * SkyviewPreferences under "Version".
   */
  private var versionCode = 1
  /**
   * Starts at 1, so until readLastVersion fills it, every isVersionBefore check with a threshold
   * above 1 is true.
   */
  private var lastVersion = 1

  /**
   * Assigned in initLayout and dereferenced with !! everywhere, so loading may only start after
   * initLayout has run.
   */
  private var progressBar: TextProgressBar? = null
  private var launchTodaysBest: Boolean = false
  private val taskTracker: TraceRecorder = TraceRecorder()

  /**
   * The launch bundle kept by initLayout and handed to DatePositionModel in startupSequence.
   */
  private var savedState: Bundle? = null

  init {
    Log.d("SplashScreen", "constructor")
  }

  /**
   * Example: with lastVersion 530, thresholds 537 and 542 give true but 525 gives false, so
   * dashboard items are reset while menu items are kept.
   */
  private fun isVersionBefore(threshold: Int) = lastVersion < threshold

  /**
   * A failure while building the name index is only printed, so startup continues without it.
   */
  private fun checkLocationUpdate() {
    DataBaseStarsHelper.ensureCatalog(this, isVersionBefore(473))

    isFirstInstall = LocationDatabase2.createDatabase(this, isVersionBefore(VERSION_LOCATION))
    if (isFirstInstall) {
      try {
        LocationDatabase2.getInstance(this).createNameIndex()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  private fun runMigrations() {
    // The minor planet catalog is updated only when ensureCatalogCopied returns true.
    if (MinorPlanetCatalog.ensureCatalogCopied(this, isVersionBefore(110))) {
      MinorPlanetCatalog.getInstance(this).update()
    }
    if (isVersionBefore(525)) {
      DataBaseMenuItemsHelper.getInstance(this).resetToDefaults(this)
    }
    if (isVersionBefore(537)) {
      DashboardDatabaseHelper.getInstance(this).resetItems(this)
    }
  }

  private fun onLoadHook() {
  }

  // Locks the screen to its current orientation, taking the natural orientation of the device into account
  private fun getScreenRotation(): Int {
    val display = windowManager.defaultDisplay
    val rotation = display.rotation
    val dm = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(dm)
    val width = dm.widthPixels
    val height = dm.heightPixels
    // The first branch covers a natural-portrait device, the else branch a natural-landscape one.
    // Example: a tablet at ROTATION_0 with width greater than height falls to the else branch and
    // gives LANDSCAPE; at ROTATION_90 with height greater than width it gives PORTRAIT.
    return when {
        ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
            ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                width > height) -> when (rotation) {
            Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        else -> when (rotation) {
            Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }
  }

  /**
   * Background half of startup; together with initLoad, onPostExecute and startupSequence, its
   * advance calls add up to PROGRESSBAR_TOTAL (3 + 2 + 1 + 7 = 13).
   */
  private inner class LoadTask : AsyncTask<String, Void, Void>() {
    override fun doInBackground(vararg params: String): Void? {
      // Read first, because initLoad and every later version check depend on it.
      lastVersion = readLastVersion(this@SplashScreen)
      publishProgress()
      initLoad()
      publishProgress()
      onLoadHook()
      publishProgress()
      return null
    }

    /**
     * Each publishProgress call above is delivered here on the main thread.
     */
    override fun onProgressUpdate(vararg values: Void) {
      progressBar!!.advance()
    }

    /**
     * Runs on the main thread, so the database work in startupSequence runs there too.
     */
    override fun onPostExecute(result: Void?) {
      advanceWithText(progressBar!!, getString(R.string.ReadDatabases))
      try {
        startupSequence()
      } catch (e: SQLiteException) {
        val builder = AlertDialog.Builder(this@SplashScreen)
        builder.setMessage(getString(R.string.ErrorStarDatabaseCanNotBeWritten)).setCancelable(false)
            .setPositiveButton(getString(R.string.Ok)) { dialog, _ ->
              dialog.cancel()
              finish()
            }
        builder.setTitle("Mobile Observatory ${versionName!!}")
        val splashScreenAlert = builder.create()
        splashScreenAlert.show()
        return
      }

      // A stored, non-empty place goes straight to the main screen; otherwise the code below asks
      // for a location.
      val locationHolder = LocationHolder.getInstance(this@SplashScreen, true)
      if (locationHolder.place != null) {
        val place = locationHolder.place
        if (!place.isEmpty) {
          val intent = Intent()
          intent.setClass(this@SplashScreen, MobileObservatoryNew::class.java)
          intent.putExtra("IsFirstInstall", isFirstInstall)
          intent.putExtra("LastVersion", lastVersion)
          intent.putExtra("LAUNCH_TODAYS_BEST", launchTodaysBest)
          taskTracker.stop("UpdateContentTask")
          startActivity(intent)
          finish()
          return
        }
      }
      // The result comes back to onActivityResult under REQUEST_LOCATION.
      val locationListActivity = Intent(this@SplashScreen, LocationListActivity::class.java)
      locationListActivity.putExtra("AutoDetectLocation", true)
      startActivityForResult(locationListActivity, REQUEST_LOCATION)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Log.d("SplashScreen:onCreate", "start")
    // Must run before the layout is set, so the splash never rotates during loading.
    requestedOrientation = getScreenRotation()
    JodaTimeAndroid.init(this)
    val prefs = PreferenceManager.getDefaultSharedPreferences(this).edit()
    // Stores the current nanoTime minus 100 seconds (100 × 1,000,000,000 ns).
    prefs.putLong("IntersitialAdShownTimeNano", System.nanoTime() - 100 * 1000000000L)
    prefs.commit()
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      val w = window
      w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      // Opaque black in ARGB.
      w.navigationBarColor = -0x1000000
    }
    // The stored value "default" means the system locale's language.
    var language: String? = PreferenceManager.getDefaultSharedPreferences(this).getString("preferenceLanguage", "default")
    if (language == "default") {
      val locale = Locale.getDefault()
      language = locale.language
    }
    val localeLanguage = language
    val bundle = intent.extras
    if (bundle != null)
      // Passed on unchanged as LAUNCH_TODAYS_BEST when leaving for MobileObservatoryNew.
      launchTodaysBest = bundle.getBoolean("LAUNCH_TODAYS_BEST")
    val resources: Resources
    val config: Configuration

    resources = baseContext.resources

    // Changes the locale on the base context's resources, so the strings loaded afterwards use the
    // chosen language.
    config = Configuration(resources.configuration)
    config.setLocale(Locale(localeLanguage!!))
    resources.updateConfiguration(config, resources.displayMetrics)
    NightModeSettings.setNightMode(PreferenceManager.getDefaultSharedPreferences(this), false)
    // Reuses the editor created above, which needs its own commit.
    prefs.putBoolean("preferenceTimeLapseSkyVew", false)
    prefs.commit()

    try {
      versionName = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName
    } catch (e: Exception) {
      // The fallback keeps the versionName!! uses in the dialogs and layout from failing.
      versionName = "1.0"
    }

    val DIALOG_MODE = 0
    val MODE_LAYOUT = 0
    val MODE_BETA_DIALOG = 1
    val MODE_LOGCAT_DIALOG = 2
    // Each path ends in initLayout: directly, after the beta dialog is dismissed, or after "No" in
    // the log dialog.
    when (DIALOG_MODE) {
      MODE_LAYOUT -> initLayout(savedInstanceState)
      MODE_BETA_DIALOG -> showBetaDialog(savedInstanceState)
      MODE_LOGCAT_DIALOG -> showLogCatDialog(savedInstanceState)
    }
  }

  /**
   * Runs when the activity comes back after being stopped, for example on return from
   * LocationListActivity. It repeats the location check of onPostExecute without reloading the
   * data.
   */
  override fun onRestart() {
    super.onRestart()
    lastVersion = readLastVersion(this)
    isFirstInstall = LocationDatabase2.createDatabase(this, isVersionBefore(VERSION_LOCATION))
    val locationHolder = LocationHolder.getInstance(this, true)
    if (locationHolder.place != null) {
      val place = locationHolder.place
      if (!place.isEmpty) {
        val intent = Intent()
        intent.setClass(this, MobileObservatoryNew::class.java)
        intent.putExtra("IsFirstInstall", isFirstInstall)
        intent.putExtra("LastVersion", lastVersion)
        intent.putExtra("LAUNCH_TODAYS_BEST", launchTodaysBest)
        startActivity(intent)
        finish()
        return
      }
    }
    val locationListActivity = Intent(this, LocationListActivity::class.java)
    locationListActivity.putExtra("AutoDetectLocation", true)
    startActivityForResult(locationListActivity, REQUEST_LOCATION)
  }

  /**
   * Because a bundle is then non-null, savedState on a recreated activity carries this flag to
   * DatePositionModel.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean("running", true)
  }

  /**
   * Called from doInBackground, off the main thread; it advances the bar twice.
   */
  private fun initLoad() {
    advanceWithText(progressBar!!, getString(R.string.Initialize))
    try {
      val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
      versionCode = packageInfo.versionCode
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
    }

    LanguageSetting.setCurrentLanguage(this@SplashScreen, PreferenceManager.getDefaultSharedPreferences(this).getString("preferenceLanguage", "default"))

    // Versions before 123 leave a twilight.dat file that is removed here.
    if (isVersionBefore(123)) {
      val twilightFile = FileUtils.getInternalFilePath(this, "twilight.dat")
      if (FileUtils.fileExists(twilightFile))
        FileUtils.deleteFile(twilightFile)
    }

    VsopData.getInstanceWithData(this)
    progressBar!!.advance()
  }

  private fun advanceWithText(bar: TextProgressBar, text: String) {
    bar.advance()
    bar.setText(text)
  }

  /**
   * TIME_RUNNING is saved with apply, which writes asynchronously, before the task starts.
   */
  private fun startLoadTask() {
    val settings = PreferenceManager.getDefaultSharedPreferences(this)
    val editor = settings.edit()
    editor.putBoolean("TIME_RUNNING", true)
    editor.apply()
    LoadTask().execute()
  }


  /**
   * Loading starts only from the dismiss listener, so the layout and progress bar wait for the
   * dialog.
   */
  private fun showBetaDialog(savedInstanceState: Bundle?) {
    val dialog = TipOfTheDayDialogFragment.newInstance(
        R.string.BetaTesterMode,
        R.string.BetaTesterMode,
        "BETA3")
    dialog.setDialogTitle("Mobile Observatory ${versionName!!}")
    dialog.setDismissListener {
      initLayout(savedInstanceState)
    }
    dialog.showIfEnabled(supportFragmentManager, "BETA3", this, "BETA3")
  }

  /**
   * "Yes" replaces the splash with LogCatReader and never loads; "No" continues the normal
   * startup.
   */
  private fun showLogCatDialog(savedInstanceState: Bundle?) {
    val builder = AlertDialog.Builder(this)
    builder.setMessage(R.string.StartLogCat).setCancelable(false).setPositiveButton(getString(R.string.Yes)) { dialog, _ ->
      run {
        val intent = Intent()
        intent.setClass(this@SplashScreen, LogCatReader::class.java)
        startActivity(intent)
        dialog.cancel()
        finish()
      }
    }.setNegativeButton(getString(R.string.No)) { dialog, _ ->
      run {
        dialog.cancel()
        initLayout(savedInstanceState)
      }
    }
    val sedErrorAlert = builder.create()
    sedErrorAlert.show()
  }

  /**
   * Sets progressBar and savedState before startLoadTask, since LoadTask and startupSequence read
   * both.
   */
  private fun initLayout(savedInstanceState: Bundle?) {
    setContentView(R.layout.splash)
    savedState = savedInstanceState
    (findViewById<View>(R.id.textViewVersion) as TextView).text = "Version ${versionName!!}"
    progressBar = findViewById<View>(R.id.progressBarLong) as TextProgressBar
    progressBar!!.setMax(PROGRESSBAR_TOTAL)
    startLoadTask()
  }

  /**
   * Order matters: the catalogs and databases are copied or migrated before the version is
   * recorded, and coordinates are built from the date position before RenderScript and icons are
   * set up on them.
   */
  private fun startupSequence() {
    checkLocationUpdate()
    progressBar!!.advance()

    runMigrations()
    progressBar!!.advance()

    ObjectDescriptionDatabase.ensureDatabaseCopied(this, isVersionBefore(401))
    progressBar!!.advance()

    SkyDatabaseUpdater.ensureUpdated(this, this.isVersionBefore(542))

    // Written only after the steps above return without throwing.
    val edit = getSharedPreferences("SkyviewPreferences", MODE_PRIVATE).edit()
    edit.putInt("Version", versionCode)
    edit.commit()

    val position = DatePositionModel(this, this.savedState, true)
    progressBar!!.advance()

    val coordinates = ObjectCoordinatesManager.getInstance(this, position.datePosition)
    progressBar!!.advance()

    coordinates!!.initRenderScript(this)
    progressBar!!.advance()

    coordinates.loadIcons(this)
    progressBar!!.advance()
  }

  @Deprecated("Deprecated in Java")
  @Suppress("DEPRECATION")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Since onActivityResult is delivered after onRestart, the isFinishing check stops a second
    // launch when onRestart has already forwarded and finished. A cancelled result leaves the
    // splash showing.
    if (requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK && !isFinishing) {
      val intent = Intent()
      intent.setClass(this@SplashScreen, MobileObservatoryNew::class.java)
      intent.putExtra("IsFirstInstall", isFirstInstall)
      intent.putExtra("LastVersion", lastVersion)
      intent.putExtra("LAUNCH_TODAYS_BEST", launchTodaysBest)
      taskTracker.stop("UpdateContentTask")
      startActivity(intent)
      finish()
    }
  }

  companion object {
    /**
     * Request code for LocationListActivity, matched in onActivityResult.
     */
    private val REQUEST_LOCATION = 2
    private val VERSION_LOCATION = 110
    private const val PROGRESSBAR_TOTAL = 13
    val requestLocationCode = 488
    // the first version whose data files MobileObservatoryNew keeps; files of older versions are removed
    private const val DATA_VERSION = 542
    /**
     * Returns the same value (542) as the threshold passed to SkyDatabaseUpdater in
     * startupSequence.
     */
    @JvmStatic fun getDataVersion() = DATA_VERSION
  }
}
