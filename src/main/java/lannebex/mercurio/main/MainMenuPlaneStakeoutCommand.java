/*
 * A voice command for startPlanePicc with the constant 0L. owner is bound once in the constructor,
 * and only isEnabled, read fresh each time, limits when execute can be reached.
 */
package lannebex.mercurio.main;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Enabled when currentView is 9 or 1, and starts the plane stakeout, passing 0L.
 */
class MainMenuPlaneStakeoutCommand extends SpeechActivity.VoiceCommand {
    final MercurioMain owner;

    MainMenuPlaneStakeoutCommand(MercurioMain mercurioMain, int labelId, int keywordId) {
        mercurioMain.super(labelId, keywordId);
        owner = mercurioMain;
    }

    @Override
    public boolean isEnabled() {
        return owner.currentView == 9 || owner.currentView == 1;
    }

    @Override
    public void execute() {
        owner.startPlanePicc(0L);
    }
}
