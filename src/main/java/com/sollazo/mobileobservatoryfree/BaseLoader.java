package com.sollazo.mobileobservatoryfree;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.tools.ObjectFilterApplier;

import java.util.ArrayList;
import java.util.List;

// A loaded list of celestial objects that the tables page through and filter
public class BaseLoader {
    protected final Context context;
    private final ObjectList objects;

    protected BaseLoader(Context context) {
        this(context, new ObjectList());
    }

    public BaseLoader(Context context, ObjectList objects) {
        this.context = context;
        this.objects = objects;
    }

    public List<CelestialObject> getObjects() {
        return objects.getItems();
    }

    public int size() {
        return objects.getItems().size();
    }

    // The objects fromIndex (inclusive) to toIndex (exclusive)
    public BaseLoader subList(int fromIndex, int toIndex) {
        ObjectList part = new ObjectList();
        List<CelestialObject> items = objects.getItems();
        // Bounds are clamped to the list, so an out-of-range or reversed range gives a shorter or
        // empty list instead of throwing: size 10, subList(8, 15) gives items 8 and 9.
        for (int i = Math.max(0, fromIndex); i < Math.min(toIndex, items.size()); i++)
            part.add(items.get(i));
        return new BaseLoader(context, part);
    }

    public BaseLoader getRange(int fromIndex, int toIndex) {
        return subList(fromIndex, toIndex);
    }

    public BaseLoader copy() {
        return subList(0, size());
    }

    public ObjectFilterApplier getFilterApplier() {
        return new ObjectFilterApplier(context, this);
    }

    // The names of the objects: the row titles of a table
    public TableColumns getColumns() {
        TableColumns names = new TableColumns(context);
        // Same item order as getRows, so the name and the icon at index i belong to one object.
        for (CelestialObject object : objects.getItems())
            names.add(object.getName(context));
        return names;
    }

    // The icons of the objects, row by row
    public List<Integer> getRows() {
        List<Integer> icons = new ArrayList<>();
        for (CelestialObject object : objects.getItems())
            icons.add(object.getIconResource(context));
        return icons;
    }

    // The table's title: only an empty list has one, saying that the filter left nothing
    public String getHeader() {
        // An empty string, not null, when there are objects.
        return size() == 0 ? context.getString(R.string.AllObjectsFilteredOut) : "";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof BaseLoader))
            return false;
        // Equal when the item lists match element by element, in order. The context is not
        // compared, and hashCode uses the same list.
        return objects.getItems().equals(((BaseLoader) other).objects.getItems());
    }

    @Override
    public int hashCode() {
        return objects.getItems().hashCode();
    }
}
