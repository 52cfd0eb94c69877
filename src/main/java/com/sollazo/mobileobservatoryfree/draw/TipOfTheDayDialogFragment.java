/*
 * Shows a hint whose title and HTML text come from resources, with a checkbox whose state is saved
 * under a caller-chosen preference key. newInstance puts the ids and the key into the argument
 * bundle. setDialogTitle can add a literal title that takes precedence, and onCreateDialog reads
 * all of them back. Closing through the button and cancelling both save the box, dismiss the
 * fragment and call the optional DismissListener. showIfEnabled calls that listener straight away
 * when the tip is switched off, so callers can chain their next step either way.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;

public class TipOfTheDayDialogFragment extends ObservatoryFragment
{
	private int titleResId;
	private int textResId;
	private String preferencesKey;
	private String title = null;

	private DismissListener dismissListener;
	private DialogInterface.OnCancelListener cancelListener;
	
	/**
	 * Needs an argument bundle, as set by newInstance, because it adds to getArguments without a
	 * null check. Returns this for chaining.
	 */
	public TipOfTheDayDialogFragment setDialogTitle(String string)
	{
		this.title = string;
		Bundle args = getArguments();
		args.putString("title", title);
		setArguments(args);
		
		return this;
	}
	
	/**
	 * The listener is not kept in the arguments. It survives configuration changes only because
	 * the instance is retained.
	 */
	public TipOfTheDayDialogFragment setDismissListener(DismissListener dismissListener)
	{
		this.dismissListener = dismissListener;
		
		return this;
	}

	public static TipOfTheDayDialogFragment newInstance(int titleResId, int textResId, String preferencesKey)
	{
		TipOfTheDayDialogFragment instance = new TipOfTheDayDialogFragment();

		Bundle args = new Bundle();
		args.putInt("textResId", textResId);
		args.putInt("titleResId", titleResId);
		args.putString("preferencesKey", preferencesKey);
		instance.setArguments(args);

		return instance;
	}

	@Override
	public void onDestroyView()
	{
		Dialog dialog = getDialog();
		// keeps a retained dialog from being dismissed with its view
		if (dialog != null && getRetainInstance())
		{
			dialog.setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);

		Bundle bundle = getArguments();
		textResId = bundle.getInt("textResId");
		title = bundle.getString("title");
		titleResId = bundle.getInt("titleResId");
		preferencesKey = bundle.getString("preferencesKey");

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
				R.style.MyDialogFragmentStyle);
		LayoutInflater inflater = getActivity()
				.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.tip_of_the_day, null);

		final SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());

		TextView textViewTitle = (TextView) dialogView
				.findViewById(R.id.textViewTitle);
		// A title from setDialogTitle wins, and titleResId is used otherwise.
		if (title != null )
			textViewTitle.setText(title);
		else
			textViewTitle.setText(titleResId);
			
		((TextView) dialogView.findViewById(R.id.textView)).setText(Html
				.fromHtml(getContext().getString(textResId)));
		final CheckBox checkBox = (CheckBox) dialogView
				.findViewById(R.id.checkBox);

		Button buttonClose = (Button) dialogView
				.findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				SharedPreferences.Editor ed = sharedPrefs.edit();
				// A checked box stores false, which makes showIfEnabled skip this tip when it is
				// asked with the same key.
				ed.putBoolean(preferencesKey, !checkBox.isChecked());
				ed.commit();

				dismiss();
				if (dismissListener != null)
					dismissListener.onDismiss();
			}
		});

		builder.setView(dialogView);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// Built here because it needs sharedPrefs and checkBox, but it is attached in onStart.
		cancelListener = new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				SharedPreferences.Editor ed = sharedPrefs.edit();
				ed.putBoolean(preferencesKey, !checkBox.isChecked());
				ed.commit();

				dismiss();
				if (dismissListener != null)
					dismissListener.onDismiss();
			}
		};

		new NightLayout(getContext(), null).showOverDialog(dialog);

		return dialog;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, so a recreated dialog gets the same save-and-notify behaviour on
		// cancel, including a tap outside.
		if (getDialog() != null)
			getDialog().setOnCancelListener(cancelListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(2, getTheme());
		setRetainInstance(true);
	}

	/**
	 * Reads tipNumber with a default of true, so a tip never answered is shown. The dialog itself
	 * writes preferencesKey, so the two keys must match for the saved choice to apply. Exceptions
	 * from show are printed, and the listener is then not called.
	 */
	public void showIfEnabled(androidx.fragment.app.FragmentManager manager,
			String tag, Context context, String tipNumber)
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (sharedPrefs.getBoolean(tipNumber, true))
		{
			try
			{
				show(manager, tag);
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// A disabled tip still reports dismissal at once, so waiting callers proceed.
			if (dismissListener != null)
				dismissListener.onDismiss();
		}
	}

	public interface DismissListener
	{
		void onDismiss();
	}
}
