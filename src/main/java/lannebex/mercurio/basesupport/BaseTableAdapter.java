/*
 * Maps the TableAdapter interface onto BaseDataSource by passing each TableAdapter call to the
 * matching data-source method. Observer registration and change notices use the data source's own
 * observer list. Row heights, column widths and cell views come from getHeight, getWidth and
 * getView, so a subclass supplies each value once for both views.
 */
package lannebex.mercurio.basesupport;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Table adapter written with the TableAdapter names (rows, columns, heights, widths). It is a
 * DataSource too, so a TableFixHeaders shows it; the counts and cell kinds are the same methods
 * for both.
 */
public abstract class BaseTableAdapter extends BaseDataSource implements TableAdapter
{
	@Override
	public void registerDataSetObserver(DataSetObserver a_oObserver)
	{
		registerObserver(a_oObserver);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver a_oObserver)
	{
		unregisterObserver(a_oObserver);
	}

	public void notifyDataSetChanged()
	{
		notifyDataChanged();
	}

	@Override
	public int getRowHeight(int a_iRow)
	{
		return getHeight(a_iRow);
	}

	@Override
	public int getColumnWidth(int a_iColumn)
	{
		return getWidth(a_iColumn);
	}

	@Override
	public View getChildView(int a_iRow, int a_iColumn, View a_cellView, ViewGroup a_tableView)
	{
		return getView(a_iRow, a_iColumn, a_cellView, a_tableView);
	}
}
