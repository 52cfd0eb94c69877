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

	public static DownloadCataloguesDialogFragment newInstance(
			DatePositionModel settings)
	{
		DownloadCataloguesDialogFragment instance = new DownloadCataloguesDialogFragment();
		instance.withSettings(settings);

		Bundle args = new Bundle();
		instance.E1(args);
		return instance;
	}

	@Override
	public void E0()
	{
		Dialog dialog = X1();
		// keeps a retained dialog from being dismissed with its view
		if (dialog != null && V())
		{
			dialog.setDismissMessage(null);
		}
		super.E0();
	}

	@Override
	public void N0()
	{
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(F());
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);

		super.N0();
	}

	@Override
	public void S0()
	{
		super.S0();

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(F());
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public Dialog Z1(Bundle savedInstanceState)
	{
		super.Z1(savedInstanceState);

		Bundle bundle = D();
		final DatePosition datePosition = bundle
				.getParcelable("datePosition");

		final SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(F());
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(F(),
				R.style.MyDialogFragmentStyle);
		LayoutInflater inflater = y()
				.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.download_catalogues_dialog,
				null);

		builder.setTitle(R.string.Downloads);

		DownloadManager.getOrCreate(F(),
				datePosition, S(), settings)
				.bindDownloadMenu(F(), dialogView, settings);

		autoDownloadCheckBox = (CheckBox) dialogView
				.findViewById(R.id.checkBoxAutoDownload);
		remindMeCheckBox = (CheckBox) dialogView
				.findViewById(R.id.checkBoxRemindMe);
		autoDownloadCheckBox.setVisibility(View.GONE);
		remindMeCheckBox.setVisibility(View.VISIBLE);

		remindMeCheckBox.setChecked(!sharedPrefs.getBoolean(
				"NEVER_SHOW_AGAIN", false));

		remindMeCheckBox.setOnClickListener(view -> {
			SharedPreferences.Editor ed = sharedPrefs.edit();
			ed.putBoolean("NEVER_SHOW_AGAIN",
					!remindMeCheckBox.isChecked());
			ed.commit();
		});

		builder.setView(dialogView);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		new NightLayout(F(), null).showOverDialog(dialog);

		return dialog;
	}

	@Override
	public void x0(Bundle savedInstanceState)
	{
		super.x0(savedInstanceState);
		L1(true);
	}

	public DownloadCataloguesDialogFragment setDatePosition(DatePosition datePosition)
	{
		Bundle bundle = D();

		if (bundle == null)
			bundle = new Bundle();

		bundle.putParcelable("datePosition", datePosition);
		E1(bundle);

		return this;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0,
			String arg1)
	{
	}
}
