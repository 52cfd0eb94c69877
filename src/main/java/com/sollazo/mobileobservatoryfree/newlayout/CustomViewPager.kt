package com.sollazo.mobileobservatoryfree.newlayout

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * The ViewPager of the tabbed pages; swiping between the tabs can be switched off for tabs that use the
 * swipe gesture themselves (moon positions, spirals).
 */
class CustomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var pagingEnabled = true

    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }

    fun isPagingEnabled(): Boolean = pagingEnabled

    /**
     * With paging off, the pager ignores touches, so a swipe on the page does not change the tab.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = pagingEnabled && super.onTouchEvent(ev)

    /**
     * Returning false here leaves the move events with the page's own views, which need the swipe
     * gesture.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = pagingEnabled && super.onInterceptTouchEvent(ev)
}
