/*
 * Reads the live btnThird of one JDlgTopoAcquisMain. execute calls onExitClicked without reading
 * the button state again, so isEnabled is the only gate.
 */
package lannebex.mercurio.topmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Voice command for the third button, offered only while that button exists and is enabled.
 */
class TopoAcquisExitCommand extends SpeechActivity.VoiceCommand {
	final JDlgTopoAcquisMain outer;
	
	TopoAcquisExitCommand(JDlgTopoAcquisMain activity, int labelId, int keywordId) {
		activity.super(labelId, keywordId);
		this.outer = activity;
	}

	@Override
	public boolean isEnabled() {
		return this.outer.btnThird != null && this.outer.btnThird.isEnabled();
	}

	@Override
	public void execute() {
		this.outer.onExitClicked();
	}
}
