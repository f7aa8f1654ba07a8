/*
 * Holds the views of a card-style list row and carries two helpers for its items: ParsedName
 * splits a name in either "index/name" or underscore form into pieces, and NameComparator orders
 * parsed names by their name field. createView inflates the layout the constructor's lookups
 * expect; because the constructor casts the item_group view to CardView, that layout must provide
 * one there.
 */
package app.ui.holder;

import com.jalrolor.app.smartlink.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.melritor.app.kit.widget.QADKRecyclerView;

import java.util.Comparator;

public class CardViewHolder extends QADKRecyclerView.BaseViewHolder<CardViewHolder.ParsedName>{
	
	public View cardContainer;
	public CardView card;
	public View divider;
	public ImageView leftIcon, rightIcon;
	public TextView subtitleView;
	public CachedAspectRatioImageView coverView;
	
	public CardViewHolder(View itemView) {
		super(itemView);
		this.cardContainer = itemView.findViewById(R.id.item_group);
		this.card = (CardView) this.cardContainer;
		this.divider = itemView.findViewById(R.id.divider);
		this.leftIcon = (ImageView) itemView.findViewById(R.id.action_one);
		this.rightIcon = (ImageView) itemView.findViewById(R.id.action_two);
		this.subtitleView = (TextView) itemView.findViewById(android.R.id.text2);
		this.coverView = (CachedAspectRatioImageView) itemView.findViewById(R.id.cover_art);
	}
	
	/**
	 * 创建对应ViewHolder的视图
	 * @param inGroupContext 是否是groupcontext，用在附在父容器之上
	 */
    public static View createView(Context parentContext, ViewGroup parent, boolean inGroupContext) {
		// inGroupContext is passed as attachToRoot; when true, inflate returns the parent rather
		// than the new row.
		return LayoutInflater.from(parentContext).inflate(R.layout.freon_list_item, parent, inGroupContext);
	}
    
	public static class ParsedName {
		public int index = -1;
		public String name = "";
		public String suffix = "";
		public String raw = "";
		public String path = "";
		public String subtype = "";
		public String extra = "";
    	
    	/**
    	 * 解析 "序号/名称" 或以 "_" 分隔的名称，格式不符时返回 null
    	 */
    	public static ParsedName parse(String str) {
    		// Stays null when str has neither '/' nor '_'; str itself must not be null, because
    		// contains would throw. A slash or underscore form with the wrong piece count still
    		// returns an object holding only the defaults.
    		ParsedName parsedName = null;
    		try {
    			if (str.contains("/")) {
    				parsedName = new ParsedName();
    				String[] values = str.split("/");
    				// Example: "3/ab_cd_ef" gives index 3, path "ab_cd_ef", name "ab_cd" and
    				// suffix "ef". A non-numeric first part throws before index is set, so index
    				// stays -1 and path stays empty.
    				if (values.length == 2) {
    					parsedName.index = Integer.valueOf(values[0]);
    					parsedName.raw = "";
    					// Only the first hyphen is dropped: "a-b-c" becomes "ab-c".
    					parsedName.path = values[1].replaceFirst("[-]", "");
    					String[] nameItems = values[1].split("_");
    					if (nameItems.length >= 3) {
    						parsedName.name = nameItems[0] + "_" + nameItems[1];
    						parsedName.suffix = nameItems[2];
    					}
    				}
    			} else if (str.contains("_")) {
    				parsedName = new ParsedName();
    				parsedName.index = -1;
    				String[] values = str.split("_");
    				if (values.length == 3) {
    					parsedName.path = str.replaceFirst("[-]", "");
    					parsedName.raw = str;
    					parsedName.name = values[0] + "_" + values[1];
    					parsedName.suffix = values[2];
    				} else if (values.length == 4) {
    					parsedName.path = str.replaceFirst("[-]", "");
    					int lastIndex = parsedName.path.lastIndexOf("_");
    					if (lastIndex != -1) {
    						parsedName.path = parsedName.path.substring(0, lastIndex);
    					}
    					parsedName.raw = str;
    					parsedName.name = values[0] + "_" + values[1];
    					parsedName.suffix = values[2];
    					parsedName.extra = values[3];
    				}
    			}
    		} catch (NumberFormatException e) {
				e.printStackTrace();
			}
    		return parsedName;
    	}
    }
    
    public static class NameComparator implements Comparator<ParsedName> {
		@Override
		public int compare(ParsedName tc1, ParsedName tc2) {
			// Compares by name only and case-sensitively; an object whose parse left name empty
			// sorts before any non-empty name.
			return tc1.name.compareTo(tc2.name);
		}
		
	}

}
