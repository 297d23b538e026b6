/*
 * Voice command that calls the acquisition activity's exit handler while the secondary button is
 * enabled and shows the confirm text.
 */
package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class GpsAcquisConfirmCommand extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    GpsAcquisConfirmCommand(final JDlgGpsAcquisMain activity, int labelId, int keywordId)
    {
        // Qualified superclass constructor call: the activity supplies the enclosing
        // SpeechActivity instance, and the label and keyword ids are passed on unchanged.
        activity.super(labelId, keywordId);
        acquisMain = activity;
    }

	@Override
	public boolean isEnabled() {
	    // Offered when the secondary button is enabled and shows acqgpsmain_confirm; like the
	    // other secondary commands, it calls onExitPressed.
	    return acquisMain.secondaryButton != null && acquisMain.secondaryButton.isEnabled() 
	        && acquisMain.secondaryButton.getText().equals(acquisMain.getResources().getString(R.string.acqgpsmain_confirm));
	};
	
	@Override
	public void execute() {
	    acquisMain.onExitPressed();
	};  
	
}
