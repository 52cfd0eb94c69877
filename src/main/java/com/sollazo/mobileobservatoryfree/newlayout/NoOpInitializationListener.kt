package com.sollazo.mobileobservatoryfree.newlayout

import com.google.android.gms.ads.v.b_2
import com.google.android.gms.ads.v.c_2

internal object NoOpInitializationListener : c_2 {

        override fun a(availabilityStatus: b_2) = Unit

    }
