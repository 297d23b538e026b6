/*
 * A voice command for startRoadPicc with the constant 0L. isEnabled reads the owner's currentView
 * on each call rather than caching it, so nothing here needs refreshing when the view changes.
 */
package lannebex.mercurio.main;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Enabled when currentView is 9 or 1, and starts the road stakeout, passing 0L.
 */
class MainMenuRoadStakeoutCommand extends SpeechActivity.VoiceCommand {
    final MercurioMain owner;

    MainMenuRoadStakeoutCommand(MercurioMain mercurioMain, int labelId, int keywordId) {
        mercurioMain.super(labelId, keywordId);
        owner = mercurioMain;
    }

    @Override
    public boolean isEnabled() {
        return owner.currentView == 9 || owner.currentView == 1;
    }

    @Override
    public void execute() {
        owner.startRoadPicc(0L);
    }
}
