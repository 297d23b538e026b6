/*
 * Gives DataSource implementations their observer bookkeeping through one DataSetObservable:
 * subclasses call notifyDataChanged after their data changes, and each registered DataSetObserver
 * then receives onChanged.
 */
package lannebex.mercurio.basesupport;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class BaseDataSource implements DataSource
{
	private final DataSetObservable observable = new DataSetObservable();

	@Override
	public void registerObserver(DataSetObserver observer)
	{
		this.observable.registerObserver(observer);
	}

	@Override
	public void unregisterObserver(DataSetObserver observer)
	{
		this.observable.unregisterObserver(observer);
	}

	public void notifyDataChanged()
	{
		this.observable.notifyChanged();
	}	

}
