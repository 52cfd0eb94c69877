/*
 * Initialization-complete callback for the Google Mobile Ads SDK that discards the status it
 * receives, so finishing initialization triggers no further work.
 */
package com.sollazo.mobileobservatoryfree.newlayout

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

internal object NoOpInitializationListener : OnInitializationCompleteListener {

        override fun onInitializationComplete(availabilityStatus: InitializationStatus) = Unit

    }
