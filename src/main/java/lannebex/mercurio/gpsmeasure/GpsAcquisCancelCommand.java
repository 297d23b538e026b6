/*
 * Voice command for the cancel label on the acquisition screen's tertiary button; when spoken it
 * calls the activity's secondary-press handler, not the exit handler.
 */
package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class GpsAcquisCancelCommand extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    GpsAcquisCancelCommand(final JDlgGpsAcquisMain activity, int labelId, int keywordId)
    {
        activity.super(labelId, keywordId);
        // Kept to read the buttons and call the handlers; the same activity also serves as the
        // enclosing instance for the superclass.
        acquisMain = activity;
    }

	@Override
	public boolean isEnabled() {
	    // Enabled when the tertiary button shows acqgpsmain_cancel; a null or disabled button
	    // makes the command unavailable instead of failing.
	    return acquisMain.tertiaryButton != null && acquisMain.tertiaryButton.isEnabled() 
	        && acquisMain.tertiaryButton.getText().equals(acquisMain.getResources().getString(R.string.acqgpsmain_cancel));
	};
	
	@Override
	public void execute() {
	    acquisMain.onSecondaryPressed();
	};  
	
}
