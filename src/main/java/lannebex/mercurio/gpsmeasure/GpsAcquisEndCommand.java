/*
 * Voice command tied to the end label on the acquisition screen's secondary button, calling the
 * exit handler when enabled.
 */
package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class GpsAcquisEndCommand extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    GpsAcquisEndCommand(final JDlgGpsAcquisMain activity, int labelId, int keywordId)
    {
        activity.super(labelId, keywordId);
        acquisMain = activity;
    }

	@Override
	public boolean isEnabled() {
	    // Matches the secondary button's acqgpsmain_end label; the handler is still onExitPressed,
	    // so the label only controls when it is offered.
	    return acquisMain.secondaryButton != null && acquisMain.secondaryButton.isEnabled() 
	        && acquisMain.secondaryButton.getText().equals(acquisMain.getResources().getString(R.string.acqgpsmain_end));
	};
	
	@Override
	public void execute() {
	    // Holds no state of its own; every decision comes from the activity's button at the moment
	    // of the call.
	    acquisMain.onExitPressed();
	};  
	
}
