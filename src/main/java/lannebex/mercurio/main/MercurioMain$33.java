package lannebex.mercurio.main;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Enabled when currentView is 8 or 0, and calls confirmExit with true regardless of view.
 */
class MercurioMain$33 extends SpeechActivity.VoiceCommand {
    final MercurioMain owner;

    MercurioMain$33(MercurioMain mercurioMain, int i, int j) {
        mercurioMain.super(i, j);
        owner = mercurioMain;
    }

    @Override
    public boolean isEnabled() {
        return owner.currentView == 8 || owner.currentView == 0;
    }

    @Override
    public void execute() {
        owner.confirmExit(true);
    }
}
