/*
 * Shows any view as a dialog: the view is added into an inflated framed LinearLayout, that frame
 * is wrapped in an AlertDialog that closes on an outside touch, and the night-mode overlay is
 * applied once the dialog is showing.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;

public class FramedDialogs {
	/** Открыть диалоговое окно с кадром **/
	public static void showFramedDialog(Context context, View view) {
		// A null view shows nothing and builds no dialog.
		if (view==null) return;
		LayoutInflater inflater=LayoutInflater.from(context);
		
		View frameView = inflater.inflate(R.layout.simple_linear_layout_with_frame, null);
		/* Помещаю содержимое в "рамку" */
        LinearLayout linearLayout = (LinearLayout) frameView.findViewById(R.id.linearLayout);
        linearLayout.addView(view);
        
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
    	builder.setView(frameView);
        AlertDialog dialog=builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		// Runs after show(), so it acts on a dialog that is already on screen.
		new NightLayout(context, null).showOverDialog(dialog);
	}
}
