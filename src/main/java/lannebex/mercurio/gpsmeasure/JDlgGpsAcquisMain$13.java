package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class JDlgGpsAcquisMain$13 extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    JDlgGpsAcquisMain$13(final JDlgGpsAcquisMain jdlggpsacquismain, int i, int j)
    {
        jdlggpsacquismain.super(i, j);
        acquisMain = jdlggpsacquismain;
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
	    acquisMain.onStartPressed();
	};  
	
}
