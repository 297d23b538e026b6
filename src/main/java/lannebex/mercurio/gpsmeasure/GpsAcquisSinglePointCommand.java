/*
 * Voice command that calls the acquisition activity's start handler while the primary button is
 * enabled and reads the single-point label.
 */
package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class GpsAcquisSinglePointCommand extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    GpsAcquisSinglePointCommand(final JDlgGpsAcquisMain activity, int labelId, int keywordId)
    {
        activity.super(labelId, keywordId);
        acquisMain = activity;
    }

	@Override
	public boolean isEnabled() {
	    // Matches when the primary button reads acqgpsmain_singlept; the label must come from the
	    // same string resource, or the command stays disabled.
	    return acquisMain.primaryButton != null && acquisMain.primaryButton.isEnabled() 
	        && acquisMain.primaryButton.getText().equals(acquisMain.getResources().getString(R.string.acqgpsmain_singlept));
	};
	
	@Override
	public void execute() {
	    // Same handler as the start and measure commands; only the button text set by the activity
	    // tells them apart.
	    acquisMain.onStartPressed();
	};  
	
}
