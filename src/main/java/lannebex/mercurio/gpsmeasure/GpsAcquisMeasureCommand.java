/*
 * Voice command for the measure label on the primary button of the acquisition screen, calling the
 * start handler when spoken.
 */
package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class GpsAcquisMeasureCommand extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    GpsAcquisMeasureCommand(final JDlgGpsAcquisMain activity, int labelId, int keywordId)
    {
        activity.super(labelId, keywordId);
        // Stored so isEnabled can read the primary button on every call rather than caching its
        // state.
        acquisMain = activity;
    }

	@Override
	public boolean isEnabled() {
	    // Active only while the primary button is enabled and shows the acqgpsmain_misure text;
	    // the label decides which voice command applies.
	    return acquisMain.primaryButton != null && acquisMain.primaryButton.isEnabled() 
	        && acquisMain.primaryButton.getText().equals(acquisMain.getResources().getString(R.string.acqgpsmain_misure));
	};
	
	@Override
	public void execute() {
	    acquisMain.onStartPressed();
	};  
	
}
