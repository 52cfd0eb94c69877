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

  // the subclasses read the context field: it holds the host once the fragment is attached
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A context given through withContext is kept; the host is only taken when none was set.
    if (this.context == null) this.context = context;
  }

  /**
   * Each with-method returns this so calls can be chained before the dialog is shown.
   */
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

  /**
   * Told when the dialog's work is done and the caller should reload what it shows. The dialogs and their
   * callers name the one call differently; each name passes on to the next, so an implementation overrides
   * the one it knows: onRefreshRequested / onDismissed / refreshItemList -> onDone -> refresh -> reloadData.
   */
  public interface Callback {
    /**
     * Overriding a method cuts off everything after it in the chain. An override that calls a
     * method earlier in the chain makes the calls loop.
     */
    default void onDone() { refresh(); }

    default void onRefreshRequested() {
      onDone();
    }

    default void onDismissed() {
      onRefreshRequested();
    }

    /**
     * Ends up in the same place as onDismissed, through onRefreshRequested.
     */
    default void refreshItemList() {
      onRefreshRequested();
    }

    /**
     * Overriding onDone instead skips this and reloadData.
     */
    default void refresh() {
      reloadData();
    }

    // the end of the chain: a callback that overrides none of the above has nothing to reload
    default void reloadData() {
    }
  }
}
