package lannebex.mercurio.basesupport;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Source of a table's cells by row and column. Observers registered here are told when the data
 * changes.
 */
public interface DataSource
{
	//cell kinds
	int getViewTypeCount();
	
	//columns
	int getColumnCount();
	
	//rows
	int getRowCount();

	int getRowHeight(int row);

	void registerObserver(DataSetObserver observer);
	
	void unregisterObserver(DataSetObserver observer);

	int getColumnWidth(int column);

	int getItemViewType(int row, int column);

	/**
	 * Binds a cell, reusing convertView when given, and returns the view to show.
	 */
	View getChildView(int row, int column, View convertView, ViewGroup parent);
}
