/*
 * Voice command for the resume label on the acquisition screen's secondary button.
 */
package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class GpsAcquisResumeCommand extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    GpsAcquisResumeCommand(final JDlgGpsAcquisMain activity, int labelId, int keywordId)
    {
        // VoiceCommand is an inner class of SpeechActivity; the activity given here is its
        // enclosing instance and also the target of every button check and handler call.
        activity.super(labelId, keywordId);
        acquisMain = activity;
    }

	@Override
	public boolean isEnabled() {
	    // Offered while the secondary button reads acqgpsmain_resume; it runs onExitPressed, the
	    // same call as the pause, calc and confirm commands.
	    return acquisMain.secondaryButton != null && acquisMain.secondaryButton.isEnabled() 
	        && acquisMain.secondaryButton.getText().equals(acquisMain.getResources().getString(R.string.acqgpsmain_resume));
	};
	
	@Override
	public void execute() {
	    acquisMain.onExitPressed();
	};  
	
}
