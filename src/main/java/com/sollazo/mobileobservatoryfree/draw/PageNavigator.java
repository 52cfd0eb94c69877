/*
 * Pages through a BaseLoader in windows of pageSize items, keeping a half-open range from
 * fromIndex, inclusive, to toIndex, exclusive, which getCurrentList hands to getRange.
 * setObjectList and setFromIndex recompute the range and attach the button handlers. Each button
 * then moves the window by a page, by a block of blockSize pages, or to either end, clamping to
 * the list size. Every move notifies the optional PageChangeListener, refreshes the label and
 * stores fromIndex in the DatePositionModel, so that model must be set before any button is
 * pressed.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.BaseLoader;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

public class PageNavigator extends LinearLayout {

    /**
     * Called after the range has changed and before the label is refreshed, so getCurrentList
     * already returns the new page.
     */
    interface PageChangeListener {
        public void onPageChanged();
    }

    private BaseLoader objectList;
    private Context context;

    private TextView pageLabel;
    private ImageView firstButton;
    private ImageView prevBlockButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView nextBlockButton;
    private ImageView lastButton;
    private int pageSize;
    private int blockSize;
    private int fromIndex;
    private int toIndex;
    private PageChangeListener listener;
    private DatePositionModel modelController;

    protected PageNavigator() {
        super(null);
    }

    public BaseLoader getCurrentList() {
        return objectList.getRange(fromIndex, toIndex);
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public int getNumItems() {
        return objectList.size();
    }

    public int getToIndex() {
        return toIndex;
    }

    /**
     * With 45 items and pageSize 20, 20–40 moves to 40–60, which overflows, so toIndex becomes 45
     * and fromIndex becomes ((45 − 1) / 20)·20 = 40. Does nothing once the last item is shown.
     */
    private void nextPage() {
        if (toIndex == objectList.size())
            return;
        fromIndex += pageSize;
        toIndex = fromIndex + pageSize;
        if (toIndex > objectList.size()) {
            toIndex = objectList.size();
            fromIndex = ((toIndex - 1) / pageSize) * pageSize;
        }
        if (listener != null)
            listener.onPageChanged();
        updateLabel();
        modelController.setInitialTableIndex(fromIndex);
    }

    /**
     * From 40–45 this gives 20–40; stepping below zero resets to the first page, and toIndex is
     * capped for lists shorter than one page.
     */
    private void previousPage() {
        if (fromIndex == 0)
            return;
        fromIndex -= pageSize;
        toIndex = fromIndex + pageSize;
        if (fromIndex < 0) {
            fromIndex = 0;
            toIndex = pageSize;
        }
        if (toIndex > objectList.size())
            toIndex = objectList.size();
        if (listener != null)
            listener.onPageChanged();
        updateLabel();
        modelController.setInitialTableIndex(fromIndex);
    }

    /**
     * Reads the list size, so objectList must already be set; when fromIndex lies past the end it
     * also divides by pageSize, which must then be positive. A fromIndex of 100 with 45 items and
     * pageSize 20 snaps to 40–45.
     */
    private void setupButtons() {
        toIndex = fromIndex + pageSize;
        if (fromIndex < 0) {
            fromIndex = 0;
        } else if (fromIndex > objectList.size()) {
            toIndex = objectList.size();
            fromIndex = ((toIndex - 1) / pageSize) * pageSize;
        }
        if (toIndex > objectList.size())
            toIndex = objectList.size();

        updateLabel();

        firstButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (fromIndex == 0)
                    return;
                fromIndex = 0;
                toIndex = fromIndex + pageSize;
                if (toIndex > objectList.size())
                    toIndex = objectList.size();
                if (listener != null)
                    listener.onPageChanged();
                updateLabel();
                modelController.setInitialTableIndex(fromIndex);
            }
        });
        prevBlockButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (fromIndex == 0)
                    return;
                // Jumps back blockSize pages at once: with pageSize 20 and blockSize 5, 140–160
                // becomes 40–60; overshooting zero lands on the first page.
                fromIndex -= pageSize * blockSize;
                toIndex = fromIndex + pageSize;
                if (fromIndex < 0) {
                    fromIndex = 0;
                    toIndex = pageSize;
                }
                if (toIndex > objectList.size())
                    toIndex = objectList.size();
                if (listener != null)
                    listener.onPageChanged();
                updateLabel();
                modelController.setInitialTableIndex(fromIndex);
            }
        });
        prevButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                previousPage();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                nextPage();
            }
        });
        nextBlockButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (toIndex == objectList.size())
                    return;
                // Jumps forward blockSize pages; passing the end snaps to the last page as in
                // nextPage.
                fromIndex += pageSize * blockSize;
                toIndex = fromIndex + pageSize;
                if (toIndex > objectList.size()) {
                    toIndex = objectList.size();
                    fromIndex = ((toIndex - 1) / pageSize) * pageSize;
                }
                if (listener != null)
                    listener.onPageChanged();
                updateLabel();
                modelController.setInitialTableIndex(fromIndex);
            }
        });
        lastButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (toIndex == objectList.size())
                    return;
                toIndex = objectList.size();
                // The last page starts at the page boundary at or below the final item: 45 items
                // with pageSize 20 give 40–45, and 40 items give 20–40.
                fromIndex = ((toIndex - 1) / pageSize) * pageSize;
                if (toIndex > objectList.size())
                    toIndex = objectList.size();
                if (listener != null)
                    listener.onPageChanged();
                updateLabel();
                modelController.setInitialTableIndex(fromIndex);
            }
        });
    }

    /**
     * Shows the 1-based first item, toIndex as the last item number, and the total: the range
     * 40–45 of 45 reads 41, 45, 45. An empty list shows zeros.
     */
    private void updateLabel() {
        if (objectList.size() > 0)
            pageLabel.setText(context.getString(R.string.FromPageToPageOfPage, fromIndex + 1, toIndex, objectList.size()));
        else
            pageLabel.setText(context.getString(R.string.FromPageToPageOfPage, 0, 0, 0));

    }

    /**
     * setObjectList must have run first, because setupButtons reads the list size.
     */
    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
        setupButtons();
    }

    public void setModelController(DatePositionModel modelController) {
        this.modelController = modelController;
    }

    /**
     * A null list is ignored and the previous one is kept.
     */
    public void setObjectList(BaseLoader objectList) {
        if (objectList == null)
            return;
        this.objectList = objectList;
        setupButtons();
    }

    public void setOnButtonClickedListener(PageChangeListener listener) {
        this.listener = listener;
    }

}
