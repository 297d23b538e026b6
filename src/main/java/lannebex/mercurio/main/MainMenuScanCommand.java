/*
 * A voice command that opens one fixed menu page on the owner. Unlike the commands gated on a pair
 * of views, its test accepts a single view, and execute does not test it again.
 */
package lannebex.mercurio.main;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * This command is enabled only while currentView is 0, and it shows page 16, the scan page.
 */
class MainMenuScanCommand extends SpeechActivity.VoiceCommand {
    final MercurioMain owner;

    MainMenuScanCommand(MercurioMain mercurioMain, int labelId, int keywordId) {
        mercurioMain.super(labelId, keywordId);
        owner = mercurioMain;
    }

    @Override
    public boolean isEnabled() {
        return owner.currentView == 0;
    }

    @Override
    public void execute() {
        owner.showMenuPage(16);
    }
}
