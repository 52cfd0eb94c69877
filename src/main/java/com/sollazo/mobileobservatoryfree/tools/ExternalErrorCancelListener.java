/*
 * Dialog button listener that cancels its dialog when clicked; FileUtils uses the shared instance
 * for the external storage error dialog.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.DialogInterface;

final class ExternalErrorCancelListener implements DialogInterface.OnClickListener {
    public static final ExternalErrorCancelListener instance = new ExternalErrorCancelListener();

    ExternalErrorCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
    }
}
