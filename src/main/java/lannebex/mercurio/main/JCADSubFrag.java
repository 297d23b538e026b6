/*
 * The surface is created here rather than in the base class. setListener wires the same
 * JDlgMercurioCADView into both the base fragment and the surface.
 */
package lannebex.mercurio.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;

/**
 * The CAD view's drawing fragment: a surface on the project's CAD engine. The hosting
 * JDlgMercurioCADView gets the pinch notice and the surface's mouse events.
 */
public class JCADSubFrag extends JMercurioCADFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The surface must exist before the base class sets it up.
		surface = new JMercurioCADSurfaceEntity(getActivity(), null);
		super.onCreateView(inflater, container, savedInstanceState);
		return surface;
	}

	public void setListener(JDlgMercurioCADView cadView) {
		super.setListener(cadView);
		((JMercurioCADSurfaceEntity) surface).setSenderMessage(cadView);
	}
}
