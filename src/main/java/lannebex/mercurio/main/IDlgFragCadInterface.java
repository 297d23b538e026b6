/*
 * One method only, so a lambda can implement it; true shows the indicator and false hides it.
 */
package lannebex.mercurio.main;

/**
 * CAD fragments that the engine asks to show or hide the wait indicator while it works.
 */
public interface IDlgFragCadInterface {
    public void onShowCadWindowWait(boolean bShow);
}
