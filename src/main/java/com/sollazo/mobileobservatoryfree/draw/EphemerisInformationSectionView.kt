/*
 * Builds a titled section view: the XML constructor inflates the layout, caches its parts, sets
 * the title and initial control visibility from styled attributes, and builds one endless rotation
 * for the refresh icon. Three more constructors let code build a section with no XML flags of its
 * own. Each first runs the XML constructor, then configures the title bar from a string resource,
 * a plain string or a help listener, and finally adds the content view. After construction,
 * callers can swap content, adjust the title bar, wire the refresh icon, toggle its spinning and
 * switch to a black background with the chainable useBlackBackground.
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
import com.sollazo.mobileobservatoryfree.tools.HelpButton.OnHelpButtonClickedListener
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting

class EphemerisInformationSectionView : LinearLayout {

    private val contentLayout: LinearLayout
    private val helpButton: HelpButton
    val progressBar: ProgressBar
    private val refreshAnimation: Animation
    private val titleBar: RelativeLayout
    private val titleView: TextView

    val preferenceString: String? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Lets onDraw run for this ViewGroup, which otherwise skips it.
        setWillNotDraw(false)

        LayoutInflater.from(context)
            .inflate(R.layout.ephemeris_information_section, this)

        titleBar  = findViewById(R.id.relativeLayoutTitleBar)
        titleView = findViewById(R.id.textViewTitle)
        contentLayout = findViewById(R.id.linearLayoutContent)
        helpButton = findViewById(R.id.helpButton)
        progressBar = findViewById(R.id.progressBar)

        // Parse XML attributes
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.SectionTitleView
        )

        val titleText = ta.getString(12)
        if (titleText != null)
            // Uppercases with the locale from LanguageSetting so the case rules match the chosen
            // language.
            titleView.text = titleText.uppercase(LanguageSetting.getLocale())

        // Show control buttons based on XML attributes
        if (ta.getBoolean(9, false))
            findViewById<View>(R.id.imageViewRefresh).visibility = VISIBLE

        if (ta.getBoolean(0, false))
            findViewById<View>(R.id.imageViewCollapse).visibility = VISIBLE

        if (ta.getBoolean(2, false))
            findViewById<View>(R.id.imageViewExpand).visibility = VISIBLE

        if (ta.getBoolean(8, false))
            findViewById<View>(R.id.progressBar).visibility = VISIBLE
        else
            findViewById<View>(R.id.progressBar).visibility = GONE

        // This flag alone defaults to true, so the help button shows unless the attribute is
        // false.
        if (ta.getBoolean(3, true))
            findViewById<HelpButton>(R.id.helpButton).visibility = VISIBLE
        else
            findViewById<HelpButton>(R.id.helpButton).visibility = GONE

        // Create a continuously rotating animation for the refresh button
        refreshAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        // Pivots of 0.5 relative to the icon keep the spin centred; one turn every 2000 ms,
        // repeating until cleared.
        refreshAnimation.repeatCount = Animation.INFINITE
        refreshAnimation.duration = 2000L

        // Comes after all reads, because a recycled TypedArray must not be used again.
        ta.recycle()
    }

    /**
     * Delegating to the XML constructor first means any attribute flags are applied, then
     * overridden by these arguments. The title resource is resolved with getString, so an unknown
     * id throws Resources.NotFoundException.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        titleRes: Int,
        content: View?,
        showTitle: Boolean,
        helpResId: Int,
        hideCollapse: Boolean,
        hideRefresh: Boolean
    ) : this(context, attrs) {
        val title = context.getString(titleRes)
        configureTitleBar(
            title,
            showTitle,
            helpResId,
            hideCollapse,
            hideRefresh
        )
        addToContent(content)
    }

    /**
     * Here help comes from a listener instead of a resource, so the button keeps its XML
     * visibility and receives the listener.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        titleRes: Int,
        content: View?,
        showTitle: Boolean,
        helpListener: OnHelpButtonClickedListener,
        hideCollapse: Boolean
    ) : this(context, attrs) {
        configureHelpListener(titleRes, showTitle, helpListener)
        addToContent(content)
    }

    /**
     * Same as the resource-based constructor but takes ready text, so no resource lookup can fail.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        title: String,
        content: View?,
        showTitle: Boolean,
        helpResId: Int,
        collapseHidden: Boolean,
        refreshHidden: Boolean
    ) : this(context, attrs) {
        configureTitleBar(
            title,
            showTitle,
            helpResId,
            collapseHidden,
            refreshHidden
        )
        addToContent(content)
    }

    /**
     * Null or GONE content hides the whole section instead of leaving an empty frame; visible
     * content is appended after earlier views.
     */
    fun addToContent(content: View?) {
        if (content == null || content.visibility == GONE) {
            visibility = GONE
        } else {
            contentLayout.addView(content)
        }
    }

    /**
     * Clears only the content container; a section hidden by earlier null content stays hidden.
     */
    fun clearContent() {
        contentLayout.removeAllViews()
        contentLayout.removeAllViewsInLayout()
    }

    /**
     * Resolves the string resource to text and hands the work to configureTitleBar.
     */
    fun configureTitleResource(
        titleRes: Int,
        showTitle: Boolean,
        helpResId: Int,
        hideCollapse: Boolean,
        hideRefresh: Boolean
    ) {
        val title = context.getString(titleRes)
        configureTitleBar(
            title,
            showTitle,
            helpResId,
            hideCollapse,
            false
        )
    }

    /**
     * A non-null listener is attached without changing visibility, so the button shows only if XML
     * made it visible; null hides it. The title text from the resource is set as it stands, not
     * uppercased.
     */
    fun configureHelpListener(
        titleRes: Int,
        showTitle: Boolean,
        helpListener: OnHelpButtonClickedListener?
    ) {
        if (helpListener != null)
            helpButton.setOnHelpButtonClickedListener(helpListener)
        else
            helpButton.setVisibility(GONE)

        if (!showTitle)
            titleBar.setVisibility(GONE)
        else
            titleView.text = context.getString(titleRes)
    }

    /**
     * A positive helpResId shows the help button and gives it that resource; zero or a negative
     * value hides it. A false showTitle hides the entire title bar; otherwise the given text is
     * set as is.
     */
    fun configureTitleBar(
        title: String,
        showTitle: Boolean,
        helpResId: Int,
        hideCollapse: Boolean,
        hideRefresh: Boolean
    ) {
        if (helpResId > 0) {
            helpButton.setVisibility(VISIBLE)
            helpButton.setHelpResourceId(helpResId)
        } else {
            helpButton.setVisibility(GONE)
        }

        if (!showTitle)
            titleBar.setVisibility(GONE)
        else
            titleView.text = title
    }

    fun getCollapseButton(): ImageView {
        return findViewById(R.id.imageViewCollapse)
    }

    fun getExpandButton(): ImageView {
        return findViewById(R.id.imageViewExpand)
    }

    /**
     * Hides both controls regardless of what the XML flags set.
     */
    fun hideRefreshAndHelp() {
        findViewById<View>(R.id.imageViewRefresh).visibility = GONE
        helpButton.setVisibility(GONE)
    }

    /**
     * Sets the background on the inner view with id llMain, not on this layout, and returns this
     * so the call can follow a constructor directly.
     */
    fun useBlackBackground(): EphemerisInformationSectionView {
        val mainLayout = findViewById<View>(R.id.llMain)
        mainLayout.setBackgroundResource(R.color.black)
        return this
    }

    /**
     * Unlike setOnClickRefreshListener, this also makes the refresh icon visible.
     */
    fun showRefreshButton(listener: OnClickListener) {
        findViewById<View>(R.id.imageViewRefresh).visibility = VISIBLE
        findViewById<View>(R.id.imageViewRefresh).setOnClickListener(listener)
    }

    /**
     * Only attaches the listener; visibility stays as XML or earlier calls left it.
     */
    fun setOnClickRefreshListener(listener: OnClickListener) {
        val btn = findViewById<View>(R.id.imageViewRefresh)
        btn.setOnClickListener(listener)
    }

    /**
     * Reuses the single rotation built in the constructor; false clears it from the icon.
     */
    fun setRefreshButtonLoading(loading: Boolean) {
        val refreshBtn = findViewById<ImageView>(R.id.imageViewRefresh)
        if (loading)
            refreshBtn.startAnimation(refreshAnimation)
        else
            refreshBtn.clearAnimation()
    }

    /**
     * Uppercases the text with the LanguageSetting locale, matching the XML title and unlike
     * configureTitleBar.
     */
    fun setTitle(title: String) {
        titleView.text = title.uppercase(LanguageSetting.getLocale())
    }
}
