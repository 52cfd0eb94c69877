/*
 * Dialog button listener that cancels its dialog when clicked; FileUtils uses the shared instance
 * for the internal storage error dialog.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.DialogInterface;

final class InternalErrorCancelListener implements DialogInterface.OnClickListener {
    public static final InternalErrorCancelListener instance = new InternalErrorCancelListener();

    InternalErrorCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
    }
}
