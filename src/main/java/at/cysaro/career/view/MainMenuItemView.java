/*
 * Describes one main menu entry: an icon, a text, an optional URL and a type of ITEM or SEPARATOR.
 * The static factories resolve the drawable and string resources up front. setViews later finds
 * the icon and text views in an inflated row and sets the typeface, and bind fills those views
 * from the stored values.
 */
package at.cysaro.career.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.cysaro.career.ConfigSettings;
import at.cysaro.career.R;

public class MainMenuItemView {
	
	
	/**
	 * Null for entries built by seperator, so bind then sets an empty drawable on the icon view.
	 */
	private final Drawable icon;
	/**
	 * The only mutable field. It stays null unless a URL is passed at construction or set later
	 * through setUrl.
	 */
	private String url;
	private final String text;
	private final MainMenuItemType type;
	private final Context context;
	
	// Views
	private ImageView ivIcon;
	private TextView tvText;
	
	public static enum MainMenuItemType {
		ITEM,
		SEPARATOR
	}
	
	public static MainMenuItemView seperator(int textResId, Context context) {
		return new MainMenuItemView(null, context.getString(textResId), null, MainMenuItemType.SEPARATOR, context);
	}
	
	public static MainMenuItemView item(int drawableId, int textResId, String url, Context context) {
		return new MainMenuItemView(context.getResources().getDrawable(drawableId), context.getString(textResId), url, MainMenuItemType.ITEM, context);
	}
	
	/**
	 * Same as the four-argument item factory, except that the URL starts out null.
	 */
	public static MainMenuItemView item(int drawableId, int textResId, Context context) {
		return new MainMenuItemView(context.getResources().getDrawable(drawableId), context.getString(textResId), null, MainMenuItemType.ITEM, context);
	}
	
	public MainMenuItemView(Drawable icon, String text, String url, MainMenuItemType type, Context context) {
		this.icon = icon;
		this.text = text;
		this.url = url;
		this.type = type;
		this.context = context;
	}
	
	public MainMenuItemType getType() {
		return type;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	public String getText() {
		return text;
	}
	
	public String getUrl() {
		return url;
	}

	
	public void setUrl(String theUrl) {
		url = theUrl;
	}
	
	public void setViews(View view) {
		ivIcon = (ImageView) view.findViewById(R.id.ivMainMenuItemIcon);
    	tvText = (TextView) view.findViewById(R.id.tvMainMenuItem);
    	// Separators use the black condensed typeface and items use the regular one. tvText is
    	// used unchecked here, so the layout must contain tvMainMenuItem.
    	Typeface tf = (type == MainMenuItemType.SEPARATOR ? ConfigSettings.getHelveticaNeueBlackCondensed(context) : ConfigSettings.getHelveticaNeue(context));
    	tvText.setTypeface(tf);
		
	}

	/**
	 * Each view is filled only if setViews found it, so calling bind before setViews leaves both
	 * views untouched.
	 */
	public void bind() {
		if(ivIcon != null) {
			ivIcon.setImageDrawable(icon);
		}
		if(tvText != null) {
			tvText.setText(text);
		}
	}
	
	
}
