/*
 * Binds a spoken keyword to the acquisition dialog's measure action, and reads btnSecond afresh on
 * every enabled check, so the command follows that button's state.
 */
package lannebex.mercurio.topmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Voice command for the second button, offered only while that button exists and is enabled.
 */
class TopoAcquisMeasureCommand extends SpeechActivity.VoiceCommand {
	final JDlgTopoAcquisMain outer;
	
	TopoAcquisMeasureCommand(JDlgTopoAcquisMain activity, int labelId, int keywordId) {
		// VoiceCommand is an inner class of SpeechActivity, so the dialog has to be given as its
		// enclosing instance.
		activity.super(labelId, keywordId);
		this.outer = activity;
	}

	@Override
	public boolean isEnabled() {
		return this.outer.btnSecond != null && this.outer.btnSecond.isEnabled();
	}

	@Override
	public void execute() {
		this.outer.doMeasure();
	}
}
