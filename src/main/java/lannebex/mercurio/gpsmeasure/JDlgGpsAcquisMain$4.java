package lannebex.mercurio.gpsmeasure;

import lannebex.mercurio.basesupport.SpeechActivity;
import lannebex.mercurio.main.R;

class JDlgGpsAcquisMain$4 extends SpeechActivity.VoiceCommand
{
    final JDlgGpsAcquisMain acquisMain;
    
    JDlgGpsAcquisMain$4(final JDlgGpsAcquisMain jdlggpsacquismain, int i, int j)
    {
        jdlggpsacquismain.super(i, j);
        acquisMain = jdlggpsacquismain;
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
