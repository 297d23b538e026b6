package lannebex.mercurio.main;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * This command is enabled only while the owner's currentView is 8.
 */
class MercurioMain$1 extends SpeechActivity.VoiceCommand {
    final MercurioMain owner;

    MercurioMain$1(MercurioMain mercurioMain, int i, int j) {
        // The qualified super call supplies the enclosing MercurioMain that the inner
        // CommandAction needs.
        mercurioMain.super(i, j);
        owner = mercurioMain;
    }

    @Override
    public boolean isEnabled() {
        return owner.currentView == 8;
    }

    @Override
    public void execute() {
        owner.startGroup();
    }
}
