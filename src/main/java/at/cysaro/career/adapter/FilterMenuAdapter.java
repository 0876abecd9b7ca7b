/*
 * Feeds a list view with filter menu entries, flattening a map of top-level items into one list
 * where each item is followed directly by its sub-items. setItemMap must be called before the list
 * asks for rows, since the flat list is built there and getCount reads it. getView picks a row
 * layout per item type, reuses a recycled row only when its tag holds an item of the same type,
 * and lets the item wire and bind that row. Clicks on an item's delete icon are routed back
 * through the row's tag to every registered OnDeleteListener.
 */
package at.cysaro.career.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import at.cysaro.career.R;
import at.cysaro.career.view.FilterMenuItemView;
import at.cysaro.career.view.FilterMenuItemView.FilterMenuItemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterMenuAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Callback told which filter entry's delete icon was clicked.
     */
    public interface OnDeleteListener {
        void deleteFilterMenuItem(FilterMenuItemView filterMenuItem);
    }

    private final LayoutInflater inflater;

    /**
     * Kept as passed, so getItemMap returns the caller's map; items holds the flattened rows
     * derived from it.
     */
    private Map<Integer, FilterMenuItemView> itemMap;
    private List<FilterMenuItemView> items;

    /**
     * Notified in registration order on each delete click; a listener added twice is called twice.
     */
    private final List<OnDeleteListener> onDeleteListeners;

    public FilterMenuAdapter(final Context context) {
        onDeleteListeners = new ArrayList<OnDeleteListener>();
        inflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public Map<Integer, FilterMenuItemView> getItemMap() {
        return itemMap;
    }

    public void addOnDeleteListener(final OnDeleteListener onDeleteListener) {
        onDeleteListeners.add(onDeleteListener);
    }

    /**
     * Rebuilds the flat list in the map's value iteration order, e.g. values A (subs A1, A2) then
     * B give rows A, A1, A2, B. Positions therefore shift whenever the map changes, and nothing
     * here tells the list to refresh.
     */
    public void setItemMap(final Map<Integer, FilterMenuItemView> itemMap) {
        this.itemMap = itemMap;
        items = new ArrayList<FilterMenuItemView>();
        for (final FilterMenuItemView itemView : itemMap.values()) {
            items.add(itemView);
            // if sub-items exist, they follow right after that corresponding item
            for (final FilterMenuItemView.SubFilterMenuItemView subItemView : itemView.getSubItems()) {
                items.add(subItemView);
            }
        }
    }

    /**
     * Returns the BaseAdapter default, so all rows share one view type and recycling relies on the
     * tag checks in getView instead.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FilterMenuItemView getItem(int position) {
        return items.get(position);
    }

    /**
     * Row position doubles as id, so ids are not stable across setItemMap calls.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FilterMenuItemView filterMenuItemView = items.get(position);

        // A recycled row may come from any type, so each case inflates a fresh layout unless the
        // tag shows the same type.
        switch (filterMenuItemView.getType()) {
            case HEADER:
                if (convertView == null || !(convertView.getTag() instanceof FilterMenuItemView) || ((FilterMenuItemView)convertView.getTag()).getType() != FilterMenuItemType.HEADER) {
                    convertView = inflater.inflate(R.layout.listitem_filter_header, parent, false);
                }
                break;

            case OPEN:
                if (convertView == null || !(convertView.getTag() instanceof FilterMenuItemView) || ((FilterMenuItemView)convertView.getTag()).getType() != FilterMenuItemType.OPEN) {
                    convertView = inflater.inflate(R.layout.listitem_filter_open, parent, false);
                }
                break;

            case CLOSED:
                if (convertView == null || !(convertView.getTag() instanceof FilterMenuItemView) || ((FilterMenuItemView)convertView.getTag()).getType() != FilterMenuItemType.CLOSED) {
                    convertView = inflater.inflate(R.layout.listitem_filter_closed, parent, false);
                }
                break;

            case SUB:
                if (convertView == null || !(convertView.getTag() instanceof FilterMenuItemView) || ((FilterMenuItemView)convertView.getTag()).getType() != FilterMenuItemType.SUB) {
                    convertView = inflater.inflate(R.layout.listitem_filter_subitem, parent, false);
                }
                break;

            default:
                break;
        }

        // Tagging after setViews lets a later getView call recognize this row's type, and lets
        // onClick find the item from the delete icon's parent.
        filterMenuItemView.setViews(convertView);

        convertView.setTag(filterMenuItemView);
        // Only rows whose item exposes a delete icon get this adapter as click listener.
        if (filterMenuItemView.getIvDelete() != null) {
            filterMenuItemView.getIvDelete().setOnClickListener(this);
        }

        filterMenuItemView.bind();
        return convertView;
    }

    @Override
    public void onClick(final View view) {
        final View root = (View) view.getParent(); // FIXME we suppose
        // that the parent
        // holds the FilterMenuItemView
        if (root.getTag() instanceof FilterMenuItemView) {
            final FilterMenuItemView fv = (FilterMenuItemView) root.getTag();
            for (final OnDeleteListener onDeleteListener : onDeleteListeners) {
                onDeleteListener.deleteFilterMenuItem(fv);
            }
        }
    }
}
