/*
 * A voice command for MercurioMain.showOpz. owner is fixed at construction, isEnabled reads its
 * currentView fresh each time, and execute forwards with no check and no argument.
 */
package lannebex.mercurio.main;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Enabled when currentView is 8 or 0, and calls showOpz regardless of which view is current.
 */
class MainMenuSettingsCommand extends SpeechActivity.VoiceCommand {
    final MercurioMain owner;

    MainMenuSettingsCommand(MercurioMain mercurioMain, int labelId, int keywordId) {
        mercurioMain.super(labelId, keywordId);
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
