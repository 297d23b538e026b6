package lannebex.mercurio.topmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Voice command for the first button, offered only while that button exists and is enabled.
 */
class JDlgTopoAcquisMain$1 extends SpeechActivity.VoiceCommand {
	final JDlgTopoAcquisMain outer;
	
	JDlgTopoAcquisMain$1(JDlgTopoAcquisMain activity, int textId, int id) {
		activity.super(textId, id);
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
