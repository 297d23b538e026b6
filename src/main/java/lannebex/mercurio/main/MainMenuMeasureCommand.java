/*
 * A voice command whose action depends on the owner's view. View 8 leads to startGpsMeasure and
 * view 0 to startMeasure, the same two views that isEnabled accepts.
 */
package lannebex.mercurio.main;

import lannebex.mercurio.basesupport.SpeechActivity;

/**
 * Enabled when currentView is 8 or 0. Each of those views starts a different measurement.
 */
class MainMenuMeasureCommand extends SpeechActivity.VoiceCommand {
    final MercurioMain owner;

    MainMenuMeasureCommand(MercurioMain mercurioMain, int labelId, int keywordId) {
        mercurioMain.super(labelId, keywordId);
        owner = mercurioMain;
    }

    @Override
    public boolean isEnabled() {
        return owner.currentView == 8 || owner.currentView == 0;
    }

    @Override
    public void execute() {
        // The view is checked again here, so if it has since changed to any other value, nothing
        // runs.
        if (owner.currentView == 8) {
            owner.startGpsMeasure();
        } else {
            // For example, currentView 0 skips the first branch and reaches startMeasure;
            // currentView 9 matches neither branch, so execute returns without a call.
            if (owner.currentView == 0) {
                owner.startMeasure();
            }
        }
    }
}
