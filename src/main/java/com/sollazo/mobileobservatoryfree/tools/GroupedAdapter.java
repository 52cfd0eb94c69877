/*
 * Backs an expandable list whose groups are celestial object types and whose children are the
 * objects of each type. addGroup records a type the first time it is seen, in order of arrival,
 * and maps it to its child list. The list-view callbacks then resolve a group position through
 * that ordered list and a child position through the mapped list. clear empties both structures
 * together, and each change calls notifyDataSetChanged so the list redraws. getOrderedItems
 * flattens the groups in a fixed type order, not in display order.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GroupedAdapter extends BaseExpandableListAdapter {
    final Context context;

    DatePosition observer;
    /**
     * Holds the very list passed to addGroup, with no copy made here, so later changes to that
     * list show up in the adapter.
     */
    private Map<CelestialObjectFactory.ObjectType, List<CelestialObject>> childrenByGroup = new HashMap<>();
    /**
     * Display order of the group headers; addGroup adds a key here only together with a non-empty
     * entry in childrenByGroup.
     */
    private List<CelestialObjectFactory.ObjectType> groups = new ArrayList<>();

    public GroupedAdapter(Context context) {
        this.context = context;
    }

    public GroupedAdapter(Context context, DatePosition observer) {
        this.context = context;
        this.observer = observer;
    }

    public void addGroup(CelestialObjectFactory.ObjectType groupKey, List<CelestialObject> children) {
        // Empty lists are ignored, so no header appears without children; passing a type that is
        // already known replaces its children but keeps its position.
        if (children.size() > 0) {
            if (!groups.contains(groupKey)) {
                groups.add(groupKey);
            }
            childrenByGroup.put(groupKey, children);
            notifyDataSetChanged();
        }
    }

    public void addAllFrom(GroupedAdapter adapter) {
        // Iterates the other adapter's hash map, so groups new to this adapter arrive in hash-map
        // order, not in the other adapter's display order; types present in both take the other
        // adapter's list.
        for (Map.Entry<CelestialObjectFactory.ObjectType, List<CelestialObject>> e : adapter.childrenByGroup.entrySet()) {
            addGroup(e.getKey(), e.getValue());
        }
    }

    public void clear() {
        groups.clear();
        childrenByGroup.clear();
        notifyDataSetChanged();
    }

    public ArrayList<CelestialObject> getOrderedItems() {
        ArrayList<CelestialObject> arrayList = new ArrayList<>();

        // Example: with Star added before SolarSystem, the result still lists the solar-system
        // objects first and then the stars; types with no entry are skipped.
        if (childrenByGroup.containsKey(CelestialObjectFactory.ObjectType.SolarSystem))
            arrayList.addAll(childrenByGroup.get(CelestialObjectFactory.ObjectType.SolarSystem));
        if (childrenByGroup.containsKey(CelestialObjectFactory.ObjectType.Constellation))
            arrayList.addAll(childrenByGroup.get(CelestialObjectFactory.ObjectType.Constellation));
        if (childrenByGroup.containsKey(CelestialObjectFactory.ObjectType.Star))
            arrayList.addAll(childrenByGroup.get(CelestialObjectFactory.ObjectType.Star));
        if (childrenByGroup.containsKey(CelestialObjectFactory.ObjectType.DeepSky))
            arrayList.addAll(childrenByGroup.get(CelestialObjectFactory.ObjectType.DeepSky));
        if (childrenByGroup.containsKey(CelestialObjectFactory.ObjectType.MinorPlanet))
            arrayList.addAll(childrenByGroup.get(CelestialObjectFactory.ObjectType.MinorPlanet));
        if (childrenByGroup.containsKey(CelestialObjectFactory.ObjectType.Comet))
            arrayList.addAll(childrenByGroup.get(CelestialObjectFactory.ObjectType.Comet));
        if (childrenByGroup.containsKey(CelestialObjectFactory.ObjectType.MeteorShower))
            arrayList.addAll(childrenByGroup.get(CelestialObjectFactory.ObjectType.MeteorShower));

        return arrayList;
    }

    public List<CelestialObjectFactory.ObjectType> getGroups() {
        // Returns the live list, so edits made through it change the adapter's groups without a
        // notifyDataSetChanged call.
        return groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions outside the lists make List.get throw IndexOutOfBoundsException.
        return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the type at this position has no mapped list.
        if (childrenByGroup.get(groups.get(groupPosition)) == null) {
            return 0;
        }
        return childrenByGroup.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child IDs are simply their positions.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
