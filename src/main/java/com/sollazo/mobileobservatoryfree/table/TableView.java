/*
 * Shows labelled rows of values as a scrollable table with optional header text, footer, progress
 * indicator and sortable column headers. A build starts at setTable, setTableWithTags or
 * buildTable: buildRowLayouts turns each data entry into a horizontal row-header layout with
 * optional icons. populateTable then inserts an empty layout at index 0 for the column-header row,
 * wraps every layout in a TableRow and fills the cellViews grid with one NiceTextView per column.
 * After that, the CellRenderer-based methods find a data row with rows.indexOfRenderer plus one
 * and write into its first cell. Style, padding, icon and color setters only take effect on the
 * next build, and clearTable or showProgress reset most of them, so they must be set again before
 * rebuilding.
 */
package com.sollazo.mobileobservatoryfree.table;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.callbacks.IndexListener;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.draw.CalendarDayTitleItem;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.tools.TooltipString;
import com.sollazo.mobileobservatoryfree.tools.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ein Tabellen-View das verwendet wird, um Daten in Form einer Tabelle darzustellen.
 */
public class TableView extends ScrollView {

    /**
     * Receives the header column whose sort flag a long-press has just changed; sortFlags already
     * holds the new state when it is called.
     */
    interface SortColumnListener {
        void onSortColumn(int column);
    }

    /**
     * Schnittstelle für einen ScrollListener.
     * Jede Implementierung dieser Schnittstelle sollte in der Lage sein, Scroll-Aktionen zu erkennen.
     */
    public interface ScrollListener {
        /**
         * Wird aufgerufen, wenn die <code>TableView</code> gezeichnet wird.
         *
         * @param firstVisibleItem  Obere Scrollposition in Pixeln.
         * @param visibleItemCount  Untere Scrollposition in Pixeln.
         * @param threshold         Höhe der ersten Datenzeile in Pixeln.
         */
        void onScroll(float firstVisibleItem, float visibleItemCount, float threshold);
    }

    /**
     * Indexed [row][column]: row 0 holds the column-header cells and row k+1 the cells of data
     * entry k, so renderer lookups add one to the data index.
     */
    public NiceTextView[][] cellViews;
    /**
     * Indexed like cellViews; the slot of any row that populateTable does not build stays null,
     * which notifyScroll checks for at index 1.
     */
    public TableRow[] rowViews;
    protected final Context context;
    private boolean singleHeaderRow = false;
    /**
     * Also used as the width and height of each row icon in buildRowLayouts.
     */
    private int maxRowHeight = -2; // WRAP_CONTENT, use pixels or -1 (MATCH_PARENT)
    // Views
    private final TextView headerText;
    private final TextView footerText;
    private final TableLayout tableLayout;
    private final LinearLayout mainLinearLayout;
    private final LinearLayout footerLayout;
    private final LinearLayout progressBarLayout;
    // View
    private boolean verticalScroll = true;
    // Table
    private TableColumns columnNames;
    /**
     * Row-header entries of the last build; indexOfRenderer on it maps a renderer to its data row,
     * and the rowHeaderTopLeft check compares neighbouring entries.
     */
    private TableColumns rows;
    /**
     * Tags applied to rowViews; index 0 is a placeholder for the column-header row, so tag i
     * belongs to TableRow i.
     */
    private List<Object> rowTags = new ArrayList<>();
    /**
     * After a build, holds the empty header layout at index 0 followed by one layout per data
     * entry, so its size is the data count plus one.
     */
    private List<LinearLayout> rowLayouts = new ArrayList<>();
    // Row Header
    private boolean rowHeaderTopLeft = false;
    // Column Header
    private boolean clickableHeader = false;
    /**
     * Layout weight of every header and data cell: 0 sizes cells by their content, while 1
     * (setFullHeaderWeight) shares the spare row width among them.
     */
    private float headerWeight = 0F;
    private int sortItems;
    private IndexListener sortHandler;
    private SortColumnListener sortListener;
    /**
     * Per-column sort state read by updateSortIcons: 0 unsorted, 1 ascending, 2 descending.
     */
    private List<Integer> sortFlags = new ArrayList<>();
    private GestureDetector gestureDetector;
    private ScrollListener scrollListener;
    // Layout
    private boolean stretchAllColumns = true;
    private boolean boldHeaders = false;
    private boolean noColumns = false;
    private boolean showIcons = true;
    private boolean autoColor = false;
    private boolean headerTextVisible = true;
    /**
     * Index of the first TableRow built: 1 when the first column header is empty, otherwise 0.
     */
    private int firstDataRow;
    /**
     * Number of row layouts including the header layout; setRowTags retags rows up to, but not
     * including, this index.
     */
    private int rowCount;
    private int scrollPadding = 0;
    private int rowHeaderStyle;
    private int columnHeaderStyle;
    private int cellPadding;
    private int cellGravity;

