/*
 * Backs a draggable grid of menu tiles. A RecyclerView adapter reads MenuItemData entries from an
 * ImageItemSource, picks a layout and view holder from each entry's index, and draws each tile
 * from the shared DatePositionModel: a rendered image, an Earth map, a saved sky bitmap, or the
 * rise, set and altitude of a celestial object. A tap plays a bounce animation and then runs
 * handleMenuAction, which dispatches on the item's ActionType to the LayoutHost, the model or the
 * store. In edit mode, or on a long press outside it, a MenuItemDialogFragment opens instead. Drag
 * callbacks reorder the provider, and when a drag ends or the dialog reports a tile, the whole
 * provider is written back to DataBaseMenuItemsHelper.
 */
package com.sollazo.mobileobservatoryfree.fragments

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder

import com.sollazo.mobileobservatoryfree.ActionType
import com.sollazo.mobileobservatoryfree.DatePosition
import com.sollazo.mobileobservatoryfree.FragmentKind
import com.sollazo.mobileobservatoryfree.Formatter
import com.sollazo.mobileobservatoryfree.MenuItemData
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager
import com.sollazo.mobileobservatoryfree.ObjectListLauncher
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.SkyViewSave
import com.sollazo.mobileobservatoryfree.GeoLocation
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener
import com.sollazo.mobileobservatoryfree.callbacks.Renderer
import com.sollazo.mobileobservatoryfree.celestial.AstroMath
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory
import com.sollazo.mobileobservatoryfree.celestial.Vector3
import com.sollazo.mobileobservatoryfree.database.DataBaseMenuItemsHelper
import com.sollazo.mobileobservatoryfree.draw.EarthMapViewSmall
import com.sollazo.mobileobservatoryfree.draw.MenuItemDialogFragment
import com.sollazo.mobileobservatoryfree.draw.MenuItemType
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost
import com.sollazo.mobileobservatoryfree.tools.FontFitTextView
import com.sollazo.mobileobservatoryfree.tools.NightLayout
import com.sollazo.skyview.ObjectPathType

import java.nio.IntBuffer
import java.util.Locale

import kotlin.math.abs

/**
 * Acts as the grid adapter, the drag adapter for the advrecyclerview library, the listener for the
 * per-tile dialog and the listener for date changes, so all of these paths end in the same
 * provider and notifyDataSetChanged calls.
 */
