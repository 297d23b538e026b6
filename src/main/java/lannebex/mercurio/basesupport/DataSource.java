package lannebex.mercurio.basesupport;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Source of grouped rows. Observers registered here are told when the data changes.
 */
public interface DataSource
{
	//flat
	int getFlatCount();
	
	//rows
	int getRowCount();
	
	//groups
	int getGroupCount();

	int getGroupId(int position);

	void registerObserver(DataSetObserver observer);
	
	void unregisterObserver(DataSetObserver observer);

	int getChildCount(int groupId);

	int getChildId(int groupId, int childPosition);

	/**
	 * Binds a child row, reusing convertView when given, and returns the view to show.
	 */
	View getChildView(int groupId, int childId, View convertView, ViewGroup parent);
}
