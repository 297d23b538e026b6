/*
 * Wraps MercurioMain.startGroup. execute does not look at currentView again, so the only gate is
 * isEnabled, which reads the owner's field fresh each time. It keeps no state besides owner.
 */
package lannebex.mercurio.main;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * This command is enabled only while the owner's currentView is 8.
 */
class MainMenuCreateGroupCommand extends SpeechActivity.VoiceCommand {
    final MercurioMain owner;

    MainMenuCreateGroupCommand(MercurioMain mercurioMain, int labelId, int keywordId) {
        // The qualified super call supplies the enclosing MercurioMain that the inner
        // CommandAction needs.
        mercurioMain.super(labelId, keywordId);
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
