/*
 * Voice command that calls the acquisition activity's exit handler while the secondary button
 * shows the exit label and is enabled.
 */
package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class GpsAcquisExitCommand extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    GpsAcquisExitCommand(final JDlgGpsAcquisMain activity, int labelId, int keywordId)
    {
        // Passes the activity as the enclosing instance because VoiceCommand is an inner class;
        // labelId and keywordId go to its constructor unchanged.
        activity.super(labelId, keywordId);
        acquisMain = activity;
    }

	@Override
	public boolean isEnabled() {
	    // Enabled while the secondary button is enabled and shows acqgpsmain_exit; it runs through
	    // onExitPressed like every secondary-button command.
	    return acquisMain.secondaryButton != null && acquisMain.secondaryButton.isEnabled() 
	        && acquisMain.secondaryButton.getText().equals(acquisMain.getResources().getString(R.string.acqgpsmain_exit));
	};
	
	@Override
	public void execute() {
	    acquisMain.onExitPressed();
	};  
	
}
