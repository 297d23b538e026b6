/*
 * Adds updateBubble, which passes the handle and the pitch and roll distances to
 * JViewBubble.setLevel unchanged; the view does nothing else.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.basesupport.JViewBubble;

/**
 * Level bubble of the acquisition screens: the basesupport bubble view fed with the
 * satellite data handle and the pitch/roll offsets of the current acquisition.
 */
public class JViewBubbleHandler extends JViewBubble {

	public JViewBubbleHandler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateBubble(long gpsDataHandle, double pitchDist, double rollDist) {
		setLevel(gpsDataHandle, pitchDist, rollDist);
	}
}
