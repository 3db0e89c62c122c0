/*
 * Feeds an ExpandableListView with one row per menu group, inflated from drawer_group, and under
 * each group one text row per category, inflated from drawer_child. Child counts and child objects
 * are both found through childrenOf, which looks the group's object up in the map at every call,
 * so the group list and the map are shared with whoever built them rather than copied. Row ids are
 * plain positions.
 */
package com.cytaro.funnywhatsappvideos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaro.funnywhatsappvideos.R;
import com.cytaro.funnywhatsappvideos.models.Category;
import com.cytaro.funnywhatsappvideos.models.ExpandedMenuModel;

import java.util.HashMap;
import java.util.List;

/**
 * The drawer menu: groups with their icon and name, and under a group the categories that the
 * child map holds for it. A group with no entry in the map has no children. The child lists are
 * read on demand, so categories that arrive after the adapter is set still show on expanding.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<ExpandedMenuModel> headers;
    /**
     * Keys are the very objects held in headers: ExpandedMenuModel keeps Object's equals and
     * hashCode, so a lookup matches only the same instance, never an equal-looking one.
     */
    private HashMap<ExpandedMenuModel, List<Category>> children;

    public ExpandableListAdapter(Context context, List<ExpandedMenuModel> headers,
                                 HashMap<ExpandedMenuModel, List<Category>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    private List<Category> childrenOf(int groupPosition) {
        return children.get(headers.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Category> cats = childrenOf(groupPosition);
        // A group without a map entry counts as zero children; for example, a group with no key
        // gives 0, and one mapped to a list of three categories gives 3.
        return cats == null ? 0 : cats.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only valid for child positions below getChildrenCount; a group with no map entry has no
        // list to index.
        return childrenOf(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are unique only together with the group
        // position; with ids that follow positions, hasStableIds has to stay false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when the list offers no recycled view; a recycled one has both its
            // name and its icon overwritten below.
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_group, parent, false);
        }
        ExpandedMenuModel header = headers.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.icon_name)).setText(header.getIconName());
        ((ImageView) convertView.findViewById(R.id.icon_img)).setImageResource(header.getIconImg());
        return convertView;
    }

    /**
     * Relies on drawer_child's root view being a TextView, which this fills with the category's
     * name.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_child, parent, false);
        }
        ((TextView) convertView).setText(((Category) getChild(groupPosition, childPosition)).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
