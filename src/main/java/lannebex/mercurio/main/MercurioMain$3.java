package lannebex.mercurio.main;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Enabled when currentView is 9 or 1, and processes the selected measure, passing 0L.
 */
class MercurioMain$3 extends SpeechActivity.VoiceCommand {
    final MercurioMain owner;

    MercurioMain$3(MercurioMain mercurioMain, int i, int j) {
        mercurioMain.super(i, j);
        owner = mercurioMain;
    }

    @Override
    public boolean isEnabled() {
        return owner.currentView == 9 || owner.currentView == 1;
    }

    @Override
    public void execute() {
        owner.startLinePicc(0L);
    }
}
