/*
 * Adapts an ArrayAdapter of iatListItemData for a ListView. Count and items are read from the
 * wrapped adapter on each call, so the list reflects that adapter's current contents.
 */
package com.pelmetra.YLIVwZEbBnptdNB.iatYosemit;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Shows each iatListItemData as a row: its image, then its text. */
public class iatAdapter extends BaseAdapter
{
	private final Activity context;
	private final ArrayAdapter<iatListItemData> items;

	public iatAdapter(Activity context, ArrayAdapter<iatListItemData> items)
	{
		this.context = context;
		this.items = items;
	}

	public int getCount()
	{
		return(items.getCount());
	}

	public iatListItemData getItem(int position)
	{
		return(items.getItem(position));
	}

	public long getItemId(int position)
	{
		// Ids are positions, so they shift when items are inserted or removed.
		return(position);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled TextView still holds another row's text and image, so every property below is
		// set again.
		TextView row = convertView instanceof TextView ? (TextView)convertView : new TextView(context);
		iatListItemData item = getItem(position);
		row.setText(item.text);
		row.setTextSize(18);
		row.setTextColor(Color.BLACK);
		row.setPadding(8, 8, 8, 8);
		row.setCompoundDrawablePadding(8);
		row.setCompoundDrawablesWithIntrinsicBounds(item.image, 0, 0, 0);
		return(row);
	}
}
