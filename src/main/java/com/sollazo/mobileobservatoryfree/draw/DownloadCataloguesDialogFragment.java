/*
 * Builds the downloads dialog. The caller creates it with newInstance and then calls
 * setDatePosition, so that the argument bundle carries the date that onCreateDialog reads back.
 * onCreateDialog passes the inflated layout to DownloadManager to bind the download menu. It hides
 * the auto-download box and shows a remind-me box whose checked state is the inverse of the
 * NEVER_SHOW_AGAIN preference. The fragment is retained across configuration changes and registers
 * itself as a preference listener while resumed, though its change callback does nothing.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;

public class DownloadCataloguesDialogFragment extends ObservatoryFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private CheckBox autoDownloadCheckBox;
	private CheckBox remindMeCheckBox;

	/**
	 * The settings go to the base class through withSettings. The empty bundle gives
	 * setDatePosition an existing argument bundle to add to.
	 */
	public static DownloadCataloguesDialogFragment newInstance(
			DatePositionModel settings)
	{
		DownloadCataloguesDialogFragment instance = new DownloadCataloguesDialogFragment();
		instance.withSettings(settings);

		Bundle args = new Bundle();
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
	public void onPause()
	{
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);

		Bundle bundle = getArguments();
		// This is null when setDatePosition was not called before the dialog is built.
		final DatePosition datePosition = bundle
				.getParcelable("datePosition");

		final SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
				R.style.MyDialogFragmentStyle);
		LayoutInflater inflater = getActivity()
				.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.download_catalogues_dialog,
				null);

		builder.setTitle(R.string.Downloads);

		// The menu is bound into dialogView before setView, so it appears inside this dialog.
		DownloadManager.getInstance(getContext(),
				datePosition, getParentFragmentManager(), settings)
				.bindDownloadMenu(getContext(), dialogView, settings);

		autoDownloadCheckBox = (CheckBox) dialogView
				.findViewById(R.id.checkBoxAutoDownload);
		remindMeCheckBox = (CheckBox) dialogView
				.findViewById(R.id.checkBoxRemindMe);
		autoDownloadCheckBox.setVisibility(View.GONE);
		remindMeCheckBox.setVisibility(View.VISIBLE);

		// The box means the opposite of the stored flag. It is checked while NEVER_SHOW_AGAIN is
		// false, which is also the default when the key is absent.
		remindMeCheckBox.setChecked(!sharedPrefs.getBoolean(
				"NEVER_SHOW_AGAIN", false));

		remindMeCheckBox.setOnClickListener(view -> {
			SharedPreferences.Editor ed = sharedPrefs.edit();
			// Stores the inverse of the box. commit writes synchronously before returning.
			ed.putBoolean("NEVER_SHOW_AGAIN",
					!remindMeCheckBox.isChecked());
			ed.commit();
		});

		builder.setView(dialogView);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		new NightLayout(getContext(), null).showOverDialog(dialog);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the same instance, and so its fields, across configuration changes.
		setRetainInstance(true);
	}

	/**
	 * Returns this for chaining. A bundle is created when none exists, so it also works on an
	 * instance not made by newInstance.
	 */
	public DownloadCataloguesDialogFragment setDatePosition(DatePosition datePosition)
	{
		Bundle bundle = getArguments();

		if (bundle == null)
			bundle = new Bundle();

		bundle.putParcelable("datePosition", datePosition);
		setArguments(bundle);

		return this;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0,
			String arg1)
	{
	}
}
