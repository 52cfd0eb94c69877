package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;

public class ObservatoryFragment extends androidx.fragment.app.DialogFragment {

  protected Context context;
  protected com.sollazo.mobileobservatoryfree.newlayout.LayoutHost model;
  protected com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel settings;
  public Callback callback;

  // Falls back to the stored context when the fragment has none
  @Override
  public Context getContext() {
    return super.getContext() != null ? super.getContext() : context;
  }

  public ObservatoryFragment withSettings(com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel settings) {
    this.settings = settings;
    return this;
  }

  public ObservatoryFragment withContext(Context context) {
    this.context = context;
    return this;
  }

  public ObservatoryFragment withModel(com.sollazo.mobileobservatoryfree.newlayout.LayoutHost model) {
    this.model = model;
    return this;
  }

  public ObservatoryFragment withCallback(Callback callback) {
    this.callback = callback;
    return this;
  }

  public interface Callback {
    void onDone();
  }
}
