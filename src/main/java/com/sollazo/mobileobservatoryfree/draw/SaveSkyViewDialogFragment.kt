/*
 * Lets the user save the current sky view under a name, together with a thumbnail of it.
 * newInstance must create the fragment, because it assigns the sky view, adapter and store
 * directly to fields, and onCreate keeps them with setRetainInstance. onCreateDialog inflates the
 * form and, on Android O and later, shows a 400-pixel-wide preview taken from the SkyView drawing
 * cache. The Save handler takes a 200-wide thumbnail, builds a SkyViewSave from the settings and
 * the sky view's path type, writes it to the store, adds it to the adapter and dismisses the
 * dialog.
 */
package com.sollazo.mobileobservatoryfree.draw

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.SkyViewSave
import com.sollazo.mobileobservatoryfree.SkyViewSave.DrawMode
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel
import com.sollazo.mobileobservatoryfree.database.SkyViewSaveStore
import com.sollazo.mobileobservatoryfree.tools.ItemAdapter
import com.sollazo.mobileobservatoryfree.tools.NightLayout
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment
import com.sollazo.skyview.SkyView

class SaveSkyViewDialogFragment : ObservatoryFragment() {
    /**
     * Holds the 400-wide preview after onCreateDialog, then the 200-wide thumbnail taken on save,
     * which is stored in the record. It is null on save below Android O.
     */
    private var thumbnail: Bitmap? = null
    private var skyViewBitmap: Bitmap? = null
    /**
     * This is set only by newInstance. onCreate checks isInitialized to detect an instance the
     * system recreated without it.
     */
    private lateinit var skyView: SkyView
    private var adapter: ItemAdapter? = null
    private lateinit var dataBaseSkyViewSaveHelper: SkyViewSaveStore

    private var cache: HashMap<Any, Any>? = null

    companion object FACTORY {

        /**
         * The fields are assigned directly and the arguments Bundle stays empty, so nothing here
         * can be rebuilt from saved state.
         */
        fun newInstance(
            skyView: SkyView,
            model: DatePositionModel,
            adapter: ItemAdapter?,
            dataBaseSkyViewSaveHelper: SkyViewSaveStore
        ): SaveSkyViewDialogFragment {
            val f = SaveSkyViewDialogFragment()

            f.skyView = skyView
            f.withSettings(model)
            f.adapter = adapter
            f.dataBaseSkyViewSaveHelper = dataBaseSkyViewSaveHelper

            val args = Bundle()

            f.arguments = args
            return f
        }
    }

    override fun onDestroyView() {
        val dialog = this.dialog

        // Clear the dismiss message of a retained dialog
        if (dialog != null && retainInstance) {
            dialog.setDismissMessage(null)
        }
        super.onDestroyView()

        clearCache()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context, R.style.MyDialogFragmentStyle)

        // This throws if the fragment is not attached to an activity.
        val activity = this.activity!!
        val inflater = activity.getLayoutInflater()

        val v = inflater.inflate(R.layout.save_skyview_situation_layout, null)

        setStyle(
            2,
            theme
        )

        builder.setTitle(R.string.SaveDateLocation)

        val input = v.findViewById<EditText>(R.id.editText)!!
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        input.setHint(R.string.SaveSkyViewHint)

        // The drawing cache is read only on API 26 and later. On older versions the image view
        // gets no preview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            skyView!!.setDrawingCacheEnabled(true)
            try {
                skyViewBitmap = skyView!!.getDrawingCache(true)

                if (skyViewBitmap != null) {
                    // Height-to-width ratio as a double. For example, a 1080x1920 view gives h ≈
                    // 1.778, so the preview is 400x711.
                    val h = skyViewBitmap!!.getHeight() / skyViewBitmap!!.getWidth().toDouble()

                    thumbnail = Bitmap.createScaledBitmap(skyViewBitmap!!, 400, (400 * h).toInt(), true)

                    skyView!!.setDrawingCacheEnabled(false)
                    val imageView = v.findViewById<ImageView>(R.id.imageView)
                    imageView.setImageBitmap(thumbnail)
                }
            } catch (ex: Exception) {
            }
        }


        v.findViewById<View>(R.id.buttonSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Read the name entered by the user.
                val nameInput = input

                val value = nameInput.getText().toString()

                // An empty name opens the alert below. A name of only spaces passes this check.
                if (value.length > 0) {
                    var key: String? = null
                    // The saved key is null when no object is selected.
                    if (settings!!.selectedObject != null)
                        key = settings.selectedObject!!.key

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        skyView!!.setDrawingCacheEnabled(true)
                        try {
                            skyViewBitmap = skyView!!.getDrawingCache(true)

                            if (skyViewBitmap != null) {
                                val h = skyViewBitmap!!.getHeight() / skyViewBitmap!!.getWidth().toDouble()

                                // Same ratio as the preview, at half the width. For example,
                                // 1080x1920 gives a 200x355 thumbnail.
                                thumbnail = Bitmap.createScaledBitmap(skyViewBitmap!!, 200, (200 * h).toInt(), true)
                                skyView!!.setDrawingCacheEnabled(false)
                            }
                        } catch (ex: Exception) {
                        }
                    } else {
                        // Below Android O the record is saved without a thumbnail.
                        thumbnail = null
                    }

                    val mode = DrawMode.None
                    // Stores the path type as its string form, or null when the path drawer has
                    // none.
                    val type = if (skyView!!.getSkyPathDrawer().pathType != null) skyView!!.getSkyPathDrawer().pathType!!.toString() else null
                    // Stores a copy of datePosition, not the shared object, with the centre, zoom,
                    // key, path type, thumbnail and DrawMode.None.
                    val skyViewSave = SkyViewSave(0, value, "", settings!!.datePosition.copy()
                                                  , settings!!.centerAzimuth, settings!!.centerAltitude
                                                  , settings!!.zoom
                                                  , key
                                                  , type
                                                  , thumbnail
                                                  , mode
                    )

                    // Writes to the store first, then to the list adapter, which may be absent.
                    dataBaseSkyViewSaveHelper.add(skyViewSave)
                    adapter?.add(skyViewSave)


                    // Dismisses only after a successful save. An empty name keeps the form open.
                    dismiss()
                } else {
                    // This alert is not cancelable, so only its OK button closes it.
                    val alertDialog = AlertDialog.Builder(context)
                        .setMessage(R.string.PleaseEnterName)
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.Ok), DialogCancelListener)
                    alertDialog.create().show()
                }
            }
        })

        v.findViewById<View>(R.id.buttonCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })

        builder.setView(v)
        val dialog = builder.create()

        // Tapping outside the dialog cancels it without saving.
        dialog.setCanceledOnTouchOutside(true)

        val tmpLayout = NightLayout(context, null)
        tmpLayout.showOverDialog(dialog)

        return dialog
    }

    fun clearCache() {
        if (cache != null) cache!!.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the sky view, adapter and store fields across configuration
        // changes.
        setRetainInstance(true)
        if (!::skyView.isInitialized) { // restored by the system without the sky view it saves: it goes
            // Turning showsDialog off stops a dialog from being built for this instance before it
            // is dismissed.
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }
}
