/*
 * Shows a floating window with details of the selected sky object, keeps it in step with a
 * DatePositionModel, and draws the selection marker onto the sky views' canvases. The model calls
 * back through the implemented listener interfaces. Those callbacks go through showObject and
 * updateObject, which fill seven text lines and a thumbnail. refreshPopup and schedulePopupUpdate
 * then re-show the window after a short delay. setContext and setController must come before
 * initPopup, which inflates the layout, wires buttons that call the model and registers for
 * preference changes. registerListeners and resume/pause then attach to and detach from the model,
 * and a swipe to the right dismisses the window and turns the quick popup off.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;
import com.sollazo.mobileobservatoryfree.callbacks.BodyListener;
import com.sollazo.mobileobservatoryfree.callbacks.BooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.FlagListener;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectChooser;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.callbacks.ProjectionSettable;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.callbacks.TextListener;
import com.sollazo.mobileobservatoryfree.callbacks.ViewUpdater;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.CatalogueListener;
import com.sollazo.mobileobservatoryfree.draw.DateSelectionDialog2;
import com.sollazo.mobileobservatoryfree.draw.PathSelectDialog;
import com.sollazo.mobileobservatoryfree.draw.StarMarkerRenderer;
import com.sollazo.mobileobservatoryfree.draw.TipOfTheDayDialogFragment;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.skyview.ObjectPathType;
import com.sollazo.skyview.TraceRecorder;
import com.sollazo.skyview.SoundScapePlayer;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements the model's callback interfaces itself, so registerListeners and unregisterListeners
 * add and remove this one object for eight kinds of callback; the BooleanListener role is added
 * separately in resume and removed in pause.
 */
