package lannebex.mercurio.main;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * This command is enabled only while currentView is 0, and it shows measures of type 16.
 */
class MercurioMain$9 extends SpeechActivity.VoiceCommand {
    final MercurioMain owner;

    MercurioMain$9(MercurioMain mercurioMain, int i, int j) {
        mercurioMain.super(i, j);
        owner = mercurioMain;
    }

    @Override
    public boolean isEnabled() {
        return owner.currentView == 0;
    }

    @Override
    public void execute() {
        owner.pageIdAt(16);
    }
}
