package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class JDlgGpsAcquisMain$2 extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    JDlgGpsAcquisMain$2(final JDlgGpsAcquisMain jdlggpsacquismain, int i, int j)
    {
        jdlggpsacquismain.super(i, j);
        acquisMain = jdlggpsacquismain;
    }

	@Override
	public boolean isEnabled() {
	    // Enabled only for the acqgpsmain_pause label on an enabled secondary button; the null
	    // check covers calls made before the button exists.
	    return acquisMain.secondaryButton != null && acquisMain.secondaryButton.isEnabled() 
	        && acquisMain.secondaryButton.getText().equals(acquisMain.getResources().getString(R.string.acqgpsmain_pause));
	};
	
	@Override
	public void execute() {
	    acquisMain.onExitPressed();
	};  
	
}
