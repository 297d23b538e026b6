/*
 * Voice command for the pause label on the acquisition screen's secondary button; when spoken it
 * calls the exit handler.
 */
package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class GpsAcquisPauseCommand extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    GpsAcquisPauseCommand(final JDlgGpsAcquisMain activity, int labelId, int keywordId)
    {
        activity.super(labelId, keywordId);
        acquisMain = activity;
    }

	@Override
	public boolean isEnabled() {
	    // Enabled only for the acqgpsmain_pause label on an enabled secondary button; the null
	    // check covers calls made before the button exists.
	    return acquisMain.secondaryButton != null && acquisMain.secondaryButton.isEnabled() 
	        && acquisMain.secondaryButton.getText().equals(acquisMain.getResources().getString(R.string.acqgpsmain_pause));
	};
	
	@Override
	public void execute() {
	    // Pausing and resuming both reach onExitPressed; which command is offered depends only on
	    // the button text at that moment.
	    acquisMain.onExitPressed();
	};  
	
}
