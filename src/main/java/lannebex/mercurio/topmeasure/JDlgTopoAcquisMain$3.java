package lannebex.mercurio.topmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Voice command for the third button, offered only while that button exists and is enabled.
 */
class JDlgTopoAcquisMain$3 extends SpeechActivity.VoiceCommand {
	final JDlgTopoAcquisMain outer;
	
	JDlgTopoAcquisMain$3(JDlgTopoAcquisMain activity, int textId, int id) {
		activity.super(textId, id);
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
