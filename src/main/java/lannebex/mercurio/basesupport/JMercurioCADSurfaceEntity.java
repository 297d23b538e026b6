/*
 * Sets the CAD engine handle on the base surface view before its setup runs: initCadView takes it
 * from the native library, and attachEngine takes it from the caller.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JMercurioCADSurfaceEntity extends CadSurfaceView {

	public JMercurioCADSurfaceEntity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initCadView() {
		long iEng = NativeLibGmw8flce.GetCadEng();
		engineHandle = iEng;
		super.initCadView();
	}

	@Override
	public void attachEngine(long iEng) {
		engineHandle = iEng;
		super.initCadView();
	}

	@Override
	public void finalize() {
	}

	public void setSenderMessage(CadDlgListener iSenderMessageManager) {
		// Replaces the base view's touchHandler with the given listener.
		touchHandler = iSenderMessageManager;
	}
}
