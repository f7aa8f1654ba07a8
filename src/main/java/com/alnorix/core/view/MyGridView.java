/*
 * Grid view that works out its own full size, so that it can sit inside a scroll view. onMeasure
 * measures every adapter item without constraints: the width fits numColumns of the widest item,
 * and the height is the sum of all rows. numColumns is copied by the setNumColumns override, and
 * the row split depends on it.
 */
package com.alnorix.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Custom grid view for using in scroll view
 *
 *
 */
public class MyGridView extends GridView 
{
	/**
	 * Set only through setNumColumns, including calls the GridView constructor makes from XML;
	 * onMeasure relies on it being a positive count.
	 */
	protected int numColumns;
	protected int columnWidth;
	

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int getMaxChildWidth()
	{

		int maxChildWidth = 0;
		View child = null;
		for (int i = 0; i < getAdapter().getCount(); i++)
		{
			// The previous child is passed back as the convert view, so one view may be reused for
			// every measurement.
			child = getAdapter().getView(i, child, this);
			child.measure (View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			
			if(child.getMeasuredWidth() > maxChildWidth) {
				maxChildWidth = child.getMeasuredWidth();
			}
			
		}
		
		// For example, item widths 80 and 120 with a column width of 100 give 120.
		return Math.max(maxChildWidth, this.getColumnWidth()) ;
		
	}
	
	@Override
	public int getColumnWidth() {
		return super.getColumnWidth();
	}

	@Override
	public int getHorizontalSpacing() {
		return super.getHorizontalSpacing();
	}

	@Override
	public int getVerticalSpacing() {
		return super.getVerticalSpacing();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	   // The two leftmost bits in the height measure spec have
	   // a special meaning, hence we can't use them to describe height.
		
		if(this.getAdapter() == null)
		{
		    // With no adapter there is nothing to measure, so the grid may take any height it
		    // needs.
		    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return ;
		}else{
			// Example: widest item 120, 3 columns, spacing 10, padding 8 on each side give 360 +
			// 20 + 16 = 396.
			int width = getMaxChildWidth()*numColumns + this.getHorizontalSpacing()*(numColumns-1) + this.getPaddingLeft() + this.getPaddingRight();
			
			int totalHeight = this.getPaddingTop() + this.getPaddingBottom() ;
			View child = null;
			int rowHeight = 0;
			for (int i = 0; i < getAdapter().getCount(); i++)
			{
				child = getAdapter().getView(i, child, this);
				child.measure (View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED);
				int childHeight = child.getMeasuredHeight();
				if(childHeight > rowHeight) {
					rowHeight = childHeight;
				}
				
				// last children or end of row
				if( (i==getAdapter().getCount()-1) || ((i+1)%this.numColumns==0)) {
					// Vertical spacing follows every row except the last. For example, 5 items in
					// 2 columns with heights 50,60 | 40,40 | 30 and spacing 5 give rows of 65, 45
					// and 30, so 140.
					if(i!=getAdapter().getCount()-1) {
						rowHeight = rowHeight + this.getVerticalSpacing();
					}
					totalHeight = totalHeight + rowHeight;
					rowHeight = 0;
				}
				
			}

			// Both sizes are EXACTLY, so the parent's width spec is not used.
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
			
		}
	}

	@Override
	public void setColumnWidth(int columnWidth) {

		super.setColumnWidth(columnWidth);
		this.columnWidth = columnWidth;
	}

	@Override
	public void setNumColumns(int numColumns) {

		this.numColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	
}
