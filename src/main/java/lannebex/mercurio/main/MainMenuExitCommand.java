/*
 * A voice command for confirmExit that always passes the constant true, never false. isEnabled
 * reads the owner's currentView fresh on each call, and execute does not test it again.
 */
package lannebex.mercurio.main;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Enabled when currentView is 8 or 0, and calls confirmExit with true regardless of view.
 */
class MainMenuExitCommand extends SpeechActivity.VoiceCommand {
    final MercurioMain owner;

    MainMenuExitCommand(MercurioMain mercurioMain, int labelId, int keywordId) {
        mercurioMain.super(labelId, keywordId);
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
