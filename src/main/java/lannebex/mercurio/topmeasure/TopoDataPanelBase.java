/*
 * Base for panels wrapping a view; its constructor calls bindViews, so subclass field initializers
 * have not yet run when bindViews executes.
 */
package lannebex.mercurio.topmeasure;

import android.view.View;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.basesupport.component.ViewWrapper;

public abstract class TopoDataPanelBase extends ViewWrapper {	
	public TopoDataPanelBase(View view) {
		super(view);
		bindViews();
	}

	protected abstract void bindViews();
	public abstract void showResult(long hPunto, IJClientReceiver.EpochData oEpoca, boolean bConvertita);
	public abstract void clearValues();
}
