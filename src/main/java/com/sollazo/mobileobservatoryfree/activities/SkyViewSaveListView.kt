/*
 * Lists the saved sky views from a SkyViewSaveStore and, when one is tapped, offers a menu for it.
 * The menu can restore the save into the sky model, rename it, delete it or export it as a menu
 * item. setDataSource fills the list and installs the tap handler. setSkyViewModel and
 * setModelHost supply the model and host that the restore paths use, so they must be set before a
 * restore entry is chosen. The store's availability decides which menu and handler are used, and
 * the writable menu's extra rename entry shifts delete and export down by one position. A restore
 * writes the date, centre, field of view, selected object and path into the model, then asks the
 * host to reapply the view when it renders.
 */
package com.sollazo.mobileobservatoryfree.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.GsonBuilder
import com.sollazo.mobileobservatoryfree.ActionType
import com.sollazo.mobileobservatoryfree.DatePosition
import com.sollazo.mobileobservatoryfree.FragmentKind
import com.sollazo.mobileobservatoryfree.MenuItemData
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.SkyViewSave
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel
import com.sollazo.mobileobservatoryfree.callbacks.Renderer
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory
import com.sollazo.mobileobservatoryfree.database.DataBaseMenuItemsHelper
import com.sollazo.mobileobservatoryfree.database.SkyViewSaveDatabase
import com.sollazo.mobileobservatoryfree.database.SkyViewSaveStore
import com.sollazo.mobileobservatoryfree.draw.CelestialObjectInfoView
import com.sollazo.mobileobservatoryfree.draw.MenuAction
import com.sollazo.mobileobservatoryfree.draw.SaveSkyViewDialog
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost
import com.sollazo.mobileobservatoryfree.tools.ItemAdapter
import com.sollazo.mobileobservatoryfree.tools.NightLayout
import com.sollazo.skyview.ObjectPathType
import org.joda.time.MutableDateTime

class SkyViewSaveListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {
	/**
	 * Adapter over all saves from the store. It is null until setDataSource runs, and the delete
	 * handlers dereference it with !!.
	 */
	var arrayAdapter: ItemAdapter? = null
		private set
	/**
	 * Model that restores write into. It must be set before any restore entry is chosen, since
	 * every use dereferences it with !!.
	 */
	private var skyViewModel: DatePositionModel? = null

	/**
	 * Optional host told about the restored selection; when it is null the restore skips that
	 * step.
	 */
	private var modelHost: LayoutHost? = null

	// Positions of the entries in the item click dialogs.
	private val setDateAction = 1

	/**
	 * Writable menu positions: 0 restores location and date, 1 restores the date only, 2 renames,
	 * 3 deletes and 4 exports.
	 */
	private val editNameAction = 2

	private val deleteAction = 3

    /**
     * The read-only menu has no rename entry, so delete sits at 2 and export at 3, while 0 and 1
     * mean the same as in the writable menu.
     */
    private val deleteReadOnlyAction = 2

    private val exportReadOnlyAction = 3

    private val exportAction = 4

    /**
     * Position 0 restores location and date in both menus.
     */
    private var locationDateAction = 0

	/**
	 * Opens the rename dialog with the adapter as its listener, under the tag that setDataSource
	 * looks up later. The context must be an AppCompatActivity or the cast throws.
	 */
	private fun showEditNameDialog(skyViewSave: SkyViewSave) {
		val editNameDialog = SaveSkyViewDialog.newInstance(skyViewSave, arrayAdapter)
        val fm = (context as AppCompatActivity).supportFragmentManager
		editNameDialog.show(fm, "EditNameDialogFragment")
	}

	/**
	 * Restores a save's date but keeps the model's current location: it copies the model's date
	 * position and overwrites only its date. Example: a model at location L with date D1 and a
	 * save with date D2 leave the model at L with D2.
	 */
	private fun setSkyViewSaveDate(skyViewSave: SkyViewSave) {
        val datePosition = skyViewModel!!.getDatePosition().copy()
        datePosition.setDate(skyViewSave.getDatePosition()!!.getDate())
		skyViewModel!!.setDatePosition(context, datePosition,false,false)
		skyViewModel!!.setViewCenter(skyViewSave.getCenterX(), skyViewSave.getCenterY(), 0.0,true)
		skyViewModel!!.setFieldOfView(skyViewSave.getFieldOfView(), true, false,true)
		// The selected object is rebuilt from the saved object id and the save's own date
		// position, not from the merged one.
		val celestialObject = CelestialObjectFactory.create(context, skyViewSave.getObjectId(), skyViewSave.getDatePosition())
		skyViewModel!!.setSelectedObject(celestialObject, null)
        // A stored path name is turned back into an ObjectPathType, and a name that matches no
        // constant makes valueOf throw IllegalArgumentException. A null path skips the path
        // update.
        val path = skyViewSave.getPathType()
        if (path != null)
    		skyViewModel!!.setObjectPathAndUpdate(
                true, ObjectPathType.valueOf(path),true)
		if (modelHost != null) {
			// The host gets a renderer that reapplies the saved field of view and centre to the
			// model it renders with, then refreshes the selected object's position.
			modelHost!!.onSkyObjectSelected(object : Renderer {
				override fun render(model: DatePositionModel) {
					model.setFieldOfView(skyViewSave.getFieldOfView(), true, false,true)
					model.setViewCenter(skyViewSave.getCenterX(), skyViewSave.getCenterY(), 0.0,true)
					model.refreshSelectedPosition(this@SkyViewSaveListView.context, false, false)
				}
			})
		}
	}