    /**
     * Inflates the table layout into this scroll view and turns drawing on so that onDraw runs,
     * which is where scroll positions are reported.
     */
    public TableView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;

        LayoutInflater factory = LayoutInflater.from(c);
        factory.inflate(R.layout.tableview, this);

        setWillNotDraw(false);

        headerText = findViewById(R.id.textViewHeader);
        footerText = findViewById(R.id.textViewFooter);
        tableLayout = findViewById(R.id.tableLayout);
        mainLinearLayout = findViewById(R.id.linearLayoutMain);
        footerLayout = findViewById(R.id.linearLayoutFooter);
        progressBarLayout = findViewById(R.id.linearLayoutProgressBar);

        resetSettings();

        configure(false);
    }

    /**
     * Stores the layouts and header names as the current table and inserts an empty layout at
     * index 0 for the column-header row; the list passed in is modified, so the caller also sees
     * the extra entry.
     */
    private void setRowLayouts(List<LinearLayout> linearlayouts, TableColumns rownames) {
        rowLayouts = linearlayouts;
        columnNames = rownames;

        LinearLayout llcolheader = new LinearLayout(context);
        rowLayouts.add(0, llcolheader);
    }

    /**
     * Zeroes every flag before the icons are updated, so after a long-press at most one column
     * shows a sort arrow.
     */
    private void clearSortFlags() {
        for (int i = 0; i < sortFlags.size(); i++) {
            sortFlags.set(i, 0);
        }

        updateSortIcons();
    }

    /**
     * Lists the entries of the sortItems array resource in a dialog and passes the chosen position
     * to sortHandler; it does nothing unless clickableHeader is set.
     */
    private void showSortDialog() {

        if (!clickableHeader)
            return;

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setItems(sortItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                sortHandler.onIndexChanged(which);

            }
        });

        AlertDialog alert = adb.create();

        alert.show();
    }

    /**
     * Used by setTable when there is no data; any table already shown is left in place.
     */
    private void showAllFilteredOutHeader() {
        setHeader(R.string.AllObjectsFilteredOut);

    }

    /**
     * Erstellt die Zeilenlayouts basierend auf den angegebenen Daten.
     *
     * @param data {@link TableColumns} Die Daten für die Zeilen.
     * @return Eine Liste von <code>LinearLayout</code>-Objekten, die die Zeilen darstellen.
     */
    private List<LinearLayout> buildRowLayouts(TableColumns data, List<Integer> drawable, List<Integer> drawable2) {
        List<LinearLayout> linearlayouts = new ArrayList<>();
        LinearLayout first;
        int i = 0;
        // Keeps the row-header data for indexOfRenderer lookups and for the rowHeaderTopLeft
        // comparison in populateTable.
        rows = data;

        for (TooltipString e : data) {

            LinearLayout llayout = new LinearLayout(context);

            first = llayout;

            llayout.setLayoutParams(new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            llayout.setOrientation(LinearLayout.HORIZONTAL);
            llayout.setGravity(Gravity.CENTER_VERTICAL);
            // Vertical padding comes from cellPadding. When icons are off, the branch below sets
            // it to 10, which affects rows built after this one and the cells created in
            // populateTable.
            llayout.setPadding(2, cellPadding, 2, cellPadding);
            // LayoutParams
            android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) llayout.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            llayout.setLayoutParams(params);

            if (showIcons) {

                // An entry of -1 means no icon for that row; each non-null list is read at the
                // data index, so it needs at least as many entries as there are data rows.
                if (drawable != null) {
                    // Get icon id by row
                    if (drawable.get(i) != -1) {
                        ImageView icon = new ImageView(context);
                        // Icon size is maxRowHeight in both directions
                        icon.setLayoutParams(new LinearLayout.LayoutParams(maxRowHeight, maxRowHeight));
                        icon.setImageResource(drawable.get(i));
                        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        icon.setPadding(0, 0, 2, 0);
                        // LayoutParams
                        android.widget.LinearLayout.LayoutParams iconparams = (android.widget.LinearLayout.LayoutParams) icon.getLayoutParams();
                        iconparams.gravity = Gravity.CENTER_VERTICAL;
                        icon.setLayoutParams(iconparams);

                        // Add to layout
                        llayout.addView(icon);
                    }

                    if (drawable2 != null && drawable2.get(i) != -1) {
                        ImageView icon2 = new ImageView(context);
                        // Icon size is maxRowHeight in both directions
                        icon2.setLayoutParams(new LinearLayout.LayoutParams(maxRowHeight, maxRowHeight));
                        // When both lists name the same image, the second view is still added with
                        // its size and padding but shows no image.
                        if (!drawable.get(i).equals(drawable2.get(i))) {
                            icon2.setImageResource(drawable2.get(i));
                        }
                        icon2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        icon2.setPadding(2, 0, 2, 0);
                        // LayoutParams
                        android.widget.LinearLayout.LayoutParams iconparams = (android.widget.LinearLayout.LayoutParams) icon2.getLayoutParams();
                        iconparams.gravity = Gravity.CENTER_VERTICAL;
                        icon2.setLayoutParams(iconparams);

                        // Add to layout
                        llayout.addView(icon2);
                    }
                }
            } else
                setVerticalFieldPadding(10);

            // Set text in row-header column if not singleHeaderRow
            if (!singleHeaderRow) {
                // The row-header text is the data entry itself, styled by createCell; with
                // singleHeaderRow the row carries only icons.
                TextView text = createCell(e);

                llayout.addView(text);
            }
            linearlayouts.add(first);
            i++;
        }
        return linearlayouts;
    }

    /**
     * Legt die Klick-Ereignisse für die Tabellenüberschriften fest.
     */
    private void setupHeaderClicks() {
        // Runs only when the first column header has text; with an empty first header
        // populateTable builds no header row, so there are no header cells to wire up.
        if (!noColumns && columnNames != null && columnNames.size() > 0 && columnNames.getEntry(0).length() > 0)
            for (int i = 0; i < columnNames.size(); i++) {
                // TextView
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        headerWeight);
                rowParams.setMargins(1, 0, 1, 0);
                cellViews[0][i].setLayoutParams(rowParams);
                cellViews[0][i].setText(columnNames.getEntry(i));
                // The column index is kept in the tag, and the long-press handler reads it back to
                // find the column's sort flag.
                cellViews[0][i].setTag(i);
                cellViews[0][i].setTextAppearance(context, columnHeaderStyle);
                cellViews[0][i].setGravity(Gravity.CENTER_HORIZONTAL);
                cellViews[0][i].setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            // Without a sort listener the long-press is still consumed, but
                            // nothing changes.
                            if (sortListener != null) {
                                int column = (Integer) v.getTag(); // tag = item index
                                int oldflag = sortFlags.get(column);
                                clearSortFlags();
                                // Cycles the state after all columns are cleared: unsorted goes to
                                // ascending, ascending to descending, and descending back to
                                // ascending, so a long-press never returns a column to unsorted.
                                // Example: column 2 at 1 becomes 2, while every other column drops
                                // to 0.
                                switch (oldflag) {
                                    case 0:
                                        sortFlags.set(column, 1);
                                        break;
                                    case 1:
                                        sortFlags.set(column, 2);
                                        break;
                                    case 2:
                                        sortFlags.set(column, 1);
                                        break;
                                }
                                sortListener.onSortColumn(column);
                                updateSortIcons();
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });

                // Each call appends one zero per column, and setupHeaderClicks runs once per built
                // row, so the list can hold more entries than there are columns; lookups by column
                // index use the first ones.
                sortFlags.add(0);// add one column for sorting
            }
    }

    /**
     * Builds the row-header label: rowHeaderStyle text appearance, bold when boldHeaders is set,
     * vertically centred with a small left padding.
     */
    private TextView createCell(TooltipString text) {
        NiceTextView cittext = new NiceTextView(context, null);
        cittext.setText(text);
        cittext.setTextAppearance(context, rowHeaderStyle);
        if (boldHeaders) cittext.setTypeface(null, Typeface.BOLD);
        cittext.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        cittext.setGravity(Gravity.CENTER_VERTICAL);
        cittext.setPadding(2, 0, 0, 0);
        return cittext;
    }

    /**
     * Setzt die Einstellungen auf die Standardwerte.
     */
    private void resetSettings() {
        // Restores layout flags, padding, gravity and both header styles; showIcons, autoColor,
        // headerTextVisible, scrollPadding, sortFlags, sortHandler, scrollListener and
        // gestureDetector keep their values.
        singleHeaderRow = false;
        verticalScroll = true;
        rowHeaderTopLeft = false;
        clickableHeader = false;
        stretchAllColumns = true;
        boldHeaders = false;
        noColumns = false;
        maxRowHeight = -2; // WRAP_CONTENT
        cellPadding = ViewUtils.dpToPx(4);
        cellPadding = 3;
        headerWeight = 0F;
        cellGravity = Gravity.CENTER;
        rowHeaderStyle = R.style.TextViewTableRowHeader;
        columnHeaderStyle = R.style.TextViewTableColumnHeader;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Benachrichtigt die Scroll-Listener über das Scrollen der Tabelle.
     */
    private void notifyScroll() {
        // Reports the visible vertical range in pixels: top is the scroll offset, bottom adds the
        // view height, and the threshold is the height of the first data row. Example: scrolled
        // 300 px in an 800 px tall view with 48 px rows gives 300, 1100, 48.
        if (scrollListener == null) return;
        // Requires a built table with at least one data row, because rowViews[1] is the first data
        // row.
        if (rowViews == null || rowViews[1] == null) return;
        scrollListener.onScroll(getScrollY(), getScrollY() + this.getHeight(), rowViews[1].getHeight());
    }

    /**
     * Setzt die Sichtbarkeit des Kopftextes.
     *
     * @param headerTextVisible <code>boolean</code> - Wenn <code>true</code>, ist der Kopftext sichtbar, andernfalls nicht.
     */
    private void setHeaderTextVisible(boolean headerTextVisible) {
        // Only setHeader(SpannableString) reads this flag; changing it does not affect a header
        // that is already shown.
        this.headerTextVisible = headerTextVisible;
    }

    // Aktualisiert die Symbole der Sortierpfeile für alle Spaltenüberschriften.
    private void updateSortIcons() {
        // Chooses each header cell's background from its flag, where 0 or any unknown value gives
        // the neutral icon; it needs one flag per column, which populateTable creates.
        if (columnNames != null && columnNames.size() > 0 && columnNames.getEntry(0).length() > 0)
            for (int i = 0; i < columnNames.size(); i++) {
                int drawable = R.drawable.button_sort_off;
                switch (sortFlags.get(i)) {
                    case 0:
                        break;
                    case 1:
                        drawable = R.drawable.button_sort_asc;
                        break;
                    case 2:
                        drawable = R.drawable.button_sort_desc;
                        break;
                }
                cellViews[0][i].setBackgroundResource(drawable);
            }
    }

    /**
     * Richtet die Zeilen in der Tabelle ein.
     *
     * @param linearlayouts <code>List&lt;LinearLayout&gt;</code> - Liste von <code>LinearLayouts</code>, die die Zeilen darstellen.
     * @param rowcolheaders {@link TableColumns} Spaltenüberschriften, die in der Tabelle angezeigt werden sollen.
     */
    private void setupRows(List<LinearLayout> linearlayouts, TableColumns rowcolheaders, int rowstyle, int colstyle) {

        rowHeaderStyle = rowstyle;

        // Tags each row with its own index; populateTable then prepends 0 for the header row, so
        // the first data row gets tag 0 and TableRow k gets tag k-1.
        rowTags = new ArrayList<>();

        for (int i = 0; i < linearlayouts.size(); i++)
            rowTags.add(i);

        populateTable(rowLayouts, rowcolheaders, rowTags, rowstyle, colstyle);
    }

    private void populateTable(List<LinearLayout> linearlayouts, TableColumns rowcolheaders, List<Object> rowTags, int rowstyle, int colstyle) {

        // Hides the progress indicator that showProgress turned on.
        progressBarLayout.setVisibility(GONE);

        rowHeaderStyle = rowstyle;

        // The parameter shadows the field: setupRows passes the field itself, while
        // setTableWithTags passes the caller's list, which then receives the leading header tag
        // and supplies the row tags. A null list gets one 0 tag per layout.
        if (rowTags == null) {
            rowTags = new ArrayList<>();
            for (LinearLayout l : linearlayouts)
                rowTags.add(0);
        }

        // Runs before setRowLayouts so that tag i and layout i both refer to TableRow i once each
        // list has gained its header entry.
        rowTags.add(0, 0);//Add linearLayout index 0 = columnNames
        setRowLayouts(linearlayouts, rowcolheaders);
        // Sized after the header layout has been added. Example: with three data entries the
        // layout list has four items and this array five slots, of which the loop fills indexes
        // first through three.
        rowViews = new TableRow[linearlayouts.size() + 1];
        if (singleHeaderRow) {
            cellViews = new NiceTextView[1][rowcolheaders.size()];
        } else {
            cellViews = new NiceTextView[linearlayouts.size() + 1][rowcolheaders.size()];
        }
        // Scrollview-Abstand setzen
        View scrollView = findViewById(R.id.scrollView);
        // scrollPadding is set by setScrollPaddingDp and applies to all four sides.
        scrollView.setPadding(scrollPadding, scrollPadding, scrollPadding, scrollPadding);

        // Erste Datenzeile bestimmen (wenn es eine leere Spaltenüberschrift gibt, beginnen wir in der nächsten Zeile)
        int first;
        // An empty first column header means no header row: the loop starts at the first data row,
        // and rowViews[0] and cellViews[0] stay empty.
        if (rowcolheaders.getEntry(0).length() == 0) first = 1;
        else first = 0;

        firstDataRow = first;
        rowCount = linearlayouts.size();
        // Tabelle aufbauen
        for (int i = first; i < linearlayouts.size(); i++) {
            // Row i shows data entry i-1, because index 0 is the header layout.
            rowViews[i] = new TableRow(context);
            rowViews[i].setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (rowHeaderTopLeft) {
                // With rowHeaderTopLeft, a day title is inserted above the first built row and
                // above every row whose header text differs from the previous data row's, so
                // consecutive rows with the same text share one title. The title reads its date
                // from the row tag, so tags must be DatePosition objects in this mode.
                if (rows.getEntry(i - 1) != null) {
                    if (i == first || (i > first && !rows.getEntry(i - 2).toString().equals(rows.getEntry(i - 1).toString()))) {
                        CalendarDayTitleItem textview = new CalendarDayTitleItem(context, null);
                        textview.setDatePosition((DatePosition) rowTags.get(i));
                        tableLayout.addView(textview);
                    }
                }
            }

            tableLayout.addView(rowViews[i]);
            linearlayouts.get(i).setLayoutParams(new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearlayouts.get(i).getLayoutParams();

            rowViews[i].addView(linearlayouts.get(i), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowViews[i].setPadding(ViewUtils.dpToPx(10), 0, 0, 0);
            // The tag identifies the row to later code and is replaced by setRowTags. Because i
            // counts the header row as 0, autoColor shades odd i, which are the first, third,
            // fifth and later data entries.
            rowViews[i].setTag(rowTags.get(i));

            // Alternate color
            if (autoColor)
                if (i % 2 == 1) rowViews[i].setBackgroundResource(R.drawable.box_tablerow1);

            // Tabelle auszeichnen
            if (noColumns) {
                // Without columns only the second table column stretches: column 0 is the
                // row-header layout and column 1 the first cell.
                tableLayout.setStretchAllColumns(false);
                tableLayout.setColumnStretchable(1, true);
            } else
                tableLayout.setStretchAllColumns(stretchAllColumns);

            // Each TableRow holds the row-header layout followed by one cell per column header, so
            // a row has one more child than there are columns. The header row uses
            // columnHeaderStyle and data rows use colstyle; data cells start empty until a
            // CellRenderer method fills them.
            if (!noColumns)
                if (i == 0) {
                    for (int j = 0; j < rowcolheaders.size(); j++) {
                        cellViews[i][j] = new NiceTextView(context, null);
                        cellViews[i][j].setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                headerWeight));
                        cellViews[i][j].setTextAppearance(columnHeaderStyle);
                        cellViews[i][j].setGravity(cellGravity);
                        cellViews[i][j].setPadding(0, cellPadding, 2, cellPadding);

                        rowViews[i].addView(cellViews[i][j]);
                    }
                } else {
                    for (int j = 0; j < rowcolheaders.size(); j++) {
                        cellViews[i][j] = new NiceTextView(context, null);
                        cellViews[i][j].setLayoutParams(new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                headerWeight));
                        cellViews[i][j].setTextAppearance(colstyle);
                        cellViews[i][j].setGravity(cellGravity);
                        cellViews[i][j].setPadding(0, cellPadding, 2, cellPadding);

                        rowViews[i].addView(cellViews[i][j]);
                    }
                }
            // Called for every built row; each call sets the header texts and long-press handlers
            // on row 0 again and appends sort flags.
            setupHeaderClicks();
        }

        // Klicken auf Header-> Sortieren
        if (clickableHeader)
            rowViews[0].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A tap anywhere on the header row opens the sort dialog.
                    showSortDialog();

                }
            });

        // Vertical scroll
        if (verticalScroll) this.setEnabled(true);
        else {
            this.setEnabled(false);
        }

        // The listener returns false, so it never consumes a touch and the TableLayout handles
        // events as usual.
        tableLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Converts the object's equatorial coordinates at the given date to horizontal ones and
     * colours the row by whether the altitude lies below the object's getTimeOffset value. index
     * is used directly on rowViews, where data entry k sits at k+1.
     */
    public void setRowGradient(CelestialObject object, DatePosition datePosition, int index) {
        Vector3 eq = object.getCoordinates(datePosition);
        Vector3 hz = new Vector3();
        AstroMath.toHorizontal(datePosition, eq, hz, ObjectCoordinatesManager.ephemerisSourceB);

        if (hz.getAltitude() < object.getTimeOffset())
            rowViews[index].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_below_horizon));
        else
            rowViews[index].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_above_horizon));

    }

    /**
     * Empties the table and resets settings before the progress indicator is shown; the next build
     * hides it again.
     */
    public void showProgress() {
        clearTable();
        progressBarLayout.setVisibility(VISIBLE);
    }

    /**
     * Löscht die Tabelle, indem alle Zeilen und Spalten entfernt werden.
     */
    public void clearTable() {
        // Settings are reset first, so every call restores the defaults, even on a table that was
        // never built.
        resetSettings();

        // Before any build or setColumnNames call, columnNames is null and the views are left as
        // they are.
        if (columnNames == null) return;

        rowTags.clear();
        rowLayouts.clear();
        // columnNames is the same object that was passed as the column headers, so this also
        // empties the caller's TableColumns.
        columnNames.clear();

        // The sort listener is dropped, but sortFlags, rowViews and cellViews keep their old
        // contents until the next build.
        sortListener = null;
        headerText.setVisibility(GONE);
        findViewById(R.id.cardViewHeader).setVisibility(GONE);
        footerText.setVisibility(GONE);
        headerText.setText("");
        footerText.setText("");
        tableLayout.removeAllViews();
        footerLayout.removeAllViews();
    }

    /**
     * Benutzt für den Zugriff auf die Spaltennamen einer Tabelle
     *
     * @return {@link TableColumns}
     */
    public TableColumns getColumnNames() {
        return columnNames;
    }

    public LinearLayout getMainLinearLayout() {
        return mainLinearLayout;
    }

    /**
     * Counts column headers, not TableRow children, which also include the row-header layout.
     */
    public int getNumCols() {
        return columnNames.size();
    }

    /**
     * Includes the header layout at index 0, so the result is one more than the number of data
     * entries.
     */
    public int getNumRows() {
        return rowLayouts.size();
    }

    /**
     * Returns a copy; changing it alters neither the icons nor the flags.
     */
    public List<Integer> getSortFlags() {
        return new ArrayList<>(sortFlags);
    }

    /**
     * Zugriff auf die TableLayout
     *
     * @return {@link TableLayout}
     */
    public TableLayout getTableLayout() {
        return tableLayout;
    }

    /**
     * Zugriff auf die Tabellenzeilen.
     *
     * @return Ein Array von TableRow-Objekten, die die Zeilen repräsentieren.
     */
    public TableRow[] getTrObject() {
        // Returns the live array, whose index 0 is the header row.
        return rowViews;
    }

    /**
     * Setzt das Gewicht der Spaltenüberschriften auf 1.
     */
    public void setFullHeaderWeight() {
        headerWeight = 1F;
    }

    /**
     * Parses the name as HTML, stores it and updates the header cell; indexes outside the column
     * range are ignored.
     */
    public void setColumnName(int column, String columnName) {

        if (column >= 0 && column < columnNames.size()) {
            columnNames.set(column, new TooltipString(android.text.Html.fromHtml(columnName)));
            cellViews[0][column].setText(columnNames.getEntry(column));
        }

    }

    public void updateCellValue(CellRenderer renderer, double value) {

        // Example: the renderer at position 2 of the row data writes into cellViews[3][0], the
        // first value cell of that row; renderers only ever write to column 0.
        renderer.applyValue(context, cellViews[rows.indexOfRenderer(renderer) + 1][0], value);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each redraw, including those caused by scrolling, reports the visible range to the
        // scroll listener.
        super.onDraw(canvas);
        notifyScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When a gesture detector is set and reports the event as handled, the event is consumed
        // here; otherwise normal ScrollView handling applies.
        return (gestureDetector != null ? !gestureDetector.onTouchEvent(ev) : true) ? super.onInterceptTouchEvent(ev) : true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same rule as onInterceptTouchEvent, applied to touches that reach this view.
        return (gestureDetector != null ? !gestureDetector.onTouchEvent(event) : true) ? super.onTouchEvent(event) : true;
    }

    public void updateCellValueFlagged(CellRenderer renderer, double value, boolean angular) {
        // Uses the same row lookup as updateCellValue; angular is passed through to the renderer.
        renderer.applyValueFlagged(context, cellViews[rows.indexOfRenderer(renderer) + 1][0], value, angular);
    }

    public void setCellContent(CellRenderer renderer, Object value) {
        // A null value hides the whole row instead of clearing the cell.
        if (value == null) // Hide the entire row
            rowViews[rows.indexOfRenderer(renderer) + 1].setVisibility(View.GONE);
        else
            renderer.setValue(cellViews[rows.indexOfRenderer(renderer) + 1][0], value);
    }

    public void setCellClickListener(CellRenderer renderer, Object o, OnClickListener listener) {

        renderer.setValueWithClickListener(cellViews[rows.indexOfRenderer(renderer) + 1][0], o, listener);

    }

    public void setCellClickListenerTagged(CellRenderer renderer, Object o, OnClickListener listener, Object tag) {

        // The tag is set before the renderer binds the value and listener, so the listener can
        // read it from the clicked view.
        cellViews[rows.indexOfRenderer(renderer) + 1][0].setTag(tag);
        renderer.setValueWithClickListener(cellViews[rows.indexOfRenderer(renderer) + 1][0], o, listener);

    }

    // Getter/Setter
    public void setAutoColor(boolean autoColor) {
        // Read during the next build; rows already shown keep their backgrounds.
        this.autoColor = autoColor;
    }

    public void setBoldHeaders(boolean boldHeaders) {
        this.boldHeaders = boldHeaders;
    }

    public void setCellGravity(int gravity) {
        cellGravity = gravity;
    }

    /**
     * Replaces only the reference; header cells do not change, and the next build replaces it
     * again.
     */
    public void setColumnNames(TableColumns columnNames) {
        this.columnNames = columnNames;

    }

    public void setFooter(int resourceId) {
        // Resource ids of 0 or below hide the footer.
        if (resourceId > 0) {
            footerText.setText(resourceId);
            footerText.setVisibility(VISIBLE);
        } else
            footerText.setVisibility(GONE);
    }

    public void setFooter(SpannableString fullDateName) {
        // A null or empty text leaves the footer as it was, whether visible or not.
        if (fullDateName == null) return;
        if (fullDateName.length() > 0) {
            footerText.setText(fullDateName);
            footerText.setVisibility(VISIBLE);
        }
    }

    public void setFooterLayout(View v) {
        // Each call adds another view to the footer layout; clearTable removes them all.
        footerLayout.addView(v);
    }

    public void setGestureScanner(GestureDetector gestureDetector) {
        // Events this detector handles are consumed before scrolling; see onTouchEvent.
        this.gestureDetector = gestureDetector;
    }

    public void setHeader(int resourceId) {
        // Ids of 0 or below are ignored and leave the header as it is.
        if (resourceId > 0)
            setHeader(new SpannableString(context.getString(resourceId)));
    }

    public void setHeader(SpannableString fullDateName) {
        if (fullDateName == null) return;
        // The text is stored even when headerTextVisible is false; an empty text or a hidden
        // setting collapses both the header and its card.
        if (fullDateName.length() > 0) {
            headerText.setText(fullDateName);
            if (headerTextVisible) {
                headerText.setVisibility(VISIBLE);
                findViewById(R.id.cardViewHeader).setVisibility(VISIBLE);
                return;
            }
        }
        headerText.setVisibility(GONE);
        findViewById(R.id.cardViewHeader).setVisibility(GONE);
    }

    public void setHeader(String string) {
        setHeader(new SpannableString(string));
    }

    public void setHorizontalFieldPadding(int pixels) {
    }

    public void setMaxRowHeightPixels(int maxRowHeight) {
        // Used as icon width and height in buildRowLayouts; -2 means WRAP_CONTENT and -1 means
        // MATCH_PARENT.
        this.maxRowHeight = maxRowHeight;
    }

    public void setNoColums(boolean noColumns) {
        this.noColumns = noColumns;
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnSortColumnListener(SortColumnListener listener) {
        // On a built table the icons are refreshed from sortFlags at once; before a build
        // columnNames is null and nothing is drawn.
        sortListener = listener;
        updateSortIcons();
    }

    public void setRowHeaderTopLeft(boolean rowHeaderTopLeft) {
        this.rowHeaderTopLeft = rowHeaderTopLeft;
    }

    public void setRowTags(List<Object> tags) {
        // Replaces the tags, prepends the header placeholder, then retags rows from firstDataRow
        // up to rowCount, so the list needs at least one entry per data row.
        rowTags.clear();
        rowTags.addAll(tags);
        rowTags.add(0, 0);
        for (int i = firstDataRow; i < rowCount; i++)
            rowViews[i].setTag(rowTags.get(i));

    }

    public void setShowIcons(boolean showIcons) {
        // Read while rows are built; false also sets cellPadding to 10 during that build.
        this.showIcons = showIcons;
    }

    public void setSortFlags(List<Integer> sortFlags) {
        // Stores a copy; the icons change on the next long-press or setOnSortColumnListener call.
        this.sortFlags = new ArrayList<>(sortFlags);
    }

    public void setStretchAllColumns(boolean stretchAllColumns) {
        this.stretchAllColumns = stretchAllColumns;
    }

    public void setTextStyleColumnHeader(int textstyleId) {
        columnHeaderStyle = textstyleId;
    }

    public void setVerticalFieldPadding(int pixels) {
        // Vertical padding in pixels for the row-header layouts and cells of the next build.
        cellPadding = pixels;
    }

    public void setVerticalScroll(boolean verticalScroll) {
        this.verticalScroll = verticalScroll;
    }

    /**
     * Konfiguriert die Tabelle.
     *
     * @return diese TableView
     */
    public TableView configure(boolean filter) {

        return this;
    }

    /**
     * Richtet die Tabelle in der TableView ein.
     *
     * @param cells      {@link TableColumns} Daten für die Zeilen der Tabelle.
     * @param columnHdrs {@link TableColumns} Spaltenüberschriften.
     */
    public void setTable(TableColumns cells, TableColumns columnHdrs, int rowstyle, int colstyle,
                         List<Integer> drawable, List<Integer> drawable2) {

        // With no data, the all-filtered-out header is shown and whatever table was shown before
        // stays in place.
        if (cells.size() == 0) {
            showAllFilteredOutHeader();
            return;
        }


        rowHeaderStyle = rowstyle;

        // buildRowLayouts returns a new list, which setupRows then hands on to populateTable.
        rowLayouts = buildRowLayouts(cells, drawable, drawable2);

        setupRows(rowLayouts, columnHdrs, rowstyle, colstyle);
    }

    /**
     * Richtet die Tabelle in der TableView ein, wobei für jede Zeile ein Tag-Objekt übergeben wird.
     *
     * @param cells      {@link TableColumns} Daten für die Zeilen der Tabelle.
     * @param columnHdrs {@link TableColumns} Die Spaltenüberschriften.
     */
    public void setTableWithTags(TableColumns cells, TableColumns columnHdrs, List<Object> rowTags, int rowstyle, int colstyle, List<Integer> drawable, List<Integer> drawable2) {

        rowHeaderStyle = rowstyle;

        // Unlike setTable there is no empty-data check, and the given tags list gains a leading 0
        // for the header row.
        rowLayouts = buildRowLayouts(cells, drawable, drawable2);

        populateTable(rowLayouts, columnHdrs, rowTags, rowstyle, colstyle);
    }

    /**
     * Setzt das Seitenauffüllen für die ScrollView in dp (device-independent pixels).
     *
     * @param dp Das Seitenauffüllen in dp.
     * @return Die aktualisierte TableView mit angepasstem Seitenauffüllen.
     */
    public TableView setScrollPaddingDp(int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Truncated to whole pixels: 8 dp at density 2.625 gives 21 px. The value is applied on
        // the next build.
        scrollPadding = (int) (dp * scale);
        return this;
    }

    /**
     * Baut die Tabelle auf (Zeilen, Spaltenüberschriften, Zeilen-Tags, Stile, Symbole), wie setTableWithTags.
     */
    public void buildTable(TableColumns cells, TableColumns columnHdrs, List<Object> rowTags, int rowstyle, int colstyle, List<Integer> drawable, List<Integer> drawable2) {
        setTableWithTags(cells, columnHdrs, rowTags, rowstyle, colstyle, drawable, drawable2);
    }
}
