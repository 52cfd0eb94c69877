/*
 * Builds a titled card by inflating a layout into this LinearLayout, then caching its title bar,
 * title text, content container, help button and progress bar. The constructor reads styled XML
 * attributes to set the title and to choose which title-bar controls start visible. Callers then
 * fill the card through addToContent, change the title bar at run time, attach listeners to the
 * refresh and edit icons, and start or stop the refresh spinner with setRefreshButtonLoading. The
 * inflate call must come before the lookups, because the cached views exist only once the layout
 * has been added.
 */
package com.sollazo.mobileobservatoryfree.draw

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.tools.HelpButton
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting

class DashboardCardView : LinearLayout {
    private val contentLayout: LinearLayout
    private val helpButton: HelpButton
    private val progressBar: ProgressBar
    private val refreshAnimation: Animation

    private val titleBar:    RelativeLayout
    private val titleView:   TextView

    val preferenceString: String? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // A ViewGroup skips its own onDraw by default; clearing this flag lets it run.
        setWillNotDraw(false)

        LayoutInflater.from(context).inflate(R.layout.dashboard_card_view, this)

        this.titleBar    = findViewById(R.id.relativeLayoutTitleBar)
        this.titleView   = findViewById(R.id.textViewTitle)
        this.contentLayout = findViewById(R.id.linearLayoutContent)
        this.helpButton  = findViewById(R.id.helpButton)
        this.progressBar = findViewById(R.id.progressBar)

        // Read XML attributes set in the layout
        val array = context.obtainStyledAttributes(attrs, R.styleable.SectionTitleView)

        // Optional title text
        val titleText = array.getString(12)
        if (titleText != null) {
            // Uppercasing with the locale from LanguageSetting, not the device default, applies
            // that language's case rules; for example, Turkish maps i to a dotted capital İ.
            val uppercased = titleText.uppercase(
                LanguageSetting.getLocale()
            )
            titleView.text = uppercased
        }

        // Flags that make the title bar buttons visible
        if (array.getBoolean(9, false))
            findViewById<View>(R.id.imageViewRefresh).visibility = View.VISIBLE

        if (array.getBoolean(0, false))
            findViewById<View>(R.id.imageViewCollapse).visibility = View.VISIBLE

        if (array.getBoolean(2, false))
            findViewById<View>(R.id.imageViewExpand).visibility = View.VISIBLE

        if (array.getBoolean(1, false))
            findViewById<View>(R.id.imageViewEdit).visibility = View.VISIBLE

        if (array.getBoolean(8, false))
            findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        else
            findViewById<View>(R.id.progressBar).visibility = View.GONE

        // Unlike the other flags this one defaults to true, so the help button shows unless the
        // attribute is set to false.
        if (array.getBoolean(3, true))
            findViewById<HelpButton>(R.id.helpButton).visibility = View.VISIBLE
        else
            findViewById<HelpButton>(R.id.helpButton).visibility = View.GONE

        // Rotate the refresh spinner continuously for loading indication
        refreshAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        // Both pivots are 0.5 relative to the icon, so it spins about its centre; with infinite
        // repeats and 2000 ms per cycle it turns once every two seconds until clearAnimation is
        // called.
        refreshAnimation.setRepeatCount(Animation.INFINITE)
        refreshAnimation.duration = 2000

        // Recycling comes after every read, because a recycled TypedArray must not be used again.
        array.recycle()
    }

    /**
     * A null or GONE content view hides the whole card instead of adding an empty section. Visible
     * content is appended after any views added before.
     */
    fun addToContent(content: View?) {
        if (content == null || content.visibility == GONE)
            visibility = GONE
        else
            contentLayout.addView(content)
    }

    /**
     * Empties only the content container; the card's own visibility is untouched, so a card hidden
     * by null content stays hidden after refilling.
     */
    fun clearContent() {
        contentLayout.removeAllViews()
        contentLayout.removeAllViewsInLayout()
    }

    /**
     * A positive helpId shows the help button and passes it that resource; zero or a negative
     * value hides it. A false showTitle hides the whole title bar and leaves its text as it was; a
     * true one sets the text exactly as given, without the uppercasing that setTitle applies.
     */
    fun configureTitleBar(title: String, showTitle: Boolean, helpId: Int, hideHelp: Boolean, hideRefresh: Boolean) {
        if (helpId > 0) {
            helpButton.setVisibility(VISIBLE)
            helpButton.setHelpResourceId(helpId)
        } else {
            helpButton.setVisibility(GONE)
        }

        if (!showTitle)
            titleBar.setVisibility(GONE)
        else
            titleView.text = title
    }

    fun getCollapseButton(): ImageView = findViewById(R.id.imageViewCollapse)

    fun getExpandButton(): ImageView = findViewById(R.id.imageViewExpand)

    fun getProgressBar(): ProgressBar = progressBar

    /**
     * Hides both controls even when XML attributes made them visible.
     */
    fun hideRefreshAndHelp() {
        findViewById<View>(R.id.imageViewRefresh).visibility = View.GONE
        helpButton.setVisibility(View.GONE)
    }

    /**
     * Reveals the edit icon as well, so no XML flag is needed for it to appear.
     */
    fun setOnEditClickListener(listener: OnClickListener) {
        findViewById<View>(R.id.imageViewEdit).visibility = View.VISIBLE
        findViewById<View>(R.id.imageViewEdit).setOnClickListener(listener)
    }

    /**
     * Only attaches the listener; the refresh icon stays hidden unless an XML flag made it
     * visible.
     */
    fun setOnClickRefreshListener(listener: OnClickListener) {
        findViewById<View>(R.id.imageViewRefresh).setOnClickListener(listener)
    }

    /**
     * Looks the icon up on each call and reuses the single rotation built in the constructor;
     * false removes the animation from the icon.
     */
    fun setRefreshButtonLoading(loading: Boolean) {
        val refreshButton = findViewById<ImageView>(R.id.imageViewRefresh)

        if (loading)
            refreshButton.startAnimation(refreshAnimation)
        else
            refreshButton.clearAnimation()
    }

    /**
     * Applies the same locale uppercasing as the XML title, unlike configureTitleBar, which sets
     * text unchanged.
     */
    fun setTitle(title: String) {
        this.titleView.text = title.uppercase(
            LanguageSetting.getLocale()
        )
    }
}
