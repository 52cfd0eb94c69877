/*
 * Computes one result object of type T for a copied celestial object at a chosen time. Callers
 * pass the time to update, which calls the subclass's computeValue synchronously only when a
 * recompute is needed. Subclasses keep reusing the single result field. The nested task does no
 * computation itself: it hands the stored result to onResult and then to the listener once its
 * background step finishes.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.AsyncTask;

public abstract class EphemerisLoader<T> {

    public com.sollazo.mobileobservatoryfree.DatePosition time;
    final Context context;
    final com.sollazo.mobileobservatoryfree.celestial.CelestialObject ephemeris;
    T result;
    protected class LoadTask extends AsyncTask<Void, Void, T> {
        @Override
        protected T doInBackground(Void... voids) {
            // Returns whatever result already holds, so computeValue must have run for the task to
            // deliver anything.
            return getResult();
        }

        @Override
        protected void onPostExecute(T result) {
            onResult(result);
            // The listener runs after onResult and only when it is non-null.
            if (listener != null)
                listener.onResult(EphemerisLoader.this.result);
        }

        @Override
        protected void onCancelled() {
        }
    }
    private EphemerisRow.ResultListener listener;
    EphemerisLoader(Context context, com.sollazo.mobileobservatoryfree.celestial.CelestialObject ephemeris, com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel model) {
        this.result = null;
        this.task = null;
        this.context = context;
        // Keeps the object returned by copy() rather than the caller's instance; a null object
        // stays null.
        if (ephemeris != null)
            this.ephemeris = ephemeris.copy();
        else
            this.ephemeris = null;
    }
    EphemerisLoader<T>.LoadTask task;

    protected abstract void computeValue();

    T getResult() {
        return result;
    }

    public EphemerisData getData() {
        return (EphemerisData) result;
    }

    void onResult(T result) {}

    public void setTime(com.sollazo.mobileobservatoryfree.DatePosition datePosition) {
        time = datePosition;
    }

    // Recomputes only when there is no result yet or the time has changed
    public void update(com.sollazo.mobileobservatoryfree.DatePosition datePosition) {
        // Returns early only when a result exists and the stored time equals the new one. A null
        // datePosition reaches copy() below and throws NullPointerException.
        if (result != null && this.time != null && this.time.equals(datePosition)) {
            return;
        }
        this.time = datePosition.copy();
        this.computeValue();
    }
}