public class CelestialObjectPopup
        implements TextListener, SharedPreferences.OnSharedPreferenceChangeListener, BodyListener, ObjectToggleListener, FlagListener,
        ProjectionSettable, ObjectChooser, CatalogueListener, ViewUpdater, DualBooleanListener, BooleanListener {

    /**
     * Receives the popup's selected object when the center-map button is tapped; the same listener
     * is handed to the date dialog opened by a long click.
     */
    public interface CenterClickListener {
        void onCenterClicked(CelestialObject obj);
    }

    /**
     * Thresholds for the swipe-to-dismiss test in the touch interceptor's ACTION_UP. The popup is
     * dismissed when the finger's x beyond the tracker's last x exceeds this and the tracked
     * distance exceeds the drag threshold. It is also dismissed when the last swipe velocity
     * exceeds the velocity threshold and the distance exceeds the assist distance.
     */
    private static final float QUICK_POPUP_MOVE_THRESHOLD_PX = 300.0f;
    private static final float QUICK_POPUP_DRAG_THRESHOLD_PX = 500.0f;
    private static final float QUICK_POPUP_VELOCITY_THRESHOLD_PX_PER_SEC = 200.0f;
    private static final float QUICK_POPUP_VELOCITY_ASSIST_DISTANCE_PX = 300.0f;
    /**
     * Duration of both the slide-off animation and the snap-back to x = 0.
     */
    private static final long QUICK_POPUP_SWIPE_DURATION_MS = 500;

    /**
     * Thumbnail that animateFromView fades out; hideLargeImage restores its alpha when the zoomed
     * image closes.
     */
    private View sourceView;
    private ImageView largeImage;
    /**
     * Start and end bounds of the zoom, reused across calls and both shifted into the container's
     * coordinates by screenOffset.
     */
    private final Rect startRect = new Rect();
    private final Rect endRect = new Rect();
    private final Point screenOffset = new Point();
    private Animator currentAnimator;
    protected int animDuration;
    /**
     * Scale the large image starts from, kept so the zoom-out returns to exactly the thumbnail's
     * size.
     */
    private float largeImageScale;

    protected View popupView;
    protected Context context;
    protected boolean popupEnabled = true;
    protected DatePositionModel controller;
    /**
     * When true, objects of event kind 10 open the toolbar like any other selection instead of
     * being treated as no selection.
     */
    private boolean alwaysShow = false;
    protected View anchorView;
    protected LayoutHost layoutInfo;
    protected final TextView[] textLines = new TextView[7];
    protected com.sollazo.mobileobservatoryfree.celestial.CelestialObject selectedObject;
    protected PopupWindow popupWindow;
    /**
     * Bitmap supplied from outside through setObjectBitmap, shown for objects of event kind 0
     * instead of a rendered image.
     */
    private Bitmap objectBitmapCache;
    protected ImageView objectImage;
    /**
     * Both are always null and are passed to renderImage as its bitmap and buffer arguments.
     */
    private final Bitmap emptyBitmap = null;
    private final IntBuffer pixelBuffer = null;
    /**
     * Set by pause and cleared by resume; while set, a pending show only dismisses the window and
     * does not show it again.
     */
    private volatile boolean nightModeActive = false;
    private DrawerLayout drawerLayout;
    /**
     * 1 from ACTION_DOWN until the gesture is resolved on ACTION_UP, 0 otherwise; move events are
     * ignored while it is 0.
     */
    protected int touchState = 0;
    protected float touchX;
    protected float touchY;
    protected float touchStartX;
    protected float touchStartY;
    protected float deltaX;
    protected float deltaY;
    protected float touchOffsetX;
    /**
     * Its threshold is set again in initPopup before any touch can reach it.
     */
    protected final TouchTracker gestureTracker = new TouchTracker(800, 100, 40.0f);

    /**
     * Copy of the date position the details were last filled for. It is null after dismissPopup,
     * and it is compared against new states to skip updates less than one second apart.
     */
    protected DatePosition viewState;
    protected RelativeLayout expandedLayout;
    protected boolean collapsed = false;
    protected ImageView collapseButton;

    /**
     * Measured once in initPopup; x > y counts as landscape for both the window width and the show
     * position.
     */
    protected Point screenSize;
    /**
     * Pixels per second of the last accepted rightward move, read on ACTION_UP to allow a fast but
     * short swipe to dismiss.
     */
    protected float swipeVelocity;
    protected long lastMoveTime;

    /**
     * Created on the constructing thread, so showPopupRunnable runs on that thread's looper.
     */
    private final Handler handler = new Handler();

    protected CenterClickListener centerListener;

    /**
     * Posted by schedulePopupUpdate. It places the window just below the action bar, at x = screen
     * width in landscape and x = 0 in portrait.
     */
    private final Runnable showPopupRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Does nothing until initPopup and setLayoutInfo have run and while the popup is
                // disabled or nothing is selected.
                if (!popupEnabled || selectedObject == null || anchorView == null || layoutInfo == null) return;
                int offsetY = layoutInfo.getActionBarHeight();
                // Dismissed first because PopupWindow ignores showAtLocation while it is already
                // showing, so the new position would not take effect.
                popupWindow.dismiss();
                popupWindow.getWidth();
                // While paused, the window stays dismissed.
                if (!nightModeActive) {
                    if (screenSize.x > screenSize.y) {
                        popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, screenSize.x, offsetY);
                    } else {
                        popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, 0, offsetY);
                    }
                    popupWindow.update();
                }
            } catch (Exception ignored) {
            }
        }
    };

    protected ImageView lockButton;
    protected ImageView pathButton;
    protected ImageView selectButton;
    protected StarMarkerRenderer objectRenderer;
    protected LinearLayout toolBar;
    protected ImageView centerMapButton;
    protected Bitmap objectBitmap = null;
    /**
     * Kept in insertion order; addListener allows duplicates, while setOnObjectChangedListener
     * adds a listener only once.
     */
    private final ArrayList<ObjectChangeListener> listeners = new ArrayList<>();
    /**
     * Key of the object whose detail HTML is cached in infoHtml, so the detail is fetched only
     * when the selection changes to another key.
     */
    protected String lastObjectId;
    protected String infoHtml;
    /**
     * Reused for every draw so drawPopup allocates nothing per frame.
     */
    private float[] drawPosition = new float[2];
    /**
     * While true, no popup show is scheduled and the marker is drawn small.
     */
    private boolean suppressed = false;
    public boolean isEnabled() {
        return popupEnabled;
    }

    /**
     * Read by initPopup to decide whether the swipe interceptor is installed, so it must be set
     * before initPopup to have that effect.
     */
    protected boolean quickPopupEnabled = true;

    /**
     * Told of each new selection by showObject, and told of null when showObject dismisses the
     * window.
     */
    public interface ObjectChangeListener {
        void onSelectionChanged(CelestialObject obj);
    }

    /**
     * Every field without an initialiser stays null until the setters and initPopup run.
     */
    public CelestialObjectPopup() {
        // created only for the side effects of its constructor
        new TraceRecorder();
    }

    /**
     * Updates the window in place when it is showing, otherwise schedules a delayed show. It has
     * no effect with no selection, when disabled or while the start drawer is open.
     */
    private synchronized void refreshPopup() {
        if (!popupEnabled) return;
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) return;
        if (selectedObject != null) {
            if (popupWindow.isShowing()) {
                popupWindow.update();
            } else {
                schedulePopupUpdate();
            }
        }
    }

    /**
     * Removes only the first equal entry, so a listener added twice with addListener needs two
     * removals.
     */
    public void removeListener(ObjectChangeListener listener) {
        int idx = listeners.indexOf(listener);
        if (idx >= 0) listeners.remove(idx);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Requires initPopup and setController. Setting the flag first keeps a show that is already
     * posted from bringing the window back after the dismiss.
     */
    public void pause() {
        nightModeActive = true;
        NightLayout nightLayout = popupView.findViewById(R.id.nightLayout);
        nightLayout.unregister();
        popupWindow.dismiss();
        controller.removeBooleanListener(this);
    }

    /**
     * Bundle.getBoolean returns false for a missing key, so a bundle without these entries leaves
     * the popup disabled and expanded. The collapsed flag reaches the views only at the next
     * resume.
     */
    public void restoreState(Bundle savedInstanceState) {
        popupEnabled = savedInstanceState.getBoolean("CelestialObjectPopupWindowEnabled");
        collapsed = savedInstanceState.getBoolean("CelestialObjectPopupWindowCollapsed");
    }

    /**
     * Re-applies the stored collapsed flag to the views; this is how a value from restoreState
     * becomes visible.
     */
    public void resume() {
        nightModeActive = false;
        NightLayout nightLayout = popupView.findViewById(R.id.nightLayout);
        nightLayout.register();
        setCollapsed(collapsed);
        controller.addBooleanListener(this);
    }

    public void saveState(Bundle outState) {
        outState.putBoolean("CelestialObjectPopupWindowEnabled", popupEnabled);
        outState.putBoolean("CelestialObjectPopupWindowCollapsed", collapsed);
    }

    /**
     * After registering, the current model state is pushed through updateView and
     * setProjectionMode so the buttons match before any callback arrives; initPopup must already
     * have created the buttons.
     */
    public void registerListeners() {
        controller.addBodyListener(this);
        controller.addListener(this);
        controller.addFlagListener(this);
        controller.addProjectionSettable(this);
        controller.addObjectChooser(this);
        controller.addCatalogueListener(this);
        controller.addViewUpdater(this);
        controller.addDualBooleanListener(this);
        updateView(controller.getSelectedObject(), viewState, controller.isObjectPath(), controller.getObjectPathType(), true, true);
        setProjectionMode(controller.getProjectionMode());
    }

    /**
     * Besides shrinking the marker, the flag makes schedulePopupUpdate do nothing, so the window
     * is not re-shown while it holds.
     */
    public void setSuppressed(boolean value) {
        suppressed = value;
        objectRenderer.setSmall(value);
    }

    /**
     * The first branch handles the case where the model's selection is null or differs from the
     * object the popup shows. The popup then switches to that selection, or to obj, and shows it,
     * or it dismisses. When the model already selects the shown object, only the lock icon is
     * refreshed.
     */
    public void showObject(com.sollazo.mobileobservatoryfree.celestial.CelestialObject obj, DatePosition requestState) {
        if (popupEnabled && (controller.getSelectedObject() == null || !controller.getSelectedObject().equals(selectedObject))) {
            // Showing needs something to show, a date position, and the start drawer closed;
            // otherwise the popup dismisses and listeners are told of null.
            if ((obj != null || controller.getSelectedObject() != null) && requestState != null
                    && (drawerLayout == null || !drawerLayout.isDrawerOpen(Gravity.START))) {
                // Skips refilling when obj is already shown for a date position that isSameAs the
                // stored one. This does not apply when the popup shows nothing while the model has
                // a selection.
                if ((selectedObject != null || controller.getSelectedObject() == null) && Objects.equals(obj, selectedObject) && (viewState == null || requestState.isSameAs(viewState))) {
                    return;
                }
                // The model's selection takes priority over obj; obj is used only when the model
                // has none.
                selectedObject = controller.getSelectedObject() != null ? controller.getSelectedObject() : obj;
                for (ObjectChangeListener listener : listeners) {
                    listener.onSelectionChanged(selectedObject);
                }
                viewState = requestState;
                deselectPathButton();
                onFlagUpdated(controller.isObjectLocked());
                updateObject(requestState);
                // Tapping the popup body toggles the model's selection between this object and
                // none; the listener is replaced on each new selection.
                popupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Objects.equals(selectedObject, controller.getSelectedObject())) {
                            controller.setSelectedObject(null, null);
                        } else {
                            controller.setSelectedObject(selectedObject, null);
                        }
                    }
                });
                refreshPopup();
                return;
            }
            // Clears selectedObject and viewState, so a later call treats any object as new.
            dismissPopup();
            for (ObjectChangeListener listener : listeners) {
                listener.onSelectionChanged(null);
            }
            return;
        }
        // The model already selects the shown object: only the lock icon is brought up to date.
        if (controller.getSelectedObject() != null && controller.getSelectedObject().equals(selectedObject)) {
            onFlagUpdated(controller.isObjectLocked());
        }
    }

    @Override
    public void onBothFlagsChanged(boolean locked, boolean showPathSelection) {
        if (locked) {
            pathButton.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.GONE);
            centerMapButton.setVisibility(View.GONE);
        } else {
            pathButton.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            centerMapButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the flag as well as updating the views, so saveState records the value last applied.
     */
    protected void setCollapsed(boolean doCollapse) {
        collapsed = doCollapse;

        if (doCollapse) {
            collapseButton.setImageResource(R.drawable.ic_action_expand);
            expandedLayout.setVisibility(View.GONE);
        } else {
            collapseButton.setImageResource(R.drawable.ic_action_collapse);
            expandedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The context must be an AppCompatActivity, because initPopup, onBodySelected and the dialogs
     * cast it.
     */
    public CelestialObjectPopup setContext(Context ctx) {
        context = ctx;
        return this;
    }

    public void setDrawerLayout(DrawerLayout dl) {
        drawerLayout = dl;
    }

    public CelestialObjectPopup setQuickPopupEnabled(boolean quickPopupEnabled) {
        this.quickPopupEnabled = quickPopupEnabled;
        return this;
    }

    public CelestialObjectPopup setAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    /**
     * With Java precedence the test is (model selection null and disabling) or (force and
     * disabling). For example, disabling while the model holds a selection dismisses only when
     * force is true. Enabling never shows the window by itself.
     */
    public void setPopupEnabled(boolean enabled, boolean force) {
        popupEnabled = enabled;
        if (controller != null && controller.getSelectedObject() == null && !enabled || (force && !enabled)) dismissPopup();
    }

    public void setController(DatePositionModel controller) {
        this.controller = controller;
    }

    public void setLayoutInfo(LayoutHost layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public void setCenterListener(CenterClickListener listener) {
        centerListener = listener;
    }

    /**
     * Shown at once only when the current object has event kind 0; loadBitmap returns this same
     * cache for such objects.
     */
    public void setObjectBitmap(Bitmap bitmap) {
        objectBitmapCache = bitmap;
        if (selectedObject != null && selectedObject.getEventKind() == 0) {
            objectImage.setImageBitmap(objectBitmapCache);
        }
    }

    /**
     * Called by updateObject after each fill and before lastObjectId changes; it is protected so
     * subclasses can react to a new fill.
     */
    protected void onObjectChanged() {
        com.sollazo.mobileobservatoryfree.celestial.CelestialObject obj = selectedObject;
    }

    /**
     * The tag must match the one initPopup looks up to hand the controller back to a dialog
     * restored after recreation.
     */
    protected void showTrackSelection() {
        PathSelectDialog dialog = PathSelectDialog.newInstance(selectedObject, controller, context);
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "ObjectTrackSelectionDialogFragment");
    }

    protected void deselectPathButton() {
        pathButton.setSelected(false);
    }

    @Override
    public void appendText(int index, Spanned text) {
        textLines[index].append(text);
    }

    @Override
    public void clearText() {
        for (TextView t : textLines) {
            t.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors registerListeners; the BooleanListener registration is left to pause.
     */
    public void unregisterListeners() {
        controller.removeBodyListener(this);
        controller.removeListener(this);
        controller.removeFlagListener(this);
        controller.removeProjectionSettable(this);
        controller.removeObjectChooser(this);
        controller.removeCatalogueListener(this);
        controller.removeViewUpdater(this);
        controller.removeDualBooleanListener(this);
    }

    @Override
    public void onBodySelected(final com.sollazo.mobileobservatoryfree.celestial.CelestialObject obj) {
        ((Activity) context).runOnUiThread(() -> {
            // A null object, or one of event kind 10 without alwaysShow, counts as no selection.
            // The toolbar is hidden and the popup's enabled state follows the quick popup
            // preference, or is turned off when the quick popup is disabled.
            if (obj == null || (!alwaysShow && obj.getEventKind() == 10)) {
                toolBar.setVisibility(View.GONE);
                selectButton.setImageResource(R.drawable.ic_action_lock_open);
                onFlagUpdated(false);

                if (quickPopupEnabled) {
                    setPopupEnabled(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferenceShowQuickPopupSkyMap", true), false);
                } else {
                    setPopupEnabled(false, false);
                }
            } else {
                // Enabling first lets showObject's popupEnabled check pass for the new selection.
                setPopupEnabled(true, false);
                showObject(obj, controller.getDatePosition());
                selectButton.setImageResource(R.drawable.ic_action_lock_closed);
                toolBar.setVisibility(View.VISIBLE);
                updateObject(controller.getDatePosition());
            }
        });

    }

    /**
     * state must not be null. fillDetails writes its lines back into this object through the
     * TextListener methods, and the HTML detail is fetched only when the object's key differs from
     * lastObjectId. With no selection, only viewState changes.
     */
    protected void updateObject(DatePosition state) {
        viewState = state.copy();
        com.sollazo.mobileobservatoryfree.celestial.CelestialObject obj = selectedObject;
        if (obj != null) {
            obj.fillDetails(context, this, state);
            // lastObjectId starts null, so the first fill always fetches the detail.
            if (!selectedObject.getKey().equals(lastObjectId)) infoHtml = selectedObject.getDetail(context);
            if (infoHtml == null) {
                textLines[6].setVisibility(View.GONE);
            } else {
                replaceText(6, Html.fromHtml(infoHtml));
            }
            // A 100-pixel bound keeps the thumbnail and the marker bitmap small; tapping the
            // thumbnail loads a 500-pixel version for the zoom.
            objectBitmap = loadBitmap(100);
            objectImage.setImageBitmap(objectBitmap);
            onObjectChanged();
            lastObjectId = selectedObject.getKey();
        }
    }

    /**
     * Removing before posting coalesces bursts. Five calls 50 ms apart give one show, 200 ms after
     * the last call.
     */
    public void schedulePopupUpdate() {
        if (!suppressed) {
            handler.removeCallbacks(showPopupRunnable);
            handler.postDelayed(showPopupRunnable, 200);
        }
    }

    @Override
    public void replaceText(int index, Spanned text) {
        if (Objects.equals(text.toString(), "")) {
            textLines[index].setVisibility(View.GONE);
        } else {
            textLines[index].setVisibility(View.VISIBLE);
            textLines[index].setText(text);
        }
    }

    /**
     * Zooms a copy of the thumbnail up to fill the container. The start rectangle is first widened
     * or heightened to the container's aspect ratio, so a uniform scale maps one rectangle onto
     * the other.
     */
    protected void animateFromView(View thumbView, Bitmap bitmap) {
        sourceView = thumbView;
        // Cancelling a running zoom keeps two animator sets from driving the same view; its cancel
        // callback clears currentAnimator.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        largeImage = popupView.findViewById(R.id.imageViewObjectLarge);
        largeImage.setImageBitmap(bitmap);

        thumbView.getGlobalVisibleRect(startRect);
        View container = popupView.findViewById(R.id.container);

        // The container's global offset comes back in screenOffset. Subtracting it from both
        // rectangles expresses them relative to the container's origin, the space in which the
        // large image's X and Y are animated.
        container.getGlobalVisibleRect(endRect, screenOffset);
        startRect.offset(-screenOffset.x, -screenOffset.y);
        endRect.offset(-screenOffset.x, -screenOffset.y);

        float startScale;
        // Example: a 100x100 thumbnail and a 400x200 container. 2 > 1, so startScale = 100/200 =
        // 0.5, startWidth = 200, and deltaWidth = 50. The start rectangle becomes 200x100 around
        // the thumbnail, exactly the container scaled by 0.5.
        if ((float) endRect.width() / endRect.height() > (float) startRect.width() / startRect.height()) {
            startScale = (float) startRect.height() / endRect.height();
            float startWidth = startScale * endRect.width();
            float deltaWidth = (startWidth - startRect.width()) / 2;
            startRect.left -= deltaWidth;
            startRect.right += deltaWidth;
        } else {
            startScale = (float) startRect.width() / endRect.width();
            float startHeight = startScale * endRect.height();
            float deltaHeight = (startHeight - startRect.height()) / 2;
            startRect.top -= deltaHeight;
            startRect.bottom += deltaHeight;
        }

        // The thumbnail is hidden so only the growing copy is seen.
        thumbView.setAlpha(0f);
        largeImage.setVisibility(View.VISIBLE);

        // With the pivot at the top-left corner, animating X and Y moves that corner while the
        // scale grows from it.
        largeImage.setPivotX(0f);
        largeImage.setPivotY(0f);

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(largeImage, View.X, startRect.left, endRect.left))
                .with(ObjectAnimator.ofFloat(largeImage, View.Y, startRect.top, endRect.top))
                .with(ObjectAnimator.ofFloat(largeImage, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(largeImage, View.SCALE_Y, startScale, 1f));
        set.setDuration(animDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });
        set.start();
        // Stored after start; the end and cancel callbacks clear it so a later zoom knows nothing
        // is running.
        currentAnimator = set;
        largeImageScale = startScale;

        // Tapping the large image reverses the zoom back to the stored start rectangle and scale,
        // then hides it and restores the thumbnail, even if cancelled midway.
        largeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }

                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator.ofFloat(largeImage, View.X, startRect.left))
                        .with(ObjectAnimator.ofFloat(largeImage, View.Y, startRect.top))
                        .with(ObjectAnimator.ofFloat(largeImage, View.SCALE_X, largeImageScale))
                        .with(ObjectAnimator.ofFloat(largeImage, View.SCALE_Y, largeImageScale));
                set.setDuration(animDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thumbView.setAlpha(1f);
                        largeImage.setVisibility(View.GONE);
                        currentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        thumbView.setAlpha(1f);
                        largeImage.setVisibility(View.GONE);
                        currentAnimator = null;
                    }
                });
                set.start();
                currentAnimator = set;
            }
        });
    }

    /**
     * Requires an earlier animateFromView, since largeImage, sourceView and the rectangles come
     * from it; callers check isLargeImageShown first.
     */
    public void hideLargeImage() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator
                .ofFloat(largeImage, View.X, startRect.left))
                .with(ObjectAnimator.ofFloat(largeImage, View.Y, startRect.top))
                .with(ObjectAnimator.ofFloat(largeImage, View.SCALE_X, largeImageScale))
                .with(ObjectAnimator.ofFloat(largeImage, View.SCALE_Y, largeImageScale));
        set.setDuration(animDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sourceView.setAlpha(1f);
                largeImage.setVisibility(View.GONE);
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                sourceView.setAlpha(1f);
                largeImage.setVisibility(View.GONE);
                currentAnimator = null;
            }
        });
        set.start();
        currentAnimator = set;
    }

    /**
     * largeImage stays null until the first zoom.
     */
    public boolean isLargeImageShown() {
        return largeImage != null && largeImage.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onFlagUpdated(boolean locked) {
        if (locked) {
            lockButton.setImageResource(R.drawable.icon_lock_locked);
        } else {
            lockButton.setImageResource(R.drawable.icon_lock_unlocked);
        }
    }

    @Override
    public void updateView(com.sollazo.mobileobservatoryfree.celestial.CelestialObject selectedObject, DatePosition state, boolean follow, ObjectPathType type, boolean redraw, boolean flyTo) {
        deselectPathButton();
    }

    @Override
    public void setPlainText(int index, String text) {
        if (text.equals("")) {
            textLines[index].setVisibility(View.GONE);
        } else {
            textLines[index].setVisibility(View.VISIBLE);
            textLines[index].setText(text);
        }
    }

    @Override
    public void onObjectChosen(DatePosition state) {
        if (selectedObject == null) return;
        if (viewState == null || Math.abs(state.getTime().getMillis() - viewState.getTime().getMillis()) >= 1000L) {
            viewState = state.copy();
            updateObject(state);
        }
    }

    @Override
    public void onFlagChanged(boolean locked) {
        schedulePopupUpdate();
    }

    @Override
    public void onDateSelected(final Context context, final DatePosition state) {
        viewState = state.copy();
        updateObject(state);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (sharedPreferences.getBoolean("preferenceShowQuickPopupSkyMap", true)) {
            setPopupEnabled(true, false);
        } else {
            setPopupEnabled(false, false);
        }
    }

    /**
     * Allows duplicates; each copy is notified.
     */
    public void addListener(ObjectChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * The pending show is removed first so a scheduled runnable cannot bring the window back.
     * viewState is cleared even with nothing selected, and selectedObject is cleared so the next
     * showObject treats any object as new.
     */
    public void dismissPopup() {
        Log.d("CelestialObjectPopupWindow", "dismissPopup");
        handler.removeCallbacks(showPopupRunnable);
        viewState = null;
        if (selectedObject == null) return;
        try {
            selectedObject = null;
            popupWindow.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setProjectionMode(int mode) {
        centerMapButton.setVisibility(View.VISIBLE);
        lockButton.setVisibility(View.VISIBLE);
        pathButton.setVisibility(View.VISIBLE);
    }

    /**
     * Draws nothing while disabled or with no selection. The angle, depth and size arguments go
     * straight to the renderer together with the bitmap from the last updateObject.
     */
    public void drawPopup(Canvas canvas, float posX, float posY, float sin, float cos, float z, float starSize, float size) {
        if (!popupEnabled) return;
        if (selectedObject != null) {
            drawPosition[0] = posX;
            drawPosition[1] = posY;
            objectRenderer.drawStar(canvas, drawPosition, sin, selectedObject, cos, objectBitmap, z, starSize, size);
        }
    }

    @Override
    public void onObjectToggled(DatePosition state, boolean enabled) {
        if (selectedObject == null) return;
        if (viewState == null || Math.abs(state.getTime().getMillis() - viewState.getTime().getMillis()) >= 1000L) {
            viewState = state.copy();
            updateObject(state);
        }
    }

    public com.sollazo.mobileobservatoryfree.celestial.CelestialObject getObject() {
        return selectedObject;
    }

    /**
     * Picks the image by event kind. Kind 0 uses the externally supplied cache, other kinds up to
     * 9 are rendered at the requested bound, and higher kinds are decoded from resources using the
     * value getSortRank returns. It returns null with no selection.
     */
    protected Bitmap loadBitmap(int maxWidthHeight) {
        if (selectedObject == null) return null;
        if (Objects.equals(selectedObject.getEventKind(), 0)) return objectBitmapCache;
        if (selectedObject.getEventKind() <= 9) {
            return selectedObject.renderImage(context, viewState, emptyBitmap, pixelBuffer, maxWidthHeight, maxWidthHeight, 0, 1, true, false);
        } else {
            return BitmapUtils.decodeSampledResource(context.getResources(), selectedObject.getSortRank(viewState, context), maxWidthHeight, maxWidthHeight);
        }
    }

    /**
     * Requires setContext with an AppCompatActivity and setController. A restored path dialog is
     * given the controller immediately, and the date dialog is given the center listener set at
     * that moment.
     */
    public CelestialObjectPopup initPopup(View anchorView, ScaleProvider scaleProvider) {
        this.anchorView = anchorView;
        gestureTracker.setThreshold(50.0f);

        // Inflated without a parent, so the root's layout parameters are not applied; the window's
        // own width and height are set below.
        popupView = LayoutInflater.from(context).inflate(R.layout.celestial_object_popup, null);

        textLines[0] = popupView.findViewById(R.id.textViewLine1);
        textLines[1] = popupView.findViewById(R.id.textViewLine2);
        textLines[2] = popupView.findViewById(R.id.textViewLine3);
        textLines[3] = popupView.findViewById(R.id.textViewLine4);
        textLines[4] = popupView.findViewById(R.id.textViewLine5);
        textLines[5] = popupView.findViewById(R.id.textViewLine6);
        textLines[6] = popupView.findViewById(R.id.textViewLine7);

        objectImage = popupView.findViewById(R.id.imageViewObject);

        toolBar = popupView.findViewById(R.id.linearLayoutToolBar);
        expandedLayout = popupView.findViewById(R.id.relativeLayoutExpanded);
        selectButton = popupView.findViewById(R.id.imageViewSelect);
        collapseButton = popupView.findViewById(R.id.imageViewCollapse);
        ImageView unselectButton = popupView.findViewById(R.id.imageViewUnselect);
        lockButton = popupView.findViewById(R.id.imageViewLock);
        centerMapButton = popupView.findViewById(R.id.imageViewCenterMap);
        ImageView infoButton = popupView.findViewById(R.id.imageViewInformation);
        pathButton = popupView.findViewById(R.id.imageViewPathRADec);

        // Starts with the locked icon until onFlagUpdated reports the model's real state.
        lockButton.setImageResource(R.drawable.icon_lock_locked);

        // These touch listeners return false, so touches are never consumed here and still reach
        // the click listeners.
        popupView.findViewById(R.id.relativeLayoutTop).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popupView.findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCollapsed(!collapsed);
            }
        });

        // Toggles the model's selection between this object and none.
        popupView.findViewById(R.id.imageViewSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller.getSelectedObject() == null) {
                    controller.setSelectedObject(selectedObject, null);
                } else {
                    controller.setSelectedObject(null, null);
                }
            }
        });

        popupWindow = new PopupWindow(popupView);
        Display display = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        // Landscape lets the window wrap its content; portrait stretches it across the full width.
        if (screenSize.x > screenSize.y) {
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A translucent light grey fill used by the marker renderer.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(10);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(150, 200, 200, 200));
        objectRenderer = new StarMarkerRenderer(context, 0.3f, 1.0f, 45.0f, paint, null);
        objectRenderer.withLabelStyle(scaleProvider);

        unselectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setSelectedObject(null, null);
            }
        });

        lockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                controller.toggleObjectLocked();
            }
        });

        // After activity recreation the FragmentManager restores the dialog without its
        // controller, so it is handed over again here.
        Fragment trackSelectionDialogFragment = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("ObjectTrackSelectionDialogFragment");
        if (trackSelectionDialogFragment != null) ((PathSelectDialog) trackSelectionDialogFragment).withSettings(controller);
        // The path button turns an active path off, otherwise opens the path selection dialog.
        pathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller.isObjectPath()) {
                    controller.setObjectPathAndUpdate(false, controller.getObjectPathType(), true);
                } else {
                    showTrackSelection();
                }
            }
        });

        // Disabling the popup closes the window only when the model has no selection, under
        // setPopupEnabled's rule, before the object's pages open.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopupEnabled(false, false);
                CelestialPageFactory.instance.addObjectPages(context, controller.getSelectedObject(), layoutInfo, 0);
            }
        });
        // The tip dialog appears only if still enabled for its key; the center listener is told of
        // the selection either way.
        centerMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipOfTheDayDialogFragment.newInstance(R.string.CenterLongClickTitle, R.string.CenterLongClickTitleHelp, "CENTER_LONG_CLICK").showIfEnabled(((AppCompatActivity) context).getSupportFragmentManager(), "CENTER_LONG_CLICK", context, "CENTER_LONG_CLICK");

                if (centerListener != null) {
                    centerListener.onCenterClicked(selectedObject);
                }
            }
        });

        Fragment lastFragment = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("DateSelectionDialogFragmentShowMap");
        if (lastFragment != null) {
            ((DateSelectionDialog2) lastFragment).setResultListener(centerListener);
        }

        // Long click opens the date dialog with the model's current date position for all three of
        // its dates.
        centerMapButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DateSelectionDialog2 dialog = DateSelectionDialog2.newInstance(context, controller.getDatePosition(), controller.getDatePosition(), controller.getDatePosition(), selectedObject, selectedObject, "", 1, 0, controller, centerListener, 0);
                dialog.setLayoutHost(layoutInfo);
                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "DateSelectionDialogFragmentShowMap");
                return true;
            }
        });

        objectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateFromView(objectImage, loadBitmap(500));
            }
        });
        // SharedPreferences keeps only a weak reference to its listeners, so this object must stay
        // strongly referenced elsewhere to keep hearing changes.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(prefs, null);

        // The system's short animation time, used by both zoom directions.
        animDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (quickPopupEnabled) {
            // Returning true consumes the touch; false lets the popup's own views handle it.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (isLargeImageShown()) return false;
                    if (!prefs.getBoolean("preferenceShowQuickPopupSkyMap", true)) return false;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Keeps the grab point under the finger. With the popup at x = 0 and
                            // the finger at raw x 120, the offset is -120, so a finger at raw x
                            // 220 moves the popup to x = 100.
                            touchOffsetX = popupView.getX() - event.getRawX();
                            gestureTracker.onTouch(event.getX(), event.getY());
                            touchState = 1;
                            touchX = event.getX();
                            touchY = event.getY();
                            touchStartX = touchX;
                            touchStartY = touchY;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Moves are followed only while the tracker reports idle and after a
                            // DOWN in this interceptor.
                            if (!gestureTracker.isIdle()) return false;
                            if (touchState == 0) return false;
                            touchX = event.getX();
                            touchY = event.getY();
                            deltaX = touchX - touchStartX;
                            deltaY = touchY - touchStartY;
                            gestureTracker.addMovement(deltaX, deltaY);

                            // Only moves with x beyond the tracker's last x drag the popup, and
                            // only once the tracker is past its threshold; leftward moves never
                            // drag it.
                            if (touchX - gestureTracker.getLastX() > 0 && touchState == 1
                                    && !gestureTracker.isBelowThreshold()) {
                                // Example: deltaX of 20 pixels over 50 ms gives 20 * 1000 / 50 =
                                // 400 pixels per second.
                                swipeVelocity = deltaX * 1000.0f / (System.currentTimeMillis() - lastMoveTime);
                                // A zero-duration animation jumps the popup to follow the finger
                                // horizontally while keeping its y.
                                popupView.animate().x(event.getRawX() + touchOffsetX)
                                        .y(popupView.getY()).setDuration(0).setListener(null).start();
                                touchStartX = touchX;
                                touchStartY = touchY;
                                lastMoveTime = System.currentTimeMillis();
                                return true;
                            }
                            // The baseline is reset on every move, so each delta measures a single
                            // event rather than the whole gesture.
                            touchStartX = touchX;
                            touchStartY = touchY;
                            break;
                        case MotionEvent.ACTION_UP:
                            gestureTracker.cancel();
                            touchStartX = touchX;
                            touchStartY = touchY;

                            // && binds tighter than ||. Example: an offset of 350 with a distance
                            // of 600 dismisses, and so does a velocity of 250 with a distance of
                            // 350. A velocity of 250 with a distance of 250 does not.
                            if (touchStartX - gestureTracker.getLastX() > QUICK_POPUP_MOVE_THRESHOLD_PX
                                    && gestureTracker.getDistance() > QUICK_POPUP_DRAG_THRESHOLD_PX
                                    || swipeVelocity > QUICK_POPUP_VELOCITY_THRESHOLD_PX_PER_SEC
                                    && gestureTracker.getDistance() > QUICK_POPUP_VELOCITY_ASSIST_DISTANCE_PX) {

                                touchState = 0;
                                // Slides the popup off the right edge. When the slide ends, the
                                // quick popup preference is turned off, x is reset to 0 for the
                                // next show, and the model's selection is cleared. commit notifies
                                // this object's preference listener, which disables the popup.
                                popupView.animate().x(screenSize.x + touchOffsetX).y(popupView.getY()).setDuration(QUICK_POPUP_SWIPE_DURATION_MS).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                        prefsEditor.putBoolean("preferenceShowQuickPopupSkyMap", false);
                                        prefsEditor.commit();
                                        popupView.setX(0);
                                        popupView.clearAnimation();
                                        controller.setSelectedObject(null, null);
                                    }
                                }).start();
                                popupView.setPressed(false);
                                return true;
                            } else if (touchState == 1 && popupEnabled && popupView.getX() > 0) {
                                touchState = 0;
                                popupView.animate().x(0).y(popupView.getY()).setListener(null)
                                        .setDuration(QUICK_POPUP_SWIPE_DURATION_MS)
                                        .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        popupView.clearAnimation();
                                    }
                                }).start();
                                popupView.setPressed(false);
                                return true;
                            } else {
                                touchState = 0;
                            }
                            // Taps that never passed the tracker's threshold are not consumed, so
                            // they reach the click listeners; other gestures are consumed.
                            if (gestureTracker.isBelowThreshold()) return false;
                            popupView.setPressed(false);
                            return true;
                    }

                    // Other actions, such as cancel or extra pointers, pass through.
                    return false;
                }
            });
        }
        return this;
    }

    // Members under the names the sky views, the solar-system view and their fragments call.

    /** Builds the popup over anchorView (the view the popup belongs to, which also scales its labels). */
    public CelestialObjectPopup setListeners(View anchorView, ScaleProvider scaleProvider) {
        return initPopup(anchorView, scaleProvider);
    }

    /**
     * Same as setListeners: builds the popup over anchorView.
     */
    public CelestialObjectPopup bind(View anchorView, ScaleProvider scaleProvider) {
        return initPopup(anchorView, scaleProvider);
    }

    public void setModel(DatePositionModel controller) {
        setController(controller);
    }

    public void setModelController(DatePositionModel controller) {
        setController(controller);
    }

    public void setFragmentManager(LayoutHost layoutInfo) {
        setLayoutInfo(layoutInfo);
    }

    public void setLayoutHost(LayoutHost layoutInfo) {
        setLayoutInfo(layoutInfo);
    }

    public void setCenterClickListener(CenterClickListener listener) {
        setCenterListener(listener);
    }

    /** Makes listener the one that hears of selection changes (added once). */
    public void setOnObjectChangedListener(ObjectChangeListener listener) {
        // contains uses equals, so a listener equal to one already present is not added again.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void registerControllerCallbacks() {
        registerListeners();
    }

    /** The popup is enabled: the views draw the selection marker only then. */
    public boolean isActive() {
        return popupEnabled;
    }

    public boolean isTracking() {
        return popupEnabled;
    }

    /**
     * Returns false before initPopup has created the window.
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /** Closes the popup window (the fragment's back handling). */
    public void close() {
        dismissPopup();
    }

    /** Enables or disables the popup; force closes it even while an object is selected. */
    public void hide(boolean enabled, boolean force) {
        setPopupEnabled(enabled, force);
    }

    /**
     * Only changes the enabled state; the window closes only under setPopupEnabled's rules.
     */
    public void dismiss(boolean enabled, boolean force) {
        setPopupEnabled(enabled, force);
    }

    public void setFlags(boolean enabled, boolean force) {
        setPopupEnabled(enabled, force);
    }

    /** The sky view entered or left sensor mode: the quick popup follows its setting. */
    public void setQuickPopup(boolean enabled, boolean force) {
        setPopupEnabled(enabled, force);
    }

    public void updateAnimationState(boolean enabled, boolean force) {
        setPopupEnabled(enabled, force);
    }

    /** Cardboard/stereo drawing: the marker is drawn small and no popup window is scheduled. */
    public void setCardboard(boolean cardboard) {
        setSuppressed(cardboard);
    }

    public void setStereoMode(boolean stereo) {
        setSuppressed(stereo);
    }

    /**
     * Inverted: an invisible popup is a suppressed one.
     */
    public void setVisible(boolean visible) {
        setSuppressed(!visible);
    }

    public void setSunBitmap(Bitmap bitmap) {
        setObjectBitmap(bitmap);
    }

    public void refresh() {
        refreshPopup();
    }

    public void start() {
        resume();
    }

    public void stop() {
        pause();
    }

    /** Drops the pending popup update. */
    public void stopUpdates() {
        // Leaves any showing window in place; only the delayed re-show is cancelled.
        handler.removeCallbacks(showPopupRunnable);
    }

    /** The view is stopped: the popup no longer follows the preferences. */
    public void onStop() {
        // Only the preference listener is removed here; the model registrations are left to
        // unregisterListeners and pause.
        stopUpdates();
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /** The selection marker at (x, y) with the radius and angles the views pass. */
    public void drawTrack(Canvas canvas, float posX, float posY, float sin, float cos, float z, float starSize, float size) {
        drawPopup(canvas, posX, posY, sin, cos, z, starSize, size);
    }

    /** The same marker, as the cardboard and zenith views call it. */
    public void drawMarker(Canvas canvas, float posX, float posY, float sin, float cos, float z, float starSize, float size) {
        drawPopup(canvas, posX, posY, sin, cos, z, starSize, size);
    }

    /** The soundscape plays the selected object's sound: it hears of each selection change. */
    public void onSoundScapeStarted(SoundScapePlayer player) {
        if (player == null) return;
        // The player is added once as an ObjectChangeListener and is told of the current selection
        // at once, rather than waiting for the next change.
        setOnObjectChangedListener(player);
        if (selectedObject != null) player.onSelectionChanged(selectedObject);
    }

    public void onSoundScapeStopped(SoundScapePlayer player) {
        if (player != null) removeListener(player);
    }

    public void startSound(SoundScapePlayer player) {
        onSoundScapeStarted(player);
    }

    public void stopSound(SoundScapePlayer player) {
        onSoundScapeStopped(player);
    }

    /** Shows the lock, path and select buttons in the model's current state. */
    public void updateButtons() {
        // Returns without effect before setController or initPopup.
        if (controller == null || popupView == null) return;
        onFlagUpdated(controller.isObjectLocked());
        // Mirrors the model's path state on the path button, which updateView otherwise clears.
        pathButton.setSelected(controller.isObjectPath());
        boolean selected = controller.getSelectedObject() != null;
        // Closed lock and visible toolbar with a model selection, open lock and hidden toolbar
        // without.
        selectButton.setImageResource(selected ? R.drawable.ic_action_lock_closed : R.drawable.ic_action_lock_open);
        toolBar.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    // The sky view's own anchor while the camera preview lies over it.
    private View viewAnchorBeforeCamera;

    /** The camera preview now covers the sky view: the popup window is shown over the preview. */
    public void addCameraView(View cameraView) {
        // A null view or the current anchor is ignored, so repeating the call with the same camera
        // view does not overwrite the saved sky view anchor.
        if (cameraView == null || cameraView == anchorView) return;
        viewAnchorBeforeCamera = anchorView;
        anchorView = cameraView;
    }

    /** The camera preview is gone: the popup window goes back to the sky view. */
    public void removeCameraView(View cameraView) {
        // Restores the saved anchor only when the view being removed is the current anchor. The
        // next scheduled show reads anchorView again, so the window follows the change then.
        if (cameraView != null && cameraView == anchorView && viewAnchorBeforeCamera != null) {
            anchorView = viewAnchorBeforeCamera;
            viewAnchorBeforeCamera = null;
        }
    }
}
