/*
 * Finds which sky objects lie near a screen point and turns the result into a selection or a
 * choice list. addObject fills five parallel lists of name, position, radius and magnitude, and
 * reset empties them; a lock on the names list keeps them aligned against background scans. search
 * keeps objects whose radius-adjusted squared distance is under 5000, ranks them by a
 * magnitude-weighted score, trims them with selectClosest and passes them to showResults, either
 * inline when synchronous or through a CandidateTask. startSearchTask instead runs findNearest
 * around the stored center in a SearchTask and shows its single result through a popup callback.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ObjectFinder {
    /**
     * Parallel lists: index i of names, xs, ys, magnitudes and radii describes one object, so
     * every writer appends to or clears all five together while holding the lock on names.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Float> xs = new ArrayList<>();
    private final ArrayList<Float> ys = new ArrayList<>();
    private final ArrayList<Float> magnitudes = new ArrayList<>();
    private final ArrayList<Float> radii = new ArrayList<>();
    protected final Context context;
    protected final DatePositionModel model;
    private final List<BasisObject> pending = new ArrayList<>();
    /**
     * Last popup search started by startSearchTask, kept so a newer search or cancelSearchTask can
     * cancel it.
     */
    private SearchTask searchTask;
    private float centerX;
    private float centerY;
    /**
     * Kept so that search can cancel the previous candidate scan before starting the next one.
     */
    private CandidateTask candidateTask = null;
    /**
     * The list dialog built by showList; search, showResults and dismissDialog close it when it is
     * showing.
     */
    private AlertDialog dialog;
    /**
     * When true, search scans and reports on the calling thread instead of in a CandidateTask; set
     * through setSynchronous.
     */
    private boolean synchronous = false;

    public ObjectFinder(Context context, float skyRadius, DatePositionModel model) {
        Math.pow(skyRadius, 2.0);
        this.context = context;
        this.model = model;
    }

    /**
     * Builds a bottom-anchored, non-dimming dialog with one row per object, ranked from 1 in list
     * order; tapping a row closes the dialog and selects that object in the model. While the
     * dialog is open, each listed object is marked in the model, and closing it by dismiss or
     * cancel clears the marks. showResults posts this through runOnUiThread.
     */
    private void showList(ObjectList objectList) {
        // Closes an earlier list first, so only one list dialog is showing.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.MyDialogFragmentStyle);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View dialogLayout = inflater.inflate(R.layout.simple_dialog, null);
        ((TextView) dialogLayout.findViewById(R.id.textViewTitle)).setText(this.context.getString(R.string.SelectObject));
        View textView = dialogLayout.findViewById(R.id.imageViewClose);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, when it holds the dialog built below.
                dialog.dismiss();
            }
        });

        final LinearLayout linearLayoutBody = (LinearLayout) dialogLayout.findViewById(R.id.linearLayoutContent);
        final ScrollView scrollView = (ScrollView) dialogLayout.findViewById(R.id.scrollView);
        List<View> listItemViews = new ArrayList<View>();
        int imageViewObjectListHeight = (int) this.context.getResources().getDimension(R.dimen.ImageViewObjectListHeightCelestialObjects);

        int rank = 1;
        // Drops marks left by any earlier list before this list's objects are marked.
        model.clearMarks();
        for (CelestialObject object : objectList) {
            // Each object is prepared for the model's current date and position before its row
            // view is built.
            object.prepare(model.getDatePosition());
            View listItemView = object.createListItemView(context, linearLayoutBody, imageViewObjectListHeight, rank);
            // The row carries its object as its tag, so the click handler reads the object back
            // from the clicked view.
            listItemView.setTag(object);
            listItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    model.selectObject((CelestialObject) v.getTag(), null);
                }
            });
            listItemViews.add(listItemView);
            model.markObject(object);
            rank++;
        }

        for (int j = 0; j < objectList.size(); j++) {
            linearLayoutBody.addView(listItemViews.get(j));
        }
        // Set fixed height of ScrollView
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        // Fixed height of at most four rows: with a row height of 100 px and six objects,
        // (int)(100 * 1.2) = 120 times min(6, 4) gives 480 px and the rest scrolls; two objects
        // give 240 px.
        layoutParams.height = ((int) ((float) (imageViewObjectListHeight) * 1.2f)) * Math.min(objectList.size(), 4);
        scrollView.setLayoutParams(layoutParams);

        builder.setView(dialogLayout);
        this.dialog = builder.create();
        this.dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.0f;
        this.dialog.getWindow().setAttributes(lp);
        // Both dismiss and cancel clear the marks, so the highlights go away however the list is
        // closed.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                model.clearMarks();
            }
        });
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                model.clearMarks();
            }
        });
        Window window = dialog.getWindow();
        window.setFlags(32, 32);
        window.clearFlags(2);
        this.dialog.show();
        NightLayout nightTheme = new NightLayout(context, null);
        nightTheme.showOverDialog(dialog);
    }

    /**
     * Squared Euclidean distance; callers compare it with squared thresholds, so no square root is
     * taken.
     */
    private float distanceSquared(float x, float y, float x2, float y2) {
        return (float) (Math.pow(x - x2, 2.0) + Math.pow(y - y2, 2.0));
    }

    /**
     * Picks, among objects within 200 px of (centerX / 2, centerY / 2), the one with the lowest
     * distance squared times 2^magnitude. Example: squared distance 400 at magnitude 2 scores 1600
     * and beats squared distance 100 at magnitude 5, which scores 3200. If nothing qualifies, null
     * is passed to CelestialObjectFactory.
     */
    private CelestialObject findNearest() {

        // A score at or above this bound never wins: squared distance 39999 at magnitude 12 scores
        // about 1.6e8 and is skipped although it lies inside the circle.
        double bestScore = 99999999;
        String bestName = null;
        synchronized (this.names) {
            int count = this.names.size();
            for (int i = 0; i < count; i++) {
                double distance = distanceSquared(this.xs.get(i), this.ys.get(i), centerX / 2f, centerY / 2f);
                // Both sides are squared, so this is a 200 px radius.
                if (distance < 200 * 200) {
                    double score = distance * Math.pow(2, magnitudes.get(i));
                    if (score < bestScore) {
                        bestName = this.names.get(i);
                        bestScore = score;
                    }
                }
            }
        }
        return CelestialObjectFactory.create(context, bestName, this.model.getDatePosition());
    }

    /**
     * Divides 10^(0.4 × magnitude) by the radius-adjusted squared distance: magnitude 5 at
     * distance 100 gives 10^2 / 100 = 1. When the point lies inside an object's radius the
     * distance is negative, so the score is negative and that object sorts ahead of every positive
     * score.
     */
    private float computeScore(float distance, float brightness) {
        return (float) (Math.pow(10, brightness * 0.4) / distance);
    }

    /**
     * One object near a search point: distanceSq is the squared distance minus the object's
     * squared radius, and score comes from computeScore.
     */
    protected class Candidate {
        final String name;
        final float distanceSq;
        final float score;

        Candidate(String name, float dist, float score) {
            this.name = name;
            this.distanceSq = dist;
            this.score = score;
        }
    }

    /**
     * Does the same scan as CandidateTask.doInBackground, but on the calling thread, then reports
     * through showResults. Any exception is printed and the search ends without a result.
     */
    private void searchAt(float[] p, boolean autostart) {
        try {
            int count = this.names.size();
            ArrayList<Candidate> candidates = new ArrayList<Candidate>();
            for (int i = 0; i < count; i++) {
                // Subtracting the squared radius lets large objects be found from farther away:
                // radius 50 at distance 80 gives 6400 - 2500 = 3900, under the 5000 limit.
                float distance = distanceSquared(this.xs.get(i), this.ys.get(i), p[0], p[1]) - radii.get(i) * radii.get(i);
                if (distance < 5000.0) {
                    float score = computeScore(distance, magnitudes.get(i));
                    try {
                        candidates.add(new Candidate(this.names.get(i), distance, score));
                    } catch (Exception e) {
                    }
                }
            }
            final ObjectList closestCandidates = selectClosest(p, candidates);
            showResults(closestCandidates, autostart);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * With no candidates, null goes to model.selectObject. With exactly one candidate, or with
     * autostart and any candidates, the first is selected directly. With several and no autostart,
     * the list dialog opens, which requires the context to be an Activity.
     */
    private void showResults(final ObjectList closestCandidates, boolean autostart) {
        Log.d("showDialog", "" + closestCandidates.size());
        // The stale list is closed before the new outcome is applied.
        if ((this.dialog != null) && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        if (closestCandidates.size() == 0) {
            this.model.selectObject(null, null);
        } else if ((closestCandidates.size() != 1) && !autostart) {
            if (closestCandidates.size() > 1) {
                ((Activity) this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showList(closestCandidates);
                    }
                });
            }
        } else {
            this.model.selectObject(closestCandidates.get(0), null);
        }
    }

    /**
     * Hands the found object, with the given date and position, to the popup callback.
     */
    private void display(CelestialObjectPopup callback, CelestialObject clicked, DatePosition ltMc) {
        callback.showObject(clicked, ltMc);

    }

    /**
     * Orders candidates by ascending score through Double.compare, so the lowest score comes first
     * after sorting.
     */
    class BrightnessComparator implements Comparator<Candidate> {
        @Override
        public int compare(Candidate object1, Candidate object2) {
            double d1 = object1.score;
            double d2 = object2.score;
            return Double.compare(d1, d2);
        }
    }

    /**
     * Sorts candidates in place by ascending score and creates up to ten objects from them for the
     * model's current date and position. Example: squared distances 40, 100 and 500 in sorted
     * order keep 40 and 100, then stop because 100 × 3 = 300 < 500.
     */
    protected ObjectList selectClosest(float[] p, ArrayList<Candidate> candidates) {
        BrightnessComparator comparator = new BrightnessComparator();
        ObjectList closestCandidates = new ObjectList();
        Collections.sort(candidates, comparator);
        int resultSize = Math.min(10, candidates.size());
        for (int j = 0; j < resultSize; j++) {
            // Stop at the first candidate more than three times as far away as the previous one
            if ((j > 0) && (candidates.get(j - 1).distanceSq * 3 < candidates.get(j).distanceSq)) {
                return closestCandidates;
            }
            closestCandidates.add(CelestialObjectFactory.create(context, candidates.get(j).name, this.model.getDatePosition()));
        }
        return closestCandidates;
    }

    /**
     * Appends to all five lists under one lock, so indices stay aligned while a background scan
     * waits to read them; duplicate names become separate entries.
     */
    public void addObject(String name, float x, float y, float radius, float magnitude) {
        synchronized (this.names) {
            this.names.add(name);
            this.xs.add(x);
            this.ys.add(y);
            this.magnitudes.add(magnitude);
            this.radii.add(radius);
        }
    }

    /**
     * Cancels with interruption; SearchTask.onCancelled then dismisses the popup.
     */
    public void cancelSearchTask() {
        if (this.searchTask != null) {
            this.searchTask.cancel(true);
        }
    }

    /**
     * Cancels a pending candidate scan and empties the object lists under the lock, so searches
     * find nothing until addObject refills them.
     */
    public void reset() {
        if (this.candidateTask != null) {
            this.candidateTask.cancel(true);
        }
        this.pending.clear();
        synchronized (this.names) {
            this.names.clear();
            this.xs.clear();
            this.ys.clear();
            this.magnitudes.clear();
            this.radii.clear();
        }
    }

    public void dismissDialog() {
        if ((this.dialog != null) && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * A search while the list is open only closes the list, so the next tap dismisses the choice
     * instead of searching again. Otherwise the scan runs inline when synchronous, or in a new
     * CandidateTask after the older one is cancelled without interruption. The radius argument is
     * not read here.
     */
    public void search(float x, float y, float radius, boolean showProgress, boolean showSingleResult) {
        if ((this.dialog != null) && this.dialog.isShowing()) {
            this.dialog.dismiss();
        } else if (this.synchronous) {
            searchAt(new float[]{x, y}, showSingleResult);
        } else {
            if (this.candidateTask != null) {
                this.candidateTask.cancel(false);
            }
            this.candidateTask = new CandidateTask(showProgress, showSingleResult);
            // The point is passed as a single {x, y} array, which doInBackground reads as
            // params[0].
            this.candidateTask.execute(new float[][]{new float[]{x, y}});
        }
    }

    /**
     * Cancels any running popup search with interruption and starts one that finds the object
     * nearest the stored center and shows it through callback with ltMc.
     */
    public void startSearchTask(float skyRadius, CelestialObjectPopup callback, DatePosition ltMc) {
        if (this.searchTask != null) {
            this.searchTask.cancel(true);
        }
        this.searchTask = new SearchTask(callback, ltMc);
        searchTask.execute();
    }

    /**
     * Background candidate scan with an optional progress dialog; the trimmed result goes to
     * showResults on the UI thread unless the task was cancelled.
     */
    private class CandidateTask extends AsyncTask<float[], Void, ObjectList> {
        private final ProgressDialog progress = new ProgressDialog(context);
        private boolean showProgress = true;
        private boolean singleChoice = false;

        private CandidateTask(boolean showProgress, boolean singleChoice) {
            this.showProgress = showProgress;
            this.singleChoice = singleChoice;
        }

        @Override
        protected ObjectList doInBackground(float[]... params) {
            ArrayList<Candidate> candidates = new ArrayList<>();
            // Holds the names lock for the whole scan, so addObject and reset wait until it ends
            // and the five lists cannot change mid-scan.
            synchronized (names) {
                int count = names.size();
                for (int i = 0; i < count; i++) {
                    float distance = distanceSquared(xs.get(i), ys.get(i), params[0][0], params[0][1])
                            - radii.get(i) * radii.get(i);
                    if (distance < 5000.0) {
                        float score = computeScore(distance, magnitudes.get(i));
                        try {
                            candidates.add(new Candidate(names.get(i), distance, score));
                        } catch (Exception e) {
                        }
                    }
                }
            }
            final ObjectList closestCandidates = selectClosest(params[0], candidates);

            return closestCandidates;
        }

        @Override
        protected void onPostExecute(ObjectList result) {
            Log.d("onPostExecute", "" + result.size());
            // The progress dialog is closed before the cancellation check, so it goes away even
            // when the result is dropped.
            if (showProgress) {
                progress.cancel();
            }
            if (isCancelled()) {
                return;
            }
            showResults(result, singleChoice);
        }

        @Override
        protected void onCancelled() {
            // Closes the progress dialog on cancellation, as onPostExecute does on completion.
            if (showProgress) {
                progress.cancel();
            }
        }

        @Override
        protected void onPreExecute() {
            if (showProgress) {
                progress.show();
            }
        }
    }

    /**
     * Finds the nearest object in the background and hands it to the popup callback.
     */
    private class SearchTask extends AsyncTask<Void, Void, CelestialObject> {
        private final CelestialObjectPopup callback;
        private final DatePosition scene;

        SearchTask(CelestialObjectPopup callback, DatePosition scene) {
            this.callback = callback;
            this.scene = scene;
        }

        @Override
        protected CelestialObject doInBackground(Void... params) {
            CelestialObject nearest = null;
            try {
                // Any exception from the scan or from object creation yields null, which reaches
                // the popup as no object.
                nearest = findNearest();
            } catch (Exception e) {
            }
            return nearest;
        }

        @Override
        protected void onPostExecute(final CelestialObject result) {
            if (this.isCancelled()) {
                return;
            }
            // The callback gets the object returned by copy(), or null when nothing was found.
            CelestialObject clicked = result != null ? result.copy() : null;
            if ((callback.getObject() != null) && (clicked == null)) {
                display(callback, null, scene);
            } else {
                display(callback, clicked, scene);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled popup search closes the popup through the callback.
            callback.dismissPopup();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * findNearest searches around half of these values: setCenter(800, 1200) makes it look around
     * (400, 600).
     */
    public void setCenter(float x, float y) {
        this.centerX = x;
        this.centerY = y;
    }

    /**
     * Returns this, so the call can be chained after the constructor.
     */
    public ObjectFinder setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
        return this;
    }

    // --- added for draw ---
    /** The view using the finder pauses: pending candidate and search tasks stop and an open choice closes. */
    public void pause() {
        reset();
        cancelSearchTask();
        dismissDialog();
    }

    /** A finder set inactive stops its pending work as on pause; set active, it takes the next search. */
    public void setActive(boolean active) {
        if (!active) {
            pause();
        }
    }
    // --- end draw ---
}
