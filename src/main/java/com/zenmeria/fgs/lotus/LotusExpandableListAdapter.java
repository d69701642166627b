/*
 * Feeds an ExpandableListView with scenic spots as groups and their lotus series as children, and
 * draws both from the same row layout through a shared view holder. groupList and childList are
 * parallel: the children of group i are childList.get(i). setDataList swaps both lists and asks
 * the list to redraw. A null list counts as empty when counting.
 */
package com.zenmeria.fgs.lotus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.zenmeria.fgs.R;

import java.util.List;

/**
 * Scenic spots with lotus series (groups) and their series (children), both shown with the
 * lotus_location_item row. A group shows how many series it has once they are loaded.
 */
public class LotusExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Kept as the caller's list, not copied.
     */
    private List<LotusLocationGroupBean> groupList;
    /**
     * Index i holds the children of group i; if it is shorter than groupList, the extra groups get
     * no children.
     */
    private List<List<LotusLocationListBean>> childList;

    public LotusExpandableListAdapter(Context context, List<LotusLocationGroupBean> groupList, List<List<LotusLocationListBean>> childList) {
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
    }

    /**
     * Replaces both lists together so they stay matched by index, then notifies the list view so
     * it rebuilds its rows.
     */
    public void setDataList(List<LotusLocationGroupBean> groupList, List<List<LotusLocationListBean>> childList) {
        this.groupList = groupList;
        this.childList = childList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing child list or a group past its end counts as zero children, e.g. 3 groups with
        // 2 child lists give group 2 a count of 0.
        if (childList == null || groupPosition >= childList.size()) {
            return 0;
        }
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Expects a non-null groupList and a position below getGroupCount.
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, so they change when the data changes; hasStableIds returns false
        // to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, e.g. the first child of every group gets 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LotusLocationHolder holder = getHolder(convertView, parent);
        holder.name.setText(groupList.get(groupPosition).getScenicName());
        int count = getChildrenCount(groupPosition);
        // Zero children shows an empty label rather than 0, so a group reads blank until its
        // series are loaded.
        holder.number.setText(count > 0 ? String.valueOf(count) : "");
        return holder.itemView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LotusLocationHolder holder = getHolder(convertView, parent);
        // The four leading spaces indent the series name under its scenic spot, since children
        // reuse the group row layout.
        holder.name.setText("    " + childList.get(groupPosition).get(childPosition).getSeriesName());
        // Cleared because a recycled row may still show a group's count.
        holder.number.setText("");
        return holder.itemView;
    }

    /**
     * A non-null convertView is expected to come from here, so its tag is the holder set below; a
     * new row is inflated without attaching it to parent, which the list does itself.
     */
    private LotusLocationHolder getHolder(View convertView, ViewGroup parent) {
        if (convertView != null) {
            return (LotusLocationHolder) convertView.getTag();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.lotus_location_item, parent, false);
        LotusLocationHolder holder = new LotusLocationHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every series row can be clicked.
        return true;
    }
}
