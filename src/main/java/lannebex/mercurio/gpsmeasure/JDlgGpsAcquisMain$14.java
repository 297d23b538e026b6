package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class JDlgGpsAcquisMain$14 extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    JDlgGpsAcquisMain$14(final JDlgGpsAcquisMain jdlggpsacquismain, int i, int j)
    {
        jdlggpsacquismain.super(i, j);
        acquisMain = jdlggpsacquismain;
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
