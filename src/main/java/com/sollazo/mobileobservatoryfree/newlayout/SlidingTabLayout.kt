/*
 * Builds one TextView per adapter page inside a single LinearLayout child, which is the only child
 * a HorizontalScrollView allows. The pager's scroll events drive both the underline position in
 * TabStrip and the horizontal scroll that keeps the current tab centred. Tabs are built from the
 * adapter present when setViewPager or the isFullSpan setter runs, so the adapter must be set on
 * the pager first.
 */
package com.sollazo.mobileobservatoryfree.newlayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * The strip of tab titles above the pages of a ViewPager: one title per page (from the adapter's page
 * titles), a click selects the page, and the selected title is underlined and scrolled into view. With
 * [isFullSpan] the titles share the whole width instead of scrolling.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    private val tabStrip = TabStrip(context)
    private var viewPager: ViewPager? = null

    var isFullSpan: Boolean = false
        set(value) {
            field = value
            // fillViewport stretches the strip to this view's width, so the weight-1 tabs can
            // share it evenly. Rebuilding the tabs applies the new layout params.
            isFillViewport = value
            populateTabStrip()
        }

    init {
        isHorizontalScrollBarEnabled = false
        addView(tabStrip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setViewPager(viewPager: ViewPager?) {
        this.viewPager = viewPager
        if (viewPager != null) {
            // While dragging, position is the left page and positionOffset is the fraction toward
            // the next page. onPageSelected snaps the tab state to the chosen page with offset 0.
            viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    tabStrip.onViewPagerPageChanged(position, positionOffset)
                    scrollToTab(position, positionOffset)
                }

                override fun onPageSelected(position: Int) {
                    tabStrip.onViewPagerPageChanged(position, 0f)
                    scrollToTab(position, 0f)
                }
            })
        }
        // With no pager or no adapter, the strip ends up empty.
        populateTabStrip()
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    private fun populateTabStrip() {
        // Clearing first keeps repeated calls from adding the tabs twice.
        tabStrip.removeAllViews()
        val pager = viewPager ?: return
        val adapter = pager.adapter ?: return
        for (i in 0 until adapter.count) {
            val tab = TextView(context)
            tab.gravity = Gravity.CENTER
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            tab.typeface = Typeface.DEFAULT_BOLD
            tab.isAllCaps = true
            tab.setTextColor(Color.WHITE)
            tab.setPadding(dp(16f), dp(12f), dp(16f), dp(12f))
            tab.text = adapter.getPageTitle(i)
            // Each listener keeps its own i, so a tap selects that tab's page.
            tab.setOnClickListener { pager.currentItem = i }
            // In full-span mode, width 0 with weight 1 gives every tab an equal share. Otherwise
            // each tab is as wide as its title.
            val params = if (isFullSpan) LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            tabStrip.addView(tab, params)
        }
        // Marks the current page right away, so the dimming and underline are correct before any
        // scroll event arrives.
        tabStrip.onViewPagerPageChanged(pager.currentItem, 0f)
    }

    private fun scrollToTab(tabIndex: Int, positionOffset: Float) {
        // Ignores events for tabs that do not exist, for example before the strip is populated.
        if (tabIndex < 0 || tabIndex >= tabStrip.childCount) return
        val selected = tabStrip.getChildAt(tabIndex)
        val extra = (positionOffset * selected.width).toInt()
        // Centres the tab, shifted by the drag fraction of its width. Example: left 200, width
        // 100, offset 0.5 and view width 400 give 200+50-150 = 100.
        smoothScrollTo(selected.left + extra - (width - selected.width) / 2, 0)
    }

    /** The row of titles; it draws the line under the selected one, sliding while the pages are dragged. */
    private class TabStrip(context: Context) : LinearLayout(context) {
        private val indicatorPaint = Paint()
        private val indicatorHeight =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)
        private var selectedPosition = 0
        private var selectionOffset = 0f

        init {
            // LinearLayout skips onDraw unless this flag is cleared, and the underline needs
            // onDraw.
            setWillNotDraw(false)
            indicatorPaint.color = Color.WHITE
        }

        fun onViewPagerPageChanged(position: Int, positionOffset: Float) {
            selectedPosition = position
            selectionOffset = positionOffset
            for (i in 0 until childCount) {
                // The selected title is fully opaque and the others are dimmed to 0.6. During a
                // drag the left page keeps full alpha until the position changes.
                getChildAt(i).alpha = if (i == position) 1f else 0.6f
            }
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // An empty strip, or a position beyond the tabs, draws no underline.
            if (childCount == 0 || selectedPosition >= childCount) return
            val selected = getChildAt(selectedPosition)
            var left = selected.left.toFloat()
            var right = selected.right.toFloat()
            // The last tab has no next tab, so its underline does not slide.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                val next = getChildAt(selectedPosition + 1)
                // Blends linearly toward the next tab. Example: edges 0–100 and next 100–250 at
                // offset 0.25 give 25–137.5.
                left = selectionOffset * next.left + (1f - selectionOffset) * left
                right = selectionOffset * next.right + (1f - selectionOffset) * right
            }
            // A 3dp bar along the bottom edge of the strip.
            canvas.drawRect(left, height - indicatorHeight, right, height.toFloat(), indicatorPaint)
        }
    }
}
