package com.sollazo.mobileobservatoryfree

/** One page of the About dialog (InfoDialogFragment): its title in the spinner and the raw HTML file it shows. */
class DashboardItem(val title: Int, val rawResId: Int)
