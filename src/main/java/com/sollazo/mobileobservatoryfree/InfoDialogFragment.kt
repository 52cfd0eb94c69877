/*
 * Shows a full-screen dialog in which the user picks one of four bundled HTML pages from a spinner
 * and reads it in a WebView. newInstance stores the title, icon and start page index in the
 * arguments, and onCreateDialog reads them back to build the dialog. Each spinner selection reads
 * the page's raw resource as text, loads it, and writes the index back into the arguments.
 * ProgressChromeClient drives the progress bar during loading. The fragment is retained across
 * configuration changes, and dismissing it asks the callback to refresh.
 */
package com.sollazo.mobileobservatoryfree

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatSpinner
import com.sollazo.mobileobservatoryfree.tools.NightLayout
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment
import java.io.InputStreamReader

class InfoDialogFragment : ObservatoryFragment() {
    /**
     * Index into the page list built in onCreateDialog; it is seeded from the arguments and
     * updated on every spinner selection.
     */
    var selectedPage = 0

    override fun onDestroyView() {
        // Local copy so the nullable property can be smart-cast in the check below.
        val dialog = dialog
        if (dialog != null && retainInstance) {
            // Clearing the dismiss message of the retained dialog means tearing down its view does
            // not report a dismissal through the message.
            dialog.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    // Show the dialog full screen
    override fun onStart() {
        super.onStart()
        // Repeats the full-screen sizing from onCreateDialog each time the fragment starts, when
        // the dialog and its window already exist.
        val lp = dialog!!.window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog!!.window!!.attributes = lp

        // Hide the status bar
        dialog!!.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Shows the bar and mirrors WebView load progress (0 to 100) into it, hiding the bar once
     * progress reaches 100.
     */
    class ProgressChromeClient(private val bar: ProgressBar) : WebChromeClient() {
        override fun onProgressChanged(view: WebView, progress: Int) {
            bar.visibility = View.VISIBLE
            bar.progress = progress
            if (progress == 100) {
                bar.visibility = View.GONE
                var bundle: Bundle

                // Save the state of the WebView
                bundle = Bundle()
                view.saveState(bundle)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // The arguments must have been set, as newInstance does, or the !! throws.
        val title = arguments!!.getString("title")
        val iconResId = arguments!!.getInt("iconResId")
        // After recreation this holds the last index the selection listener wrote, so the same
        // page is shown again.
        selectedPage = arguments!!.getInt("initialPageIndex")

        val dialogBuilder = AlertDialog.Builder(
                context,
                R.style.MyDialogFragmentStyle)
        val inflater = activity!!.layoutInflater
        // Inflated without a parent because the AlertDialog takes the view through setView below.
        val view = inflater.inflate(R.layout.html_view_dialog_spinner, null)

        // Find UI elements
        val spinner = view.findViewById<View>(R.id.spinner) as AppCompatSpinner
        val webView = view.findViewById<View>(R.id.webView) as WebView
        val progressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar

        // Fill spinner
        val pages = ArrayList<DashboardItem>()
        pages.add(DashboardItem(R.string.GeneralInformation, R.raw.about))
        pages.add(DashboardItem(R.string.VersionInformation, R.raw.version_info))
        pages.add(DashboardItem(R.string.Credits, R.raw.credits))
        pages.add(DashboardItem(R.string.Copyright, R.raw.copyright))
        spinner.adapter = HtmlPagesAdapter(requireContext(), pages)

// Set event listener for selection chosen
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // For example, position 2 maps to R.raw.credits.
                val rawId = pages[position].rawResId
                // Null if the context is missing or the resource cannot be read.
                val htmlText: String? = readRawResource(context, rawId)

                webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
                selectedPage = position
                // Writing the index back into the arguments lets a recreated dialog reopen on this
                // page.
                arguments?.putInt("initialPageIndex", selectedPage)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Called after the listener is set, so the initial page is loaded through the same
        // listener as user choices.
        spinner.setSelection(selectedPage)

        progressBar.visibility = View.GONE

// Because we have a progress bar, we use a special ChromeClient
        webView.webChromeClient = ProgressChromeClient(progressBar)
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // A duration of 0 is Toast.LENGTH_SHORT.
                android.widget.Toast.makeText(
                        this@InfoDialogFragment.context,
                        "Failure! " + error.description,
                        0).show()
            }

            override fun shouldOverrideUrlLoading(
                    view: WebView,
                    webResourceRequest: WebResourceRequest): Boolean {
                // Returning false lets the WebView itself load any link tapped inside the dialog.
                return false
            }
        }

        // Get settings handle and manipulate default settings
        val webSettings = webView.settings

        // Overlaid scrollbars that fade out
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        webView.setScrollbarFadingEnabled(true)

        // Show images in HTML content
        webSettings.loadsImagesAutomatically = true

        // JavaScript should be fine, right?
        webSettings.javaScriptEnabled = true

        // Set zoom
        webSettings.setSupportZoom(true)
        webSettings.setBuiltInZoomControls(true)
        // Visible until ProgressChromeClient hides it when the first load reaches 100.
        progressBar.visibility = View.VISIBLE
        dialogBuilder.setTitle(title)
        dialogBuilder.setCancelable(true)
        dialogBuilder.setIcon(iconResId)

        // finish on click
        dialogBuilder.setPositiveButton(context!!.getString(R.string.Close),
                object : DialogInterface.OnClickListener {
                    override fun onClick(
                            di: DialogInterface, i: Int) {
                        dismiss()
                    }
                })
        dialogBuilder.setView(view)
        val dialog = dialogBuilder.create()
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        val wlp = window!!.attributes
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT
        // Zero is Gravity.NO_GRAVITY, so no placement is forced on the full-size window.
        wlp.gravity = 0
        window.attributes = wlp
        NightLayout(context, null).showOverDialog(dialog)
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback set in newInstance may be null, in which case dismissal triggers no
        // refresh.
        val callback = callback
        callback?.onRefreshRequested()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep this fragment across configuration changes
        retainInstance = true
    }

    companion object {
        // Reads a raw text file to string
        private fun readRawResource(context: Context?, resId: Int): String? {
            // Reads 1024-char chunks until read returns -1 and joins them, so 2500 chars take
            // three reads of 1024, 1024 and 452; any exception, including a null context, yields
            // null.
            return try {
                val sb = StringBuilder()
                if (context != null) {
                    val iS = context.resources.openRawResource(resId)
                    val isr = InputStreamReader(iS)
                    val buf = CharArray(1024)
                    var numRead = isr.read(buf)
                    while (numRead != -1) {
                        // Only the first numRead chars are appended, since a short final read
                        // leaves stale chars in the rest of the buffer.
                        sb.appendRange(buf, 0, numRead)
                        numRead = isr.read(buf)
                    }
                } else {
                    throw NullPointerException()
                }
                sb.toString()
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Title, icon and start index go into the arguments so they are available after
         * recreation, while the callback is set directly on the new instance.
         */
        fun newInstance(title: String?,
                        iconResId: Int,
                        cb: ObservatoryFragment.Callback?,
                        initialPageIndex: Int = 0)
        : InfoDialogFragment
        {
            val infoDialog = InfoDialogFragment()
            infoDialog.callback = cb
            val args = Bundle()
            args.putString("title", title)
            args.putInt("iconResId", iconResId)
            args.putInt("initialPageIndex", initialPageIndex)
            infoDialog.arguments = args
            return infoDialog
        }
    }
}
