/*
 * Voice command for the start label on the acquisition screen's primary button, calling the start
 * handler when spoken.
 */
package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class GpsAcquisStartCommand extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    GpsAcquisStartCommand(final JDlgGpsAcquisMain activity, int labelId, int keywordId)
    {
        // The activity is the enclosing instance the inner VoiceCommand class requires and the
        // source of the button state read in isEnabled.
        activity.super(labelId, keywordId);
        acquisMain = activity;
    }

	@Override
	public boolean isEnabled() {
	    // Shares the primary button and onStartPressed with other commands; only the
	    // acqgpsmain_start label tells them apart.
	    return acquisMain.primaryButton != null && acquisMain.primaryButton.isEnabled() 
	        && acquisMain.primaryButton.getText().equals(acquisMain.getResources().getString(R.string.acqgpsmain_start));
	};
	
	@Override
	public void execute() {
	    acquisMain.onStartPressed();
	};  
	
}
