/*
 * Shows a horizontal gallery of nine solar images next to a SunDataView. setup must be called
 * after construction. It inflates the layout, fills a MenuBuilder with nine placeholder items,
 * sets it as the gallery adapter, and calls loadImages(true). loadImages runs one ImageLoadTask
 * per gallery index on the UI thread. Each task marks its item as loading and starts a
 * TextureLoader, whose callback swaps in the decoded image and clears the mark. A click on an item
 * opens ImageViewActivity for that item's source. onDatePositionChanged passes false, so date
 * changes never reload anything.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.sollazo.mobileobservatoryfree.DatePosition
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.celestial.ImageSource
import com.sollazo.mobileobservatoryfree.draw.HorizontalImageGallery
import com.sollazo.mobileobservatoryfree.draw.ImageViewActivity
import com.sollazo.mobileobservatoryfree.draw.MenuBuilder
import com.sollazo.mobileobservatoryfree.draw.SunDataView
import com.sollazo.mobileobservatoryfree.draw.TextureLoader

@SuppressLint("NewApi")
class SolarActivityDashboardView(ctx: Context?, attributeSet: AttributeSet?) :
    RelativeLayout(ctx, attributeSet) {
    /**
     * These three are assigned only in setup, and loadImages would throw if it ran before setup.
     */
    private lateinit var horizontalImageGallery: HorizontalImageGallery
    private lateinit var sunDataView: SunDataView
    private lateinit var menuItemGridLarge: MenuBuilder
    /**
     * Holds every TextureLoader started by the current load, and loadImages clears it at the start
     * of each load.
     */
    private val imageViews = ArrayList<TextureLoader>()

    /**
     * Loads and wires up one gallery slot. The index must match the position of that source's item
     * in the MenuBuilder.
     */
    private inner class ImageLoadTask(
        private val gallery: HorizontalImageGallery,
        private val index: Int,
        private val menuBuilder: MenuBuilder,
        private val source: ImageSource,
        private val shouldLoad: Boolean
    ) : Runnable {
        private inner class ImageLoadCallback : TextureLoader.ImageCallback {
            override fun onImageLoaded(image: String?) {
                // The loading mark is cleared whether or not a file came back. A null result keeps
                // the placeholder icon.
                gallery.setItemSelected(index, false)
                if (image != null) {
                    val res = context.resources
                    // The callback hands back a file path, which is decoded here into the bitmap
                    // shown as the item's icon.
                    val img = BitmapFactory.decodeFile(image)
                    menuBuilder.setIcon(index, BitmapDrawable(res, img))
                    gallery.bindItem(index, menuBuilder)
                }
            }
        }

        private inner class ImageClickListener : OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(context, ImageViewActivity::class.java)
                // The viewer receives the source under the key "SunSource".
                intent.putExtra("SunSource", source)
                context.startActivity(intent)
            }
        }

        override fun run() {
            // A failure is swallowed, so the slot stays as far as it got: bound and possibly still
            // marked as loading.
            try {
                gallery.bindItem(index, menuBuilder)
                gallery.setItemSelected(index, true)
                val imageView = TextureLoader(context)
                imageView.setImageSource(source)
                imageView.load(shouldLoad, ImageLoadCallback())
                // The loader is recorded only after load has been called without throwing.
                imageViews.add(imageView)
                gallery.setItemClickListener(index, ImageClickListener())
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * This needs the view to be created with an Activity context, or the cast throws.
     * runOnUiThread runs the task at once when called on the UI thread, so from setup the nine
     * slots load in order.
     */
    private fun postImageLoad(
        gallery: HorizontalImageGallery,
        menuBuilder: MenuBuilder,
        index: Int,
        source: ImageSource,
        shouldLoad: Boolean,
        internet: Boolean
    ) {
        val imageLoadTask = ImageLoadTask(gallery, index, menuBuilder, source, shouldLoad)
        (context as Activity).runOnUiThread(imageLoadTask)
    }

    private fun loadImages(shouldLoad: Boolean) {
        // A false argument returns before any work, which makes onDatePositionChanged a no-op.
        if (!shouldLoad) return
        // Handler() binds to the calling thread's Looper, so this must run on a thread with one,
        // which here is the UI thread.
        val handler = Handler()
        val startSunData = Runnable { sunDataView.start() }
        handler.removeCallbacks(startSunData)
        imageViews.clear()
        // Indices 0 to 8 follow the same order in which setup adds the items.
        postImageLoad(
            horizontalImageGallery,
            menuItemGridLarge,
            0,
            ImageSource.SDOVisible,
            shouldLoad,
            false
        )
        postImageLoad(
            horizontalImageGallery,
            menuItemGridLarge,
            1,
            ImageSource.SDOMagnetogram,
            shouldLoad,
            false
        )
        postImageLoad(
            horizontalImageGallery,
            menuItemGridLarge,
            2,
            ImageSource.SDOXRay,
            shouldLoad,
            false
        )
        postImageLoad(
            horizontalImageGallery,
            menuItemGridLarge,
            3,
            ImageSource.StereoA,
            shouldLoad,
            false
        )
        postImageLoad(
            horizontalImageGallery,
            menuItemGridLarge,
            4,
            ImageSource.LASCOC2,
            shouldLoad,
            false
        )
        postImageLoad(
            horizontalImageGallery,
            menuItemGridLarge,
            5,
            ImageSource.LASCOC3,
            shouldLoad,
            false
        )
        postImageLoad(
            horizontalImageGallery,
            menuItemGridLarge,
            6,
            ImageSource.SunspotDiagram,
            shouldLoad,
            false
        )
        postImageLoad(
            horizontalImageGallery,
            menuItemGridLarge,
            7,
            ImageSource.XRayDiagram,
            shouldLoad,
            false
        )
        postImageLoad(
            horizontalImageGallery,
            menuItemGridLarge,
            8,
            ImageSource.AuroralOval,
            shouldLoad,
            true
        )
        // Posting defers sunDataView.start() until the current UI message ends, which is after the
        // image tasks run synchronously and after setup returns.
        if (shouldLoad) {
            handler.post(startSunData)
        }
    }

    /**
     * Returns this, so construction and setup can be chained.
     */
    fun setup(): SolarActivityDashboardView {
        // ViewGroups skip onDraw by default, and this re-enables drawing for the layout.
        setWillNotDraw(false)
        LayoutInflater.from(context).inflate(R.layout.solar_activity_dashboard_item, this)
        horizontalImageGallery = findViewById(R.id.horizontalImageGallery)
        sunDataView = findViewById(R.id.sunDataView)
        menuItemGridLarge = MenuBuilder(context, null)
        // Each item starts with the loading placeholder and its source's title and subtitle. Its
        // icon is replaced later by ImageLoadCallback.
        menuItemGridLarge.addItem(
            R.drawable.image_sun_loading,
            ImageSource.SDOVisible.titleId,
            ImageSource.SDOVisible.subtitleId,
            4,
            "Sun",
            null
        )
        menuItemGridLarge.addItem(
            R.drawable.image_sun_loading,
            ImageSource.SDOMagnetogram.titleId,
            ImageSource.SDOMagnetogram.subtitleId,
            4,
            "Sun",
            null
        )
        menuItemGridLarge.addItem(
            R.drawable.image_sun_loading,
            ImageSource.SDOXRay.titleId,
            ImageSource.SDOXRay.subtitleId,
            4,
            "Sun",
            null
        )
        menuItemGridLarge.addItem(
            R.drawable.image_sun_loading,
            ImageSource.StereoA.titleId,
            ImageSource.StereoA.subtitleId,
            4,
            "Sun",
            null
        )
        menuItemGridLarge.addItem(
            R.drawable.image_sun_loading,
            ImageSource.LASCOC2.titleId,
            ImageSource.LASCOC2.subtitleId,
            4,
            "Sun",
            null
        )
        menuItemGridLarge.addItem(
            R.drawable.image_sun_loading,
            ImageSource.LASCOC3.titleId,
            ImageSource.LASCOC3.subtitleId,
            4,
            "Sun",
            null
        )
        menuItemGridLarge.addItem(
            R.drawable.image_sun_loading,
            ImageSource.SunspotDiagram.titleId,
            ImageSource.SunspotDiagram.subtitleId,
            4,
            "Sun",
            null
        )
        menuItemGridLarge.addItem(
            R.drawable.image_sun_loading,
            ImageSource.XRayDiagram.titleId,
            ImageSource.XRayDiagram.subtitleId,
            4,
            "Sun",
            null
        )
        menuItemGridLarge.addItem(
            R.drawable.image_sun_loading,
            ImageSource.AuroralOval.titleId,
            ImageSource.AuroralOval.subtitleId,
            4,
            "Sun",
            null
        )
        // The adapter is attached only after all nine items exist, so each bindItem index in the
        // tasks has an item behind it.
        horizontalImageGallery.setAdapter(menuItemGridLarge)
        loadImages(true)
        return this@SolarActivityDashboardView
    }

    /**
     * The date position is not used, and images are not reloaded on a date change.
     */
    fun onDatePositionChanged(datePosition: DatePosition?) {
        loadImages(false)
    }
}
