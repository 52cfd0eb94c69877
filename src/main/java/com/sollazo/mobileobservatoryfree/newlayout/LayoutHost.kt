package com.sollazo.mobileobservatoryfree.newlayout

import com.sollazo.mobileobservatoryfree.DatePosition
import com.sollazo.mobileobservatoryfree.GeoLocation
import com.sollazo.mobileobservatoryfree.ObjectListLauncher.ObjectListType
import com.sollazo.mobileobservatoryfree.callbacks.Renderer
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject
import com.sollazo.mobileobservatoryfree.fragments.AbstractSubPageFragment

/**
 * The shell that shows the pages (MobileObservatoryNew). Pages, dialogs and views call back through it
 * to open other pages, to change the place and to adjust the toolbar.
 */
interface LayoutHost {

    /** Opens the page of a drawer entry; index selects the initial tab where the page has tabs. */
    fun onDrawerItemSelected(menuItemId: Int, index: Int = 0)

    /** Shows a page on top of the current one (it goes onto the back stack). */
    fun showSubPage(fragment: AbstractSubPageFragment?, pageId: Int)

    /** Replaces the current page. */
    fun showFragment(fragment: AbstractSubPageFragment?, menuItemId: Int)

    /**
     * Takes effect on the shell's toolbar.
     */
    fun setToolbarTransparent(value: Boolean)

    /** The time and place the shell shows (dialogs opened from it start from them). */
    fun getDatePosition(): DatePosition

    fun getActionBarHeight(): Int

    /**
     * onSkyViewRequestedDone is the matching call once the request has been handled.
     */
    fun onSkyViewRequested()

    fun onSkyViewRequestedDone()

    fun onZenithClicked()

    fun onAugmentedRealityClicked()

    fun onCardboardSolarClicked()

    fun onSolarSystemClicked()

    fun onObjectListSelected(objectListType: ObjectListType)

    /**
     * celestialObject may be null; id is passed either way.
     */
    fun openObjectDetails(celestialObject: CelestialObject?, id: Int)

    /**
     * obj may be null, so implementations take null as well as a renderer.
     */
    fun onSkyObjectSelected(obj: Renderer?)

    /**
     * location may be null; implementations have to accept it.
     */
    fun onLocationChanged(location: GeoLocation?)

    fun onDatabaseMissing()

    /**
     * Drops the current selection in the sky view.
     */
    fun clearSkyViewSelection()
}
