/*
 * Puts the 3-D solar system view into a full-size FrameLayout and keeps it in step with the page:
 * the shell, the resume action, the date and the page model are passed on to it, and it is paused,
 * resumed and saved with the fragment. A setting that arrives before onCreateView is kept in a
 * field and applied when the view is built; later ones go straight to the view. The model
 * listeners are attached on resume and detached on pause, and only while a page model is set.
 */
package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.Renderer;
import com.sollazo.mobileobservatoryfree.fragments.AbstractSubPageFragment;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;

/**
 * The page of the 3-D solar system (drawer entry "NewSolarSystemOpenGLViewFragment"): it shows
 * NewSolarSystemOpenGLView, hands it the page's time/place model and the shell, and pauses and resumes
 * it with the page.
 */
public class SolarSystemGlFragment extends AbstractSubPageFragment {
	private NewSolarSystemOpenGLView solarSystemView;
	private Renderer renderListener;

	/**
	 * Starts with an empty arguments bundle; init gives the page its tag, tab icon, title and help
	 * text.
	 */
	public static SolarSystemGlFragment newInstance(Context context) {
		SolarSystemGlFragment fragment = new SolarSystemGlFragment();
		fragment.setArguments(new Bundle());
		fragment.init(context, "NewSolarSystemOpenGLViewFragment", R.drawable.ic_tab_overview,
				R.string.TheSolarSystem, R.raw.help_position_solarsystem);
		return fragment;
	}

	/** Called each time the view resumes rendering. */
	public void setRenderListener(Renderer action) {
		// Kept so that a listener set before the view exists is still applied in onCreateView.
		this.renderListener = action;
		if (solarSystemView != null) {
			solarSystemView.setOnResumeAction(action);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(inflater.getContext());
		// A new view is made each time onCreateView runs, so the stored listener and shell are
		// applied to it again below.
		solarSystemView = new NewSolarSystemOpenGLView(inflater.getContext(), null);
		layout.addView(solarSystemView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// The shell that setFragmentManager gave the superclass, possibly before this view
		// existed.
		solarSystemView.setMyFragmentManager(fragmentManagerView);
		if (renderListener != null) {
			solarSystemView.setOnResumeAction(renderListener);
		}
		if (pageModel != null) {
			// sets the renderer: once per view
			solarSystemView.setModelController(pageModel);
		}
		return layout;
	}

	@Override
	public AbstractSubPageFragment setFragmentManager(LayoutHost fragmentManager) {
		super.setFragmentManager(fragmentManager);
		// Before onCreateView there is no view yet; the superclass keeps the shell for it.
		if (solarSystemView != null) {
			solarSystemView.setMyFragmentManager(fragmentManager);
		}
		return this;
	}

	@Override
	public void setCurrentDate(DatePosition datePosition, boolean repaint) {
		super.setCurrentDate(datePosition, repaint);
		// A null date still reaches the superclass but is not passed to the view.
		if (solarSystemView != null && datePosition != null) {
			solarSystemView.onObjectToggled(datePosition, repaint);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a page model the view gets neither listeners nor its resume call.
		if (solarSystemView != null && pageModel != null) {
			solarSystemView.attachModelListeners();
			solarSystemView.onResume();
		}
	}

	@Override
	public void onPause() {
		// The view detaches and pauses before super.onPause, the reverse of onResume, where the
		// superclass runs first.
		if (solarSystemView != null && pageModel != null) {
			solarSystemView.detachModelListeners();
			solarSystemView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (solarSystemView != null && pageModel != null) {
			solarSystemView.saveState(outState);
		}
	}
}
