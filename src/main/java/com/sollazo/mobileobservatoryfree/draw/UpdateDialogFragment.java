/*
 * Asks whether to download an update described by a Parcelable DownloadDialog, which newInstance
 * stores in the arguments and onCreateDialog reads back. Yes starts the download and Later only
 * dismisses. Never saves false under the key derived from the file name and then shows a second
 * notice. Cancelling also dismisses the retained fragment.
 */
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
	/**
	 * Set from the arguments in onCreateDialog, so it is null before the dialog is built.
	 */
	DownloadDialog downloader;

	public static UpdateDialogFragment newInstance(DownloadDialog downloader)
	{
		UpdateDialogFragment instance = new UpdateDialogFragment();

		Bundle args = new Bundle();
		args.putParcelable("fileDownloader", downloader);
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
		downloader = bundle.getParcelable("fileDownloader");

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
				R.style.MyDialogFragmentStyle);
		builder.setMessage(
				getContext().getString(R.string.DoYouWantToUpdate,
						downloader.getDescription()))
				.setCancelable(true)
				.setPositiveButton(getContext().getString(R.string.Yes),
						(final DialogInterface dialog, final int id) -> {
							downloader.startDownload(getContext());
						})
				.setNeutralButton(getContext().getString(R.string.Later),
						(dialog, id) -> {
							dismiss();
						})
				.setNegativeButton(getContext().getString(R.string.Never),
						(dialog, which) -> {
							SharedPreferences sharedPrefs = PreferenceManager
								.getDefaultSharedPreferences(getContext());
							SharedPreferences.Editor editor = sharedPrefs.edit();
							// The key comes from getPreferenceKey for this file name, and false
							// records the refusal.
							editor.putBoolean(
									DownloadDialog.getPreferenceKey(downloader.getFileName()),
									false);
							editor.commit();

							// cancel fires the listener set below, which dismisses this fragment
							// before the notice appears.
							dialog.cancel();

							// Uses the default theme and setCancelable(false), so only OK closes
							// the notice. The notice is not owned by this fragment.
							AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
							builder1.setMessage(
									getContext().getString(R.string.UpdateDatabaseDescription))
									.setCancelable(false)
									.setPositiveButton(getContext().getString(R.string.Ok),
											(innerDialog, innerId) -> {
												innerDialog.dismiss();
									});
							AlertDialog alert = builder1.create();
							alert.show();
						});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// Any cancel, including a tap outside, also dismisses the fragment.
		dialog.setOnCancelListener(dialog1 -> dismiss());

		new NightLayout(getContext(), null).showOverDialog(dialog);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
}
