/*
 * Acquisition page that inflates the lgm_fragment_mercurio_acqpageprof layout after the base class
 * binds the host activity, keeping every base update hook unchanged.
 */
package lannebex.mercurio.gpsmeasure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.main.R;

public class JGpsAcqPageStrade extends JGpsAcqPageBase {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
 	 	View l_RetView=inflater.inflate(R.layout.lgm_fragment_mercurio_acqpageprof,container,false);
		return(l_RetView);
	}
}
