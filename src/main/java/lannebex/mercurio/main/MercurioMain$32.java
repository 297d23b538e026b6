package lannebex.mercurio.main;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Enabled when currentView is 8 or 0, and calls showOpz regardless of which view is current.
 */
class MercurioMain$32 extends SpeechActivity.VoiceCommand {
    final MercurioMain owner;

    MercurioMain$32(MercurioMain mercurioMain, int i, int j) {
        mercurioMain.super(i, j);
        owner = mercurioMain;
    }

    @Override
    public boolean isEnabled() {
        return owner.currentView == 8 || owner.currentView == 0;
    }

    @Override
    public void execute() {
        owner.showOpz();
    }
}