class MenuItemsAdapter(
    private val context: Context,
    private val mProvider: ImageItemSource,
    private val myFragmentManager: LayoutHost,
    private val model: DatePositionModel
) : RecyclerView.Adapter<MenuItemsAdapter.MenuItemViewHolder>(), DraggableItemAdapter<MenuItemsAdapter.MenuItemViewHolder>,
    MenuItemDialogFragment.OnSelectionListener, ObjectToggleListener {
    /**
     * Last date seen by onObjectToggled; it is compared with each new date to decide whether the
     * grid must be redrawn.
     */
    private var datePosition: DatePosition? = null
    /**
     * Passed together with pixelBuffer to each image tile's createDrawable call in
     * onBindViewHolder.
     */
    private var bitmap: Bitmap? = null
    private var pixelBuffer: IntBuffer? = null
    /**
     * When true, a tap opens the tile dialog instead of running the action, long presses are not
     * consumed, and every tile gets the dragging background.
     */
    private var editMode = false
    /**
     * Chooses the onMoveItem branch: 0 calls setItemState on the provider, any other value calls
     * moveItem.
     */
    private var dragMode = 0

    init {
        // Stable ids let RecyclerView keep a dragged tile's holder while positions shift, which
        // requires getItemId to return a unique, unchanging value for each item.
        setHasStableIds(true)
    }

    /**
     * The id is the item's timestamp as a Long, so two items with the same timestamp would share
     * an id.
     */
    override fun getItemId(position: Int): Long {
        val item = mProvider.getItem(position)
        return item.timestamp.toLong()
    }

    /**
     * The item's index is used directly as the view type, so it alone decides which layout and
     * holder class onCreateViewHolder builds for that item.
     */
    override fun getItemViewType(position: Int): Int {
        val item = mProvider.getItem(position)
        return item.index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Types 0 and 5 both use the photo layout with a plain holder; the Earth map and location
        // types share EarthMapViewHolder with different layouts; any type not listed falls back to
        // the generic list_grid_item layout.
        return when (viewType) {
            0 -> {
                val view = inflater.inflate(R.layout.list_grid_item_photo, parent, false)
                MenuItemViewHolder(view)
            }
            FragmentKind.CelestialObjectInformationView.id -> {
                val view = inflater.inflate(R.layout.list_grid_item_celestial_object, parent, false)
                CelestialObjectViewHolder(view)
            }
            FragmentKind.EarthDayNight.id -> {
                val view = inflater.inflate(R.layout.list_grid_item_earth_map, parent, false)
                EarthMapViewHolder(view)
            }
            FragmentKind.ChangeLocation.id -> {
                val view = inflater.inflate(R.layout.list_grid_item_location, parent, false)
                EarthMapViewHolder(view)
            }
            FragmentKind.SetSkySave.id -> {
                val view = inflater.inflate(R.layout.list_grid_item_sky_save, parent, false)
                MenuItemViewHolder(view)
            }
            5 -> {
                val view = inflater.inflate(R.layout.list_grid_item_photo, parent, false)
                MenuItemViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.list_grid_item, parent, false)
                MenuItemViewHolder(view)
            }
        }
    }

    /**
     * Fills a recycled holder, so every property that one branch sets (alpha, Pro label, subtitle,
     * background) is set again for every item; otherwise a tile would keep the look of the item it
     * last showed.
     */
    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        // The cast throws if the provider returns anything other than MenuItemData.
        val item = mProvider.getItem(position) as MenuItemData
        // Prefers the render type's title resource and falls back to the item's own name; either
        // way the text is upper-cased in the default locale.
        val title = item.renderType?.titleResId?.let {
            context.getString(
                it
            ).uppercase(
                Locale.getDefault()
            )
        }
            ?: item.name.uppercase(
                Locale.getDefault()
            )
        holder.titleView.text = title
        var celestialObject: CelestialObject? = null
        // A missing key leaves celestialObject null, and any exception from the factory is
        // swallowed, so one bad id cannot stop the grid from binding.
        try {
            if (item.additionalOptionsMap.containsKey("CelestialObjectId")) {
                celestialObject = CelestialObjectFactory.create(
                    context,
                    item.additionalOptionsMap["CelestialObjectId"] as String?,
                    model.datePosition
                )
            }
        } catch (exception: Exception) {
            // the item is shown without a celestial object
        }

        // Read once here; the drag library updates these flags, and the background choice further
        // down depends on them.
        val dragState = holder.dragState

        // Each branch sets the tile's image or map and a tap handler that opens the dialog in edit
        // mode, or otherwise bounces the view and then runs the action. View types not listed here
        // get no tap handler, only the long press set below.
        when (holder.itemViewType) {
            0, 5, FragmentKind.CelestialObjectInformationView.id -> {
                // sourceType must be non-null for these view types, and the drawable is rebuilt on
                // every bind from the current model date and the optional celestial object.
                holder.imageView!!.setImageDrawable(
                    item.sourceType!!.createDrawable(
                        context,
                        celestialObject,
                        model.datePosition,
                        bitmap,
                        pixelBuffer
                    )
                )
                // Clears any tint a recycled view may still carry.
                holder.imageView!!.colorFilter = null
                holder.container.setOnClickListener {
                    if (editMode) {
                        showLocationDialog(item as MenuItemData, position)
                    } else {
                        animateAndHandle(holder.imageView!!, item as MenuItemData)
                    }
                }
            }
            FragmentKind.EarthDayNight.id -> {
                val h = holder as EarthMapViewHolder
                // Fixed width of 400 passed to the map before it is redrawn for the model's
                // current date.
                h.earthMapView.setWidth(400f)
                h.earthMapView.refreshDatePosition(
                    model.datePosition
                )
                h.container.setOnClickListener {
                    if (editMode) {
                        showLocationDialog(item as MenuItemData, position)
                    } else {
                        animateAndHandle(h.earthMapView, item as MenuItemData)
                    }
                }
            }
            FragmentKind.ChangeLocation.id -> {
                val h = holder as EarthMapViewHolder
                h.earthMapView.setWidth(400f)
                // The saved place is assigned to the result of copy(), not to model.datePosition,
                // so the tile can show another place without the model being written to here.
                val dp = model.datePosition.copy()
                // Gson returns null when the Location value is missing, which leads to the
                // fallback on the next line.
                val location =
                    Gson().fromJson(
                        item.additionalOptionsMap["Location"] as String?,
                        GeoLocation::class.java
                    )
                dp.place = location ?: dp.geoLocation // the current-location tile has no saved place

                // Location tiles zoom onto the place and hide the night shading, unlike the
                // day-night map tile above.
                h.earthMapView.zoomOnLocation = true
                h.earthMapView.showNight = false
                h.earthMapView.refreshDatePosition(dp)
                h.container.setOnClickListener {
                    if (editMode) {
                        showLocationDialog(item as MenuItemData, position)
                    } else {
                        animateAndHandle(h.earthMapView, item as MenuItemData)
                    }
                }
            }
            FragmentKind.SetSkySave.id -> {
                // Sky-save tiles show the bitmap stored on the item instead of a drawable built
                // from the model.
                holder.imageView!!.setImageBitmap(item.bitmap)
                holder.imageView!!.colorFilter = null
                holder.container.setOnClickListener {
                    if (editMode) {
                        showLocationDialog(item as MenuItemData, position)
                    } else {
                        animateAndHandle(holder.imageView!!, item as MenuItemData)
                    }
                }
            }
        }
        // Outside edit mode a long press opens the dialog and consumes the event; in edit mode it
        // returns false, so the press is not consumed here.
        holder.container.setOnLongClickListener {
            if (!editMode) {
                showLocationDialog(item as MenuItemData, position)
                true
            }
            else {
                false
            }
        }

        // Precedence: the active dragged tile gets the active background; otherwise any tile gets
        // the dragging background while a drag is in progress or edit mode is on; all remaining
        // tiles get the normal background.
        var backgroundResource = R.drawable.bg_item_normal_state
        if (dragState.isUpdated) {
            if (dragState.isActive) {
                backgroundResource = R.drawable.bg_item_dragging_active_state
                // Also passes the container's foreground to DrawableUtils.resetState, but only for
                // the actively dragged tile.
                DrawableUtils.resetState(holder.container.foreground)
            } else if (dragState.isDragging || editMode) {
                backgroundResource = R.drawable.bg_item_dragging_state
            }
        } else if (editMode) {
            backgroundResource = R.drawable.bg_item_dragging_state
        }

        holder.container.setBackgroundResource(backgroundResource)

        // The subtitle is shown only when the item carries SUB_PAGE_TITLE and is collapsed with
        // GONE otherwise, so it takes no space.
        if (item.additionalOptionsMap.containsKey("SUB_PAGE_TITLE")) {
            holder.subTitleView.visibility = View.VISIBLE
            holder.subTitleView.text = item.additionalOptionsMap["SUB_PAGE_TITLE"]
        } else {
            holder.subTitleView.visibility = View.GONE
        }

        // Reset before the type check so that a recycled holder that last showed a Pro-only tile
        // does not stay faded.
        holder.container.alpha = 1f
        holder.onlyProView?.visibility = View.GONE

        val itemType = item.renderType
        if (itemType != null) {
            when (itemType) {
                // These four render types are drawn at 60 percent opacity with the Only-in-Pro
                // label. The label is optional in the layout, so each access is null-checked.
                MenuItemType.SolarSystem3DCardboard,
                MenuItemType.SkyViewCardboard,
                MenuItemType.AugmentedSkyView,
                MenuItemType.ExcitingMoments -> {
                    if (holder.onlyProView != null) {
                        holder.onlyProView.visibility = View.VISIBLE
                    }

                    holder.container.alpha = 0.6f

                    if (holder.onlyProView != null) {
                        holder.onlyProView.text =
                            context.getString(R.string.OnlyInProVersion).uppercase(Locale.getDefault())
                    }
                }
                else -> {
                }
            }
        }

        // Runs only for object tiles whose object was created above; otherwise the rise, set and
        // altitude texts keep their previous values.
        if (holder.itemViewType == FragmentKind.CelestialObjectInformationView.id && celestialObject != null) {
            val h = holder as CelestialObjectViewHolder
            val parameters =
                celestialObject.getCoordinates(model.datePosition)
            // Rise and set are formatted from their angle values, honoring the date position's
            // daylight flag, and the markup returned by Formatter is stripped to plain text via
            // Html.fromHtml.
            val riseTime = celestialObject.computeRiseTime(model.datePosition)
            val setTime = celestialObject.computeSetTime(model.datePosition)
            val localCoords = Vector3()
            // Converts the object's right ascension and declination for the model's date into
            // horizontal coordinates in localCoords, using ephemerisSourceB.
            AstroMath.toHorizontal(
                model.datePosition,
                parameters.ra,
                parameters.dec,
                localCoords,
                ObjectCoordinatesManager.ephemerisSourceB
            )
            h.riseView.text = Html.fromHtml(
                Formatter.formatTime(
                    riseTime.angle,
                    model.datePosition.isDaylight
                )
            ).toString()
            h.setView.text = Html.fromHtml(
                Formatter.formatTime(
                    setTime.angle,
                    model.datePosition.isDaylight
                )
            ).toString()
            val radiansToDegrees = 57.295776f.toDouble()
            // azimuth mapped to one of eight compass directions
            val direction =
                (((radiansToDegrees * localCoords.azimuth).toInt() + 22.5).toInt()) / 45 % 8
            val directionArray =
                context.resources.getStringArray(R.array.DirectionArray)
            // Altitude is truncated to whole degrees, e.g. 0.5 radians gives 28 degrees, followed
            // by the direction name.
            h.altitudeView.text =
                (radiansToDegrees * localCoords.altitude)
                    .toInt().toString() + "° " + directionArray[direction]
        }
    }

    /**
     * Called with the new date. The whole grid is rebound only if the date differs from the stored
     * one by more than 0.0007 days, or if isSameAs reports a difference.
     */
    override fun onObjectToggled(date: DatePosition?, refresh: Boolean) {
        // refresh only when the date has changed noticeably
        if (abs(
                DatePosition.daysBetween(
                    datePosition, date
                )
            ) > 0.0007 || !date!!.isSameAs(
                datePosition
            )
        ) {
            // Stores a copy, not the caller's object, as the reference for the next comparison.
            datePosition = date!!.copy()
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return mProvider.count
    }

    /**
     * Returning true lets any tile start a drag, whatever the touch position.
     */
    override fun onCheckCanStartDrag(
        holder: MenuItemViewHolder,
        fromPosition: Int,
        toPosition: Int,
        flags: Int
    ): Boolean {
        return true
    }

    /**
     * A null range places no limit on where a dragged tile may go.
     */
    override fun onGetItemDraggableRange(holder: MenuItemViewHolder, position: Int): ItemDraggableRange? {
        return null
    }

    /**
     * Passes the adapter itself as the selection listener, so the dialog's result comes back
     * through onItemSelected with the same index. The context must be an AppCompatActivity, or the
     * cast throws.
     */
    fun showLocationDialog(item: MenuItemData, index: Int) {
        val dialogFragment = MenuItemDialogFragment.FACTORY.create(
            this@MenuItemsAdapter, item, index
        )

        dialogFragment.withSettings(model)
        dialogFragment.show(
            (context as AppCompatActivity).supportFragmentManager,
            "OnLocationClickedDialogFragment"
        )
    }

    /**
     * Rebinds every tile so that click behavior and backgrounds follow the new mode at once.
     */
    fun setEditMode(value: Boolean) {
        editMode = value
        notifyDataSetChanged()
    }

    /**
     * Runs once the tap animation ends. Items with a null itemState, and states not listed below,
     * do nothing.
     */
    fun handleMenuAction(item: MenuItemData) {
        val actionType = item.itemState
        if (actionType != null) {
            when (actionType) {
                ActionType.ChangeFragment -> {
                    // InitialFragmentId is optional and defaults to 0; a present value that is not
                    // an integer makes parseInt throw NumberFormatException.
                    var initialFragmentId = 0
                    if (item.additionalOptionsMap.containsKey("InitialFragmentId")) {
                        initialFragmentId = Integer.parseInt(
                            item.additionalOptionsMap["InitialFragmentId"]!! as String
                        )
                    }
                    myFragmentManager.onDrawerItemSelected(
                        item.iconSource!!.fragmentClassName, initialFragmentId
                    )
                }
                ActionType.ChangeFragmentCelestialObjectInfo -> {
                    val celestialObject = CelestialObjectFactory.create(
                        context,
                        item.additionalOptionsMap["CelestialObjectId"] as String?,
                        model.datePosition
                    )
                    // If no object can be built from the stored id, the sky view is opened instead
                    // and the object-details step is skipped.
                    if (celestialObject == null) {
                        myFragmentManager.onSkyViewRequested()
                        return
                    }
                    var initialFragmentId = 0
                    if (item.additionalOptionsMap.containsKey("InitialFragmentId")) {
                        initialFragmentId = Integer.parseInt(
                            item.additionalOptionsMap["InitialFragmentId"]!! as String
                        )
                    }
                    myFragmentManager.openObjectDetails(celestialObject, initialFragmentId)
                }
                ActionType.ChangeLocation -> {
                    val location =
                        Gson().fromJson(
                            item.additionalOptionsMap["Location"] as String?,
                            GeoLocation::class.java
                        )
                    // A missing Location string decodes to null, and that null is passed on to the
                    // host as is.
                    myFragmentManager.onLocationChanged(location)
                }
                ActionType.ChangeFragmentObjectList -> {
                    // valueOf throws IllegalArgumentException if the stored name matches no
                    // ObjectListType, and nothing happens when the key is absent.
                    if (item.additionalOptionsMap.containsKey("CELESTIAL_OBJECT_LIST_TYPE")) {
                        val objectListType = ObjectListLauncher.ObjectListType.valueOf(
                            item.additionalOptionsMap["CELESTIAL_OBJECT_LIST_TYPE"]!! as String
                        )
                        myFragmentManager.onObjectListSelected(objectListType)
                    }
                }
                ActionType.ChangeFragmentSkySave -> {
                    if (item.additionalOptionsMap.containsKey("SKYVIEW_SAVE")) {
                        val gsonBuilder = GsonBuilder()
                        // DatePosition is registered as the Gson adapter for MutableDateTime so
                        // the save's date fields can be decoded; the !! throws if the stored
                        // string is missing.
                        gsonBuilder.registerTypeAdapter(org.joda.time.MutableDateTime::class.java, DatePosition())
                        val gson = gsonBuilder.create()
                        val save =
                            gson.fromJson(
                                item.additionalOptionsMap["SKYVIEW_SAVE"] as String?,
                                SkyViewSave::class.java
                            )!!
                        showSkyViewSaveDialog(save)
                    }

                }
                ActionType.ChangeFragmentLiveView -> {
                    // Zoom and time are reset on the model before the live view fragment is
                    // opened, so the fragment starts from the current time at zoom 1.2.
                    model.setZoom(1.2f, false, false, true)
                    model.setToNow(context, false)
                    myFragmentManager.onDrawerItemSelected(
                        item.iconSource!!.fragmentClassName
                    )
                }
                ActionType.UpgradeToPro -> {
                    // Tries the store app's market URI first and falls back to the store's web
                    // page when no activity can handle it.
                    try {
                        androidx.core.content.ContextCompat.startActivity(
                            context,
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + "com.sollazo.mobileobservatorypro"),
                            ),
                            null
                        )
                    } catch (e: ActivityNotFoundException) {
                        androidx.core.content.ContextCompat.startActivity(
                            context, Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" +
                                            "com.sollazo.mobileobservatorypro"
                                )
                            ), null
                        )
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Base holder for every layout. container, titleView and subTitleView must exist in each
     * layout or the casts throw; imageView and onlyProView are nullable because some layouts omit
     * them.
     */
    open class MenuItemViewHolder(v: View) : AbstractDraggableItemViewHolder(v) {
        val container = v.findViewById<View>(R.id.container) as FrameLayout
        val titleView = v.findViewById<View>(R.id.textViewTitleSmall) as TextView
        val imageView: ImageView? = v.findViewById<View>(R.id.imageView) as ImageView?
        val subTitleView = v.findViewById<View>(R.id.TextViewSubTitle) as FontFitTextView
        val onlyProView = v.findViewById<View>(R.id.textViewOnlyPro) as TextView?
        private val dragHandle: View? = v.findViewById<View>(R.id.drag_handle)
    }

    /**
     * Used for both the day-night map and the location layouts, which must each contain
     * earthMapView.
     */
    class EarthMapViewHolder(v: View) : MenuItemViewHolder(v) {
        val earthMapView = v.findViewById<View>(R.id.earthMapView) as EarthMapViewSmall
    }

    /**
     * Adds the rise, set and altitude texts filled at the end of onBindViewHolder.
     */
    class CelestialObjectViewHolder(v: View) : MenuItemViewHolder(v) {
        val riseView = v.findViewById<View>(R.id.TextViewRise) as TextView
        val setView = v.findViewById<View>(R.id.TextViewSet) as TextView
        val altitudeView = v.findViewById<View>(R.id.TextViewAltValue) as TextView
    }

    /**
     * Called by the drag library while a tile moves; the change is kept only in the provider until
     * onItemDragFinished saves it.
     */
    override fun onMoveItem(fromPosition: Int, toPosition: Int) {

        if (dragMode == 0) {
            mProvider.setItemState(fromPosition, toPosition)
        } else {
            mProvider.moveItem(fromPosition, toPosition)
        }
    }

    override fun onItemDragStarted(position: Int) {
        // Rebinds every tile so that all of them switch to the dragging background while the drag
        // runs.
        notifyDataSetChanged()
    }

    /**
     * Saves the provider's full order to the database whether or not the drop succeeded, then
     * rebinds so the backgrounds return to normal. The cast requires the provider to be a
     * MenuItemsDataProvider.
     */
    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
        val database: DataBaseMenuItemsHelper =
            DataBaseMenuItemsHelper.getInstance(context)
        database.importFromProvider(mProvider as MenuItemsDataProvider)

        notifyDataSetChanged()
    }

    /**
     * Any target position is accepted as a drop.
     */
    override fun onCheckCanDrop(fromPosition: Int, toPosition: Int): Boolean {
        return true
    }

    /**
     * Comes from the tile dialog: removes the tile at the given position, saves the whole provider
     * and rebinds the grid.
     */
    override fun onItemSelected(position: Int) {
        mProvider.removeItem(position)

        val database: DataBaseMenuItemsHelper =
            DataBaseMenuItemsHelper.getInstance(context)
        database.importFromProvider(mProvider as MenuItemsDataProvider)

        notifyDataSetChanged()
    }

    /**
     * The action runs in onAnimationEnd, so navigation happens only after the bounce has finished
     * on the tapped view.
     */
    fun animateAndHandle(view: View, item: MenuItemData) {
        val animation = AnimationUtils.loadAnimation(
            context, R.anim.bounce
        )

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                handleMenuAction(item)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        view.startAnimation(animation)
    }

    /**
     * Restores the saved state in full: the model takes a copy of the saved date position, then
     * location, zoom, selected object and optional path type. After that the host gets a renderer
     * that sets zoom and location again and refreshes the view with the model it is given.
     */
    private fun restoreSkyViewSave(skyViewSave: SkyViewSave) {
        // datePosition must be present in the save or !! throws.
        model.setDatePosition(context, skyViewSave.datePosition!!.copy(), false, false)

        model.setLocation(
            skyViewSave.latitude, skyViewSave.longitude, 0.0, true
        )
        model.setZoom(
            skyViewSave.zoom, true, false, true
        )
        model.setSelectedObject(
            CelestialObjectFactory.create(
                context, skyViewSave.objectId, skyViewSave.datePosition
            ), null
        )
        if (skyViewSave.pathType != null) {
            // pathType must name an ObjectPathType constant, or valueOf throws.
            model.setObjectPathAndUpdate(true, ObjectPathType.valueOf(skyViewSave.pathType), true)
        }

        if (myFragmentManager != null) {
            myFragmentManager.onSkyObjectSelected(object : Renderer {
                override fun render(model: DatePositionModel) {
                    model.setZoom(
                        skyViewSave.zoom, true, false, true
                    )
                    model.setLocation(skyViewSave.latitude, skyViewSave.longitude, 0.0, true)
                    model.refreshView(context, false, false)
                }
            })
        }
    }

    /**
     * Unlike restoreSkyViewSave, this keeps the model's current date position and replaces only
     * its date-time with the saved one before the same location, zoom, object and path steps.
     */
    private fun applySkyViewSave(skyViewSave: SkyViewSave) {
        val dp = model.datePosition.copy()
        dp.replaceDateTime(skyViewSave.datePosition!!.dateTime)
        model.setDatePosition(context, dp, false, false)
        model.setLocation(
            skyViewSave.latitude, skyViewSave.longitude, 0.0, true
        )
        model.setZoom(
            skyViewSave.zoom,
            true,
            false,
            true
        )

        model.setSelectedObject(
            CelestialObjectFactory.create(
                context,
                skyViewSave.objectId,
                skyViewSave.datePosition
            ),
            null
        )
        if (skyViewSave.pathType != null) {
            model.setObjectPathAndUpdate(
                true, ObjectPathType.valueOf(skyViewSave.pathType), true
            )
        }
        if (myFragmentManager != null) {
            myFragmentManager.onSkyObjectSelected(object : Renderer {
                override fun render(model: DatePositionModel) {
                    model.setZoom(
                        skyViewSave.zoom,
                        true,
                        false,
                        true
                    )
                    model.setLocation(
                        skyViewSave.latitude, skyViewSave.longitude, 0.0, true
                    )
                    model.refreshView(context, false, false)
                }
            })
        }
    }

    /**
     * Offers the two saved-view choices from SkyViewSaveClickDialogMenuFragment: index 0 restores
     * the save in full and index 1 applies only its time to the current date position; any other
     * index does nothing.
     */
    fun showSkyViewSaveDialog(item: SkyViewSave) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(item.title)
        builder.setItems(
            R.array.SkyViewSaveClickDialogMenuFragment
        ) { dialog, which ->
            when (which) {
                0 -> restoreSkyViewSave(item)
                1 -> applySkyViewSave(item)
            }
        }

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        // Runs after show(), once the dialog is on screen, so that NightLayout can be laid over
        // it.
        val helper = NightLayout(context, null)
        helper.showOverDialog(dialog)
    }
}