	/**
	 * Restores the save's whole date position, location and date alike, by passing a copy of it to
	 * the model. The remaining steps match setSkyViewSaveDate.
	 */
	private fun setSkyViewSaveLocationDate(skyViewSave: SkyViewSave) {
        skyViewModel!!.setDatePosition(context, skyViewSave.getDatePosition()!!.copy(),false,false)
		skyViewModel!!.setViewCenter(skyViewSave.getCenterX(), skyViewSave.getCenterY(), 0.0,true)
		skyViewModel!!.setFieldOfView(skyViewSave.getFieldOfView(), true, false,true)
		val celestialObject = CelestialObjectFactory.create(context, skyViewSave.getObjectId(), skyViewSave.getDatePosition())
		skyViewModel!!.setSelectedObject(celestialObject, null)
        val path = skyViewSave.getPathType()
        if (path != null)
		    skyViewModel!!.setObjectPathAndUpdate(
            true, ObjectPathType.valueOf(path),true)
		if (modelHost != null) {
			modelHost!!.onSkyObjectSelected(object : Renderer {
				override fun render(model: DatePositionModel) {
					model.setFieldOfView(skyViewSave.getFieldOfView(), true, false,true)
					model.setViewCenter(skyViewSave.getCenterX(), skyViewSave.getCenterY(), 0.0,true)
					model.refreshSelectedPosition(this@SkyViewSaveListView.context, false, false)
				}
			})
		}
	}

	/**
	 * Rebuilds the adapter from every save in the store and installs a tap handler bound to that
	 * same store.
	 */
	fun setDataSource(dataBaseSkyViewSaveInterface: SkyViewSaveStore) {
		arrayAdapter = ItemAdapter(
			context,
			dataBaseSkyViewSaveInterface.getAllSaves(),0)
		adapter = arrayAdapter
		// For a database-backed store, an edit dialog already shown under the tag from
		// showEditNameDialog is pointed at the new adapter, so a rename updates the list now on
		// screen.
		if (dataBaseSkyViewSaveInterface is SkyViewSaveDatabase) {
            val fm = (context as AppCompatActivity).supportFragmentManager
            val editNameDialog = fm.findFragmentByTag("EditNameDialogFragment")
            if (editNameDialog != null) (editNameDialog as SaveSkyViewDialog).setListener(arrayAdapter)
		}
		onItemClickListener = ItemClickListener(dataBaseSkyViewSaveInterface)
	}

	/**
	 * Both setters return this so calls can be chained.
	 */
	fun setModelHost(modelHost: LayoutHost?): SkyViewSaveListView {
		this.modelHost = modelHost
		return this
	}

	fun setSkyViewModel(skyViewModel: DatePositionModel?): SkyViewSaveListView {
		this.skyViewModel = skyViewModel
		return this
	}

	private inner class ItemClickListener(private val dataBase: SkyViewSaveStore) :
		OnItemClickListener {

		/**
		 * Builds a list dialog titled with the tapped save. The store's availability picks the
		 * item array and the handler together, so each array is paired with the handler that reads
		 * its positions.
		 */
		override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
			val selectedItem = adapter.getItem(position) as SkyViewSave
			val builder = AlertDialog.Builder(this@SkyViewSaveListView.context)
            builder.setTitle(selectedItem.getTitle())
			val dialogArray: Int
			var clickListener: DialogInterface.OnClickListener
			if (dataBase.isAvailable()) {
                dialogArray = R.array.SkyViewSaveClickDialog
				clickListener = ItemMenuClickListener(selectedItem)
			} else {
                dialogArray = R.array.SkyViewSaveClickDialogNotWritable
				clickListener = ReadOnlyItemMenuClickListener(selectedItem)
			}
            builder.setItems(dialogArray, clickListener)
			val dialog = builder.create()
			dialog.setCanceledOnTouchOutside(true)
			dialog.show()
			val nightLayout = NightLayout(this@SkyViewSaveListView.context, null)
			nightLayout.showOverDialog(dialog)
		}

