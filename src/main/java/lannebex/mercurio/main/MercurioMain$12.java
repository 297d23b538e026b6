package lannebex.mercurio.main;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Enabled when currentView is 8 or 0, and calls startOrientation in both cases.
 */
class MercurioMain$12 extends SpeechActivity.VoiceCommand {
    final MercurioMain owner;

    MercurioMain$12(MercurioMain mercurioMain, int i, int j) {
        mercurioMain.super(i, j);
        owner = mercurioMain;
    }

    @Override
    public boolean isEnabled() {
        return owner.currentView == 8 || owner.currentView == 0;
    }

    @Override
    public void execute() {
        owner.startOrientation();
    }
}
