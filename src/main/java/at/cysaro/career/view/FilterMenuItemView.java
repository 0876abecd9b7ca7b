/*
 * Holds one filter menu row (id, text, type) and, for sub-rows, a back-reference to the parent row
 * and a list of option ids. Rows are built first, and sub-rows are attached with addSubItem. A row
 * view is then handed to setViews, which finds its text and delete views and sets the typeface.
 * bind copies the text afterwards, so bind does nothing before setViews has run.
 */
package at.cysaro.career.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.cysaro.career.ConfigSettings;
import at.cysaro.career.R;

import java.util.ArrayList;
import java.util.List;

public class FilterMenuItemView {
	
	/**
	 * In setViews, HEADER rows get the black condensed typeface and every other type gets the
	 * regular one.
	 */
	public enum FilterMenuItemType {
		HEADER,
		OPEN,
		CLOSED,
		SUB
	}
	
	/**
	 * Filled only by addSubItem, which also sets each child's parent. getSubItems returns this
	 * same list, so changes callers make to it affect this row.
	 */
	private List<SubFilterMenuItemView> subItems = new ArrayList<SubFilterMenuItemView>();
	
	private String text;
	private int id;
	private FilterMenuItemType type;
	private final Context context;
	private TextView tvFilterText;
	private ImageView ivDelete;

	public FilterMenuItemView(int id, String text, FilterMenuItemType type, Context context) {
		this.id = id;
		this.text = text;
		this.type = type;
		this.context = context;
	}
	
	public FilterMenuItemView(int id, int textResId, FilterMenuItemType type, Context context) {
		this(id, context.getString(textResId), type, context);
	}
	
	public String getText() {
		return text;
	}
	
	public FilterMenuItemType getType() {
		return type;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * The URL pattern receives the row text as its first argument and the id as its second, so its
	 * placeholders must accept them in that order.
	 */
	public String getOptionsUrl() {
		return String.format(ConfigSettings.CONFIG_CATEGORY_OPTIONS_URL, getText(), getId());
	}
	
	public List<SubFilterMenuItemView> getSubItems() {
		return subItems;
	}
	
	/**
	 * Each call sets this row's type to OPEN, whatever it was before. If setViews runs after this,
	 * a former HEADER gets the regular typeface.
	 */
	public void addSubItem(SubFilterMenuItemView subItem) {
		subItems.add(subItem);
		subItem.setParent(this);
		type = FilterMenuItemType.OPEN;
	}
	
	/**
	 * tvFilterText is used without a null check, so the row view must contain tvFilter. A missing
	 * ivFilterDelete only leaves getIvDelete returning null.
	 */
	public void setViews(View view) {
		ivDelete = (ImageView) view.findViewById(R.id.ivFilterDelete);
    	tvFilterText = (TextView) view.findViewById(R.id.tvFilter);
    	Typeface tf = (type == FilterMenuItemType.HEADER ? ConfigSettings.getHelveticaNeueBlackCondensed(context) : ConfigSettings.getHelveticaNeue(context));
    	tvFilterText.setTypeface(tf);
	}
	
	public void bind() {
		if(tvFilterText != null) {
			tvFilterText.setText(text);
		}
	}
	
	public ImageView getIvDelete() {
		return ivDelete;
	}
	
	public static class SubFilterMenuItemView extends FilterMenuItemView {
		
		private FilterMenuItemView parent;
		private final List<Integer> optionIds;
		
		public SubFilterMenuItemView(int id, String text, List<Integer> optionsIds, FilterMenuItemType type, Context context) {
			super(id, text, type, context);
			this.optionIds = optionsIds;
		}
		
		public FilterMenuItemView getParent() {
			return parent;
		}
		
		public void setParent(FilterMenuItemView parent) {
			this.parent = parent;
		}
		
		public List<Integer> getOptionIds() {
			return optionIds;
		}
	}
}
