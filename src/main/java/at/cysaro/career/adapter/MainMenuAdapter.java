/*
 * Feeds a list view with main menu rows, which are either clickable items or separators. The
 * constructor records the positions of ITEM entries once; getItemViewType, isEnabled and getView
 * all read that set, so separators are disabled and get their own recycled layout. setURLs later
 * attaches URLs to entries by offset from a fixed position.
 */
package at.cysaro.career.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import at.cysaro.career.R;
import at.cysaro.career.view.MainMenuItemView;
import at.cysaro.career.view.MainMenuItemView.MainMenuItemType;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainMenuAdapter extends BaseAdapter {

    /**
     * Both view type values must stay within 0 to VIEW_TYPE_COUNT - 1, as the list view requires.
     */
    private static final int SEPARATOR_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    private static final int INDEX_NEWS = 1;
    private static final int INDEX_JOB_APPLY = 2;
    private static final int INDEX_INFORMATION = 3;

    private final List<MainMenuItemView> items;
    private final Set<Integer> clickableItems;

    private final LayoutInflater inflater;

    public MainMenuAdapter(final List<MainMenuItemView> items, final Context context) {
        // The list is kept as given; clickable positions are computed only here, so entries added
        // or retyped afterwards are not reflected.
        this.items = items;

        // only some of the views are clickable (type = ITEM)
        clickableItems = new HashSet<Integer>();
        for (int i=0; i<items.size(); i++) {
            final MainMenuItemView item = items.get(i);
            if (item.getType() == MainMenuItemType.ITEM) {
                clickableItems.add(i);
            }
        }

        inflater = LayoutInflater.from(context);
    }

    /**
     * The list keeps a separate recycle pool per returned value, e.g. an ITEM position gives 1 and
     * any other position gives 0.
     */
    @Override
    public int getItemViewType(final int position) {
        // Item is clickable <=> Item is a regular view
        if (clickableItems.contains(position)) {
            return ITEM_VIEW_TYPE;
        } else {
            return SEPARATOR_VIEW_TYPE;
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Separators return false, so the list does not treat them as clickable.
     */
    @Override
    public boolean isEnabled(final int position) {
        return clickableItems.contains(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MainMenuItemView getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final MainMenuItemView mainMenuItemView = getItem(position);

        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE:
                // The tag check stops a separator row being reused for an item; otherwise the
                // matching layout is inflated.
                if (convertView == null || !(convertView.getTag() instanceof MainMenuItemView) || ((MainMenuItemView)convertView.getTag()).getType() != MainMenuItemType.ITEM) {
                    convertView = inflater.inflate(R.layout.listitem_mainmenu, parent, false);
                }
                break;

            case SEPARATOR_VIEW_TYPE:
                if (convertView == null || !(convertView.getTag() instanceof MainMenuItemView) || ((MainMenuItemView)convertView.getTag()).getType() != MainMenuItemType.SEPARATOR) {
                    convertView = inflater.inflate(R.layout.listitem_mainmenu_separator, parent, false);
                }
                break;

            default:
                break;
        }

        mainMenuItemView.setViews(convertView);

        // The tag stores the item so the type checks above work when this row is recycled.
        convertView.setTag(mainMenuItemView);

        mainMenuItemView.bind();
        return convertView;
    }

    /**
     * Keys are offsets from INDEX_INFORMATION, e.g. key 0 sets position 3 and key 2 sets position
     * 5. A key whose resulting position lies outside the list throws IndexOutOfBoundsException,
     * and rows already on screen are not redrawn here.
     */
    public void setURLs(final Map<Integer, String> urls) {
        for(final Map.Entry<Integer, String> url : urls.entrySet()) {
            final int position = url.getKey() + INDEX_INFORMATION;
            items.get(position).setUrl(url.getValue());
        }
    }
}
