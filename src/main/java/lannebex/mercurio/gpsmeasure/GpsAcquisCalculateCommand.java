/*
 * Voice command that calls the acquisition screen's exit handler while its secondary button is
 * enabled and shows the calculate label; availability is read live from the button each time
 * isEnabled is asked.
 */
package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class GpsAcquisCalculateCommand extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    GpsAcquisCalculateCommand(final JDlgGpsAcquisMain activity, int labelId, int keywordId)
    {
        // VoiceCommand is an inner class of SpeechActivity, so the activity is its enclosing
        // instance.
        activity.super(labelId, keywordId);
        acquisMain = activity;
    }

	@Override
	public boolean isEnabled() {
	    // Matches the acqgpsmain_calc label on the secondary button and runs onExitPressed, so
	    // button, label and handler stay coupled here.
	    return acquisMain.secondaryButton != null && acquisMain.secondaryButton.isEnabled() 
	        && acquisMain.secondaryButton.getText().equals(acquisMain.getResources().getString(R.string.acqgpsmain_calc));
	};
	
	@Override
	public void execute() {
	    acquisMain.onExitPressed();
	};  
	
}
