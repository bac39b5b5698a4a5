/*
 * Feeds categories to an ExpandableListView using the platform's simple list layouts. Group rows
 * show the category's name, and child rows show the name of each LayoutModel from the category's
 * sub-category list. Every child lookup goes through children(), so counts and lookups agree on
 * the same list. Ids are plain positions and are declared unstable, and a recycled convertView is
 * reused instead of inflating a new one.
 */
package ecommerce.plobalapps.preview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.LayoutModel;

/** The categories as an expandable list: each category a group, its sub-categories the children. */
public class ExpandableCategoryAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<CategoryModel> categories;

    public ExpandableCategoryAdapter(Context context, ArrayList<CategoryModel> categories) {
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    private List<LayoutModel> children(int groupPosition) {
        // A category with no sub-category list gets a new empty list, so its group reports 0
        // children; anything added to that list is not kept.
        List<LayoutModel> children = categories.get(groupPosition).getSubCategorieLayoutModels();
        return children == null ? new ArrayList<LayoutModel>() : children;
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so they are valid only until the data changes, which
        // hasStableIds reports.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is unique only within its group, e.g. child 1 of group 0 and child 1 of group
        // 2 both get id 1.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view came from the same inflate call, so it has the text1 view to fill.
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(categories.get(groupPosition).getCategory_name());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(children(groupPosition).get(childPosition).getName());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child accepts taps, so the list's child-click listener receives them.
        return true;
    }
}
