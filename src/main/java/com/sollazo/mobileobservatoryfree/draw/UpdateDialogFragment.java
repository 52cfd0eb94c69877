package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.database.DownloadDialog;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;

public class UpdateDialogFragment extends ObservatoryFragment
{
	DownloadDialog downloader;

	public static UpdateDialogFragment newInstance(DownloadDialog downloader)
	{
		UpdateDialogFragment instance = new UpdateDialogFragment();

		Bundle args = new Bundle();
		args.putParcelable("fileDownloader", downloader);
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
	public Dialog Z1(Bundle savedInstanceState)
	{
		super.Z1(savedInstanceState);

		Bundle bundle = D();
		downloader = bundle.getParcelable("fileDownloader");

		AlertDialog.Builder builder = new AlertDialog.Builder(F(),
				R.style.MyDialogFragmentStyle);
		builder.setMessage(
				F().getString(R.string.DoYouWantToUpdate,
						downloader.getDescription()))
				.setCancelable(true)
				.setPositiveButton(F().getString(R.string.Yes),
						(final DialogInterface dialog, final int id) -> {
							downloader.startDownload(F());
						})
				.setNeutralButton(F().getString(R.string.Later),
						(dialog, id) -> {
							V1();
						})
				.setNegativeButton(F().getString(R.string.Never),
						(dialog, which) -> {
							SharedPreferences sharedPrefs = PreferenceManager
								.getDefaultSharedPreferences(F());
							SharedPreferences.Editor editor = sharedPrefs.edit();
							editor.putBoolean(
									DownloadDialog.preferenceKey(downloader.getFileName()),
									false);
							editor.commit();

							dialog.cancel();

							AlertDialog.Builder builder1 = new AlertDialog.Builder(F());
							builder1.setMessage(
									F().getString(R.string.UpdateDatabaseDescription))
									.setCancelable(false)
									.setPositiveButton(F().getString(R.string.Ok),
											(innerDialog, innerId) -> {
												innerDialog.dismiss();
									});
							AlertDialog alert = builder1.create();
							alert.show();
						});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(dialog1 -> V1());

		new NightLayout(F(), null).showOverDialog(dialog);

		return dialog;
	}

	@Override
	public void x0(Bundle savedInstanceState)
	{
		super.x0(savedInstanceState);
		L1(true);
	}
}
