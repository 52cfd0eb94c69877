/*
 * Holds menu entries as parallel lists indexed by position, appended together by addItem or
 * addTextItem and read back by index for display. Each entry carries an integer action code and a
 * payload. performAction and onItemClick switch on that code to start an activity, ask the hosting
 * LayoutHost to switch drawer item, adjust the model's zoom and date, send text to the model, or
 * signal the SimpleCallback host. Titles are upper-cased with the app locale, missing titles and
 * subtitles fall back to the EmptyString resource, and setters replace icons, subtitles or
 * listeners in place.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.fragments.SimpleCallback;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.mobileobservatoryfree.ObjectListLauncher.ObjectListType;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MenuBuilder {
    private final List<Drawable> icons = new ArrayList<>();
    private final List<String> iconPaths = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();
    private final List<String> subtitles = new ArrayList<>();
    private final List<Integer> actionCodes = new ArrayList<>();
    private final List<Object> payloads = new ArrayList<>();
    private final List<View.OnClickListener> clickListeners = new ArrayList<>();
    private final List<String[]> extras = new ArrayList<>();
    private final Context context;
    private final SimpleCallback host;
    /**
     * Set only when the context is a LayoutHost; while it is null, drawer navigation is skipped.
     */
    private LayoutHost navigationHost;

    public MenuBuilder(Context context, SimpleCallback host) {
        this.context = context;
        this.host = host;
        if (context instanceof LayoutHost) {
            this.navigationHost = (LayoutHost) context;
        }
    }

    /**
     * A null title becomes the EmptyString resource before upper-casing.
     */
    private void addTitleText(String text) {
        String safe = text == null ? context.getString(R.string.EmptyString) : text;
        titles.add(safe.toUpperCase(LanguageSetting.getLocale()));
    }

    /**
     * Negative ids map to EmptyString; zero goes to getString unchanged.
     */
    private void addTitleRes(int resId) {
        int id = resId < 0 ? R.string.EmptyString : resId;
        titles.add(context.getString(id).toUpperCase(LanguageSetting.getLocale()));
    }

    private void deliverText(DatePositionModel model, String message) {
        model.sendMessage(message);
    }

    private void handleEmptyAction(ObjectListType ignored) {
    }

    /**
     * params is a flat key/value array: {"a","1","b","2"} adds extras a=1 and b=2. Its length must
     * be even, or params[i + 1] is out of bounds on the last key.
     */
    private void startActivityWith(Class activity, String[] params) {
        Intent intent = new Intent(context, activity);
        if (params != null) {
            for (int i = 0; i < params.length; i += 2) {
                intent.putExtra(params[i], params[i + 1]);
            }
        }
        context.startActivity(intent);
    }

    /**
     * Appends one element to every list except iconPaths, keeping the shared index aligned. A
     * subtitle id of zero or less becomes EmptyString, and the click listener is a no-op until
     * setClickListener replaces it.
     */
    public void addItem(int icon, int title, int subtitle, int actionType, Object payload, String[] params) {
        icons.add(context.getResources().getDrawable(icon));
        addTitleRes(title);
        actionCodes.add(actionType);
        payloads.add(payload);
        types.add(0);
        extras.add(params);
        subtitles.add(context.getString(subtitle > 0 ? subtitle : R.string.EmptyString));
        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * As addItem, but the title is a string, with null becoming EmptyString.
     */
    public void addTextItem(int icon, String title, int subtitle, int actionType, Object payload, String[] params) {
        icons.add(context.getResources().getDrawable(icon));
        addTitleText(title);
        actionCodes.add(actionType);
        payloads.add(payload);
        types.add(0);
        extras.add(params);
        subtitles.add(context.getString(subtitle > 0 ? subtitle : R.string.EmptyString));
        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Every entry added by this class has type 0.
     */
    public int getType(int index) {
        return types.get(index);
    }

    public Drawable getIcon(int index) {
        return icons.get(index);
    }

    public String getSubtitle(int index) {
        return subtitles.get(index);
    }

    public String getTitle(int index) {
        return titles.get(index);
    }

    /**
     * Code 1 starts the activity whose Class is the payload, with the entry's extras; code 4 runs
     * the entry's click listener; other codes do nothing here.
     */
    public void onItemClick(View view, int index) {
        int action = actionCodes.get(index);
        switch (action) {
            case 1:
                startActivityWith((Class) payloads.get(index), extras.get(index));
                break;
            case 4:
                clickListeners.get(index).onClick(view);
                break;
        }
    }

    /**
     * Payloads must match the code: Integer for 0, 3 and 8, Class for 1, ObjectListType for 2,
     * String for 6; any other type throws ClassCastException. Unlisted codes do nothing.
     */
    public void performAction(DatePositionModel model, int index) {
        int action = actionCodes.get(index);
        switch (action) {
            case 0:
            case 8:
                if (navigationHost != null) {
                    navigationHost.onDrawerItemSelected((Integer) payloads.get(index), 0);
                }
                break;
            case 1:
                startActivityWith((Class) payloads.get(index), extras.get(index));
                break;
            case 2:
                handleEmptyAction((ObjectListType) payloads.get(index));
                break;
            case 3:
                // Zoom and date notification run before the drawer switch.
                model.setZoom(1.2f, false, false, true);
                model.notifyDateChanged(context, false);
                if (navigationHost != null) {
                    navigationHost.onDrawerItemSelected((Integer) payloads.get(index), 0);
                }
                break;
            case 6:
                deliverText(model, (String) payloads.get(index));
                break;
            case 7:
                if (host != null) {
                    host.onComplete();
                }
                break;
        }
    }

    /**
     * After clearing, setClickListener does nothing and code 4 in onItemClick fails with an index
     * error, because the listener list no longer matches the item count.
     */
    public void clearClickListeners() {
        clickListeners.clear();
    }

    /**
     * Null drawables and indexes past the end are ignored, and any exception from set is
     * swallowed.
     */
    public void setIcon(int index, Drawable drawable) {
        try {
            if (drawable != null && index < icons.size()) {
                icons.set(index, drawable);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    public void setClickListener(int index, View.OnClickListener listener) {
        if (index < clickListeners.size()) {
            clickListeners.set(index, listener);
        }
    }

    /**
     * Indexes past the end are ignored; a negative index still throws.
     */
    public void setSubtitle(int index, String text) {
        if (index < subtitles.size()) {
            subtitles.set(index, text);
        }
    }

    /**
     * icons has one element per entry, so its size is the item count.
     */
    public int getCount() {
        return icons.size();
    }

    /**
     * Pairs iconPaths with icons by position from index 0. An existing file is decoded into a
     * bitmap drawable; otherwise the menu_button_web_links drawable is used. Each path needs an
     * existing icon slot, because set cannot append.
     */
    public void reloadIcons() {
        int index = 0;
        for (String path : iconPaths) {
            File file = new File(path);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                icons.set(index, new BitmapDrawable(context.getResources(), bitmap));
            } else {
                icons.set(index, context.getResources().getDrawable(R.drawable.menu_button_web_links));
            }
            index++;
        }
    }
}
