/*
 * Contract for a two-dimensional grid of cell views: row and column counts, per-row heights and
 * per-column widths, cell views reused by view type, and observers told of data changes.
 */
package lannebex.mercurio.basesupport;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter
{
	int IGNORE_ITEM_VIEW_TYPE = -1;
	
	int getRowCount();
	int getColumnCount();
	int getHeight(int a_iRow);
	int getWidth (int a_iColumn);

	View getView(int a_iRow, int a_iColumn, View a_cellView, ViewGroup a_tableView);
	
	int getViewTypeCount();
	int getItemViewType(int a_iRow, int a_iColumn);
	
	void registerDataSetObserver(DataSetObserver a_oObserver);
	void unregisterDataSetObserver(DataSetObserver a_oObserver);
}