		private inner class ItemMenuClickListener(private val skyViewSave: SkyViewSave) :
			DialogInterface.OnClickListener {

			override fun onClick(dialog: DialogInterface, item: Int) {
				// Delete asks for confirmation first. The confirm dialog is not cancelable, so the
				// user must choose Yes, which removes the save, or No, which cancels.
				if (item == deleteAction) {
					val context = this@SkyViewSaveListView.context
					val builder = AlertDialog.Builder(context)
					builder.setMessage(context.getString(R.string.ReallyDelete, skyViewSave.getTitle()))
						.setCancelable(false)
						.setPositiveButton(
							context.getString(R.string.Yes),
							DeleteConfirmListener()
						)
						.setNegativeButton(context.getString(R.string.No)) { cancelDialog, _ -> cancelDialog.cancel() }
					val alert = builder.create()
					alert.show()
				} else if (item == editNameAction) {
					showEditNameDialog(skyViewSave)
				} else if (item == locationDateAction) {
					setSkyViewSaveLocationDate(skyViewSave)
				} else if (item == setDateAction) {
					setSkyViewSaveDate(skyViewSave)
				} else if (item == exportAction) {
					// Export serializes the save to JSON with DatePosition registered as the
					// adapter for MutableDateTime. It then stores a new menu item with id 0 whose
					// arguments are SKYVIEW_SAVE and that JSON, using the save's bitmap as the
					// icon.
					val builder = GsonBuilder()
					builder.registerTypeAdapter(MutableDateTime::class.java, DatePosition())
					val gson = builder.create()
					val skyViewSaveSerialized = gson.toJson(skyViewSave)
					val menuItem= MenuItemData(0, skyViewSave.getTitle(), skyViewSave.getDescription(), CelestialObjectInfoView.SkyView, null, FragmentKind.SetSkySave, ActionType.ChangeFragmentSkySave, MenuAction.Map, arrayOf("SKYVIEW_SAVE",skyViewSaveSerialized))
					menuItem.icon = skyViewSave.getBitmap()
					DataBaseMenuItemsHelper.getOrCreate(this@SkyViewSaveListView.context).addMenuItem(menuItem)
					Toast.makeText(
						this@SkyViewSaveListView.context,
						R.string.MenuItemAdded,
						Toast.LENGTH_LONG
					).show()
				}
			}

			/**
			 * Removes the save from the store by id, then from the adapter so the list drops it.
			 */
			private inner class DeleteConfirmListener : DialogInterface.OnClickListener {
				override fun onClick(dialog: DialogInterface, id: Int) {
					dataBase.remove(skyViewSave.getId())
					arrayAdapter!!.remove(skyViewSave)
				}
			}
		}

		private inner class ReadOnlyItemMenuClickListener(private val skyViewSave: SkyViewSave) :
			DialogInterface.OnClickListener {

			/**
			 * Works like the writable handler but has no rename entry, so delete and export are
			 * matched against their read-only positions.
			 */
			override fun onClick(dialog: DialogInterface, item: Int) {
				if (item == deleteReadOnlyAction) {
					val context = this@SkyViewSaveListView.context
					val builder = AlertDialog.Builder(context)
					builder.setMessage(context.getString(R.string.ReallyDelete, skyViewSave.getTitle()))
						.setCancelable(false)
						.setPositiveButton(
							context.getString(R.string.Yes),
							ReadOnlyDeleteConfirmListener()
						)
						.setNegativeButton(context.getString(R.string.No)) { cancelDialog, _ -> cancelDialog.cancel() }
					val alert = builder.create()
					alert.show()
				} else if (item == locationDateAction) {
					setSkyViewSaveLocationDate(skyViewSave)
				} else if (item == setDateAction) {
					setSkyViewSaveDate(skyViewSave)
				} else if (item == exportReadOnlyAction) {
					val builder = GsonBuilder()
					builder.registerTypeAdapter(MutableDateTime::class.java, DatePosition())
					val gson = builder.create()
					val skyViewSaveSerialized = gson.toJson(skyViewSave)
					val menuItem= MenuItemData(0, skyViewSave.getTitle(), skyViewSave.getDescription(), CelestialObjectInfoView.SkyView, null, FragmentKind.SetSkySave, ActionType.ChangeFragmentSkySave, MenuAction.Map, arrayOf("SKYVIEW_SAVE",skyViewSaveSerialized))
					menuItem.icon = skyViewSave.getBitmap()
					DataBaseMenuItemsHelper.getOrCreate(this@SkyViewSaveListView.context).addMenuItem(menuItem)
					Toast.makeText(
						this@SkyViewSaveListView.context,
						R.string.MenuItemAdded,
						Toast.LENGTH_LONG
					).show()
				}
			}

			/**
			 * Deletes from the store first, then from the adapter, like the writable menu's
			 * confirm handler.
			 */
			private inner class ReadOnlyDeleteConfirmListener : DialogInterface.OnClickListener {

				override fun onClick(dialog: DialogInterface, id: Int) {
					dataBase.remove(skyViewSave.getId())
					arrayAdapter!!.remove(skyViewSave)
				}
			}
		}
	}

}
