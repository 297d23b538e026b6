/*
 * Voice command for the vertex label on the acquisition screen's tertiary button; it calls the
 * secondary-press handler.
 */
package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class GpsAcquisVertexCommand extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    GpsAcquisVertexCommand(final JDlgGpsAcquisMain activity, int labelId, int keywordId)
    {
        activity.super(labelId, keywordId);
        // Kept so each isEnabled call reads the tertiary button afresh; a label change on the
        // activity changes the answer at the next call.
        acquisMain = activity;
    }

	@Override
	public boolean isEnabled() {
	    // Same tertiary-button check and onSecondaryPressed handler as the event command, but
	    // selected when the label is acqgpsmain_vertex.
	    return acquisMain.tertiaryButton != null && acquisMain.tertiaryButton.isEnabled() 
	        && acquisMain.tertiaryButton.getText().equals(acquisMain.getResources().getString(R.string.acqgpsmain_vertex));
	};
	
	@Override
	public void execute() {
	    acquisMain.onSecondaryPressed();
	};  
	
}
