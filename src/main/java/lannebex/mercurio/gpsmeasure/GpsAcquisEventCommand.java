/*
 * Voice command for the event label on the acquisition screen's tertiary button.
 */
package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class GpsAcquisEventCommand extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    GpsAcquisEventCommand(final JDlgGpsAcquisMain activity, int labelId, int keywordId)
    {
        activity.super(labelId, keywordId);
        // The same activity is both the enclosing SpeechActivity for the superclass and the object
        // whose tertiary button and secondary-press handler this command uses.
        acquisMain = activity;
    }

	@Override
	public boolean isEnabled() {
	    // Checks tertiaryButton but runs onSecondaryPressed; enabled only while that button is
	    // enabled and shows the acqgpsmain_event text.
	    return acquisMain.tertiaryButton != null && acquisMain.tertiaryButton.isEnabled() 
	        && acquisMain.tertiaryButton.getText().equals(acquisMain.getResources().getString(R.string.acqgpsmain_event));
	};
	
	@Override
	public void execute() {
	    acquisMain.onSecondaryPressed();
	};  
	
}
