/*
 * Holds an in-memory list of items, each with an id, title, subtitle and highlighted and enabled
 * flags, and shows each one as a ChatBubbleView. Every change made through addItem, setItemEnabled
 * or clear notifies observers so that attached views redraw.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class ItemListAdapter extends BaseAdapter
{
	private ArrayList<ListItem> items = new ArrayList<ListItem>();
	private Context context;

	public class ListItem
	{
		long id;
		String title;
		String subtitle;
		boolean highlighted;
		boolean enabled;
		
		private ListItem(long id, String title, String subtitle, boolean highlighted, boolean enabled)
		{
			this.id = id;
			// Both strings are copied, so a null title or subtitle throws a NullPointerException
			// here.
			this.title = new String(title);
			this.subtitle = new String(subtitle);
			this.highlighted = highlighted;
			this.enabled = enabled;
		}
	}

	public ItemListAdapter(Context c)
	{
		this.context = c;
		items = new ArrayList<ItemListAdapter.ListItem>();
	}

	/**
	 * The bundle is ignored, so this builds the same empty list as the one-argument constructor.
	 */
	public ItemListAdapter(Context c, Bundle icicle)
	{
		this.context = c;
		items = new ArrayList<ItemListAdapter.ListItem>();
	}

	public void addItem(long id, String title, String subtitle, boolean highlighted, boolean enabled)
	{
		ListItem item = new ListItem(id, title, subtitle, highlighted, enabled);
		items.add(item);

		this.notifyDataSetChanged();
	}
	
	public void setItemEnabled(int position, boolean enabled)
	{
		// An out-of-range position is ignored and sends no notification.
		if (position >= 0 && position < getCount() && position < items.size())
		{
			ListItem item = items.get(position);
			item.enabled = enabled;
			items.set(position, item);
			notifyDataSetChanged();
		}
	}
	
	public void clear()
	{
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the boxed id, not the ListItem itself.
		return items.get(position).id;
	}

	@Override
	public long getItemId(int position)
	{
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ListItem item = items.get(position);
		// A new view is built on every call, and convertView is never reused.
		View bubble = new ChatBubbleView(context, item);

		return bubble;
	}
}
