package lannebex.mercurio.topmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Voice command for the second button, offered only while that button exists and is enabled.
 */
class JDlgTopoAcquisMain$2 extends SpeechActivity.VoiceCommand {
	final JDlgTopoAcquisMain outer;
	
	JDlgTopoAcquisMain$2(JDlgTopoAcquisMain activity, int textId, int id) {
		activity.super(textId, id);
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
