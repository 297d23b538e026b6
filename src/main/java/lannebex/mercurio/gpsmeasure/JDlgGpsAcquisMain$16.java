package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class JDlgGpsAcquisMain$16 extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    JDlgGpsAcquisMain$16(final JDlgGpsAcquisMain jdlggpsacquismain, int i, int j)
    {
        jdlggpsacquismain.super(i, j);
        acquisMain = jdlggpsacquismain;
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
