package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class JDlgGpsAcquisMain$3 extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    JDlgGpsAcquisMain$3(final JDlgGpsAcquisMain jdlggpsacquismain, int i, int j)
    {
        jdlggpsacquismain.super(i, j);
        acquisMain = jdlggpsacquismain;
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
