/*
 * Tied to the live btnFirst of one JDlgTopoAcquisMain. The null test comes first, so a button not
 * yet built disables the command instead of throwing.
 */
package lannebex.mercurio.topmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Voice command for the first button, offered only while that button exists and is enabled.
 */
class TopoAcquisConfirmCommand extends SpeechActivity.VoiceCommand {
	final JDlgTopoAcquisMain outer;
	
	TopoAcquisConfirmCommand(JDlgTopoAcquisMain activity, int labelId, int keywordId) {
		activity.super(labelId, keywordId);
		this.outer = activity;
	}

	@Override
	public boolean isEnabled() {
		return this.outer.btnFirst != null && this.outer.btnFirst.isEnabled();
	}

	@Override
	public void execute() {
		this.outer.onMeasureClicked();
	}
}
