/*
 * Renders an expandable list of celestial objects grouped by object type: each group row shows the
 * type's name, icon and child count, and each child row shows one object's name, optional comment,
 * magnitude, catalog type and icon. Child rows follow the view holder pattern, so a recycled row
 * keeps its holder in the view tag and only its contents are rewritten; groups with no children
 * are hidden rather than removed.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;

public class CelestialObjectListAdapter extends GroupedAdapter {

  public CelestialObjectListAdapter(Context context) {
    super(context);
  }

  public CelestialObjectListAdapter(Context context, com.sollazo.mobileobservatoryfree.DatePosition observer) {
    super(context, observer);
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                           View convertView, ViewGroup parent) {
    // View holder pattern
    if (convertView == null) {
      // Only a fresh row is inflated and searched for its subviews; the holder stored as the tag
      // lets later binds of a recycled row skip findViewById.
      ChildViewHolder holder = new ChildViewHolder();
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(R.layout.celestial_object_list_view, null);

      holder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
      holder.typeView = (TextView) convertView.findViewById(R.id.textViewType);
      holder.additionalNamesView = (TextView) convertView.findViewById(R.id.textViewAdditionalNames);
      holder.magnitudeView = (NiceTextView) convertView.findViewById(R.id.textViewMagnitude);
      holder.childImageView = (ImageView) convertView.findViewById(R.id.imageView);

      convertView.setTag(holder);
    }

    CelestialObject object = (CelestialObject) getChild(groupPosition, childPosition);
    // The object is prepared for the adapter's observer before any of the values below are read
    // from it.
    object.prepare(observer);

    ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
    holder.nameView.setText(object.getShortName(context));
    String comment = object.getComment();
    // A null or empty comment hides the line with GONE so the row takes no space for it; both
    // branches set visibility because a recycled row may still carry the other state.
    if ((comment != null) && (comment.length() > 0)) {
      // Html.fromHtml followed by toString drops the markup, so only the plain text of the comment
      // is shown.
      holder.additionalNamesView.setText(Html.fromHtml(comment).toString());
      holder.additionalNamesView.setVisibility(View.VISIBLE);
    } else {
      holder.additionalNamesView.setVisibility(View.GONE);
    }
    holder.magnitudeView.setMagnitudeText(object.getMagnitude(), 1);
    holder.typeView.setText(object.getCatalogEntry().getTypeName(context));

    holder.childImageView.setImageResource(object.getIconResource(context));

    return convertView;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                           ViewGroup parent) {
    GroupViewHolder holder = null;

    // View holder pattern
    if (convertView != null) {
      // A recycled view whose tag holds no GroupViewHolder is treated like no view at all, and a
      // new layout is inflated.
      holder = (GroupViewHolder) convertView.getTag();
    }
    if (holder == null) {
      holder = new GroupViewHolder();
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(R.layout.celestial_object_search_group_item_view,
          null);

      holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
      holder.numberView = (TextView) convertView.findViewById(R.id.textViewNumber);
      holder.groupImageView = (ImageView) convertView.findViewById(R.id.imageView);
    }

    CelestialObjectFactory.ObjectType objectType = (CelestialObjectFactory.ObjectType) getGroup(groupPosition);
    int childrenCount = getChildrenCount(groupPosition);

    holder.titleView.setText(objectType.getNameResource());
    holder.numberView.setText(context.getString(R.string.ValueInBrackets, childrenCount));
    holder.groupImageView.setImageResource(objectType.getIconResource());

    // Empty groups are hidden instead of taken out, so group positions stay the same; VISIBLE is
    // set again because the view may be reused from an empty group.
    if (childrenCount == 0) {
      convertView.setVisibility(View.GONE);
    } else {
      convertView.setVisibility(View.VISIBLE);
    }

    return convertView;
  }

  private class ChildViewHolder {
    TextView nameView;
    TextView additionalNamesView;
    TextView typeView;
    NiceTextView magnitudeView;
    ImageView childImageView;
  }

  private class GroupViewHolder {
    TextView titleView;
    TextView numberView;
    ImageView groupImageView;
  }
}
