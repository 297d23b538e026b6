/*
 * Its constructor calls init() straight after super, so fields that subclasses set in init() must
 * not have initialisers.
 */
package lannebex.mercurio.gpsmeasure;

import android.view.View;

import lannebex.mercurio.basesupport.component.JViewPage;

public abstract class JViewPageCoordBase extends JViewPage {

	public JViewPageCoordBase(View a_rView) {
		super(a_rView);
		init();
	}
	protected abstract void init();
	public abstract void updateDlgData(long a_pOpzAcquisPt,long a_pAcquisPt);

}
