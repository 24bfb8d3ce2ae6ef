/*
 * Adapts a list of complaint types, plus a map from each type to its sub types, for an
 * ExpandableListView. Group rows show the type name in bold and child rows show the sub type name.
 * Children are found by using the group's type object as the map key, so the map's keys must be
 * equal to the list's entries. Row views come from the platform's built-in one-line layouts and
 * are reused when the list hands back a recycled view.
 */
package com.lanbebex.carzonrent.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanbebex.carzonrent.model.drmissues.AllCompaintTypes;
import com.lanbebex.carzonrent.model.drmissues.AllComplaintSubType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Complaint types as groups and their sub types as children, for the DRM issue list.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<AllCompaintTypes> mExpandableListTitle;
    /**
     * Lookups go through the type's equals and hashCode, so keys must match entries of
     * mExpandableListTitle by those methods.
     */
    private final HashMap<AllCompaintTypes, ArrayList<AllComplaintSubType>> mExpandableListDetail;

    public CustomExpandableListAdapter(Context context, List<AllCompaintTypes> expandableListTitle,
                                       HashMap<AllCompaintTypes, ArrayList<AllComplaintSubType>> expandableListDetail) {
        this.mContext = context;
        this.mExpandableListTitle = expandableListTitle;
        this.mExpandableListDetail = expandableListDetail;
    }

    @Override
    public int getGroupCount() {
        // A null title list counts as no groups.
        return mExpandableListTitle != null ? mExpandableListTitle.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<AllComplaintSubType> children = children(groupPosition);
        // A type missing from the map, or mapped to null, shows as a group with no children.
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mExpandableListTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; for example, the first child of every group gets 0.
        // hasStableIds returns false to match this.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given. A reused view already holds
        // text1, so only its text and style are set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView title = convertView.findViewById(android.R.id.text1);
        // Bold is applied on every bind, to recycled and new rows alike.
        title.setTypeface(null, Typeface.BOLD);
        title.setText(mExpandableListTitle.get(groupPosition).getComplaintType());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView subType = convertView.findViewById(android.R.id.text1);
        subType.setText(children(groupPosition).get(childPosition).getComplaintSubType());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the list's child click listener to fire.
        return true;
    }

    /**
     * Returns null when the group's type has no entry in the map.
     */
    private List<AllComplaintSubType> children(int groupPosition) {
        return mExpandableListDetail.get(mExpandableListTitle.get(groupPosition));
    }
}
