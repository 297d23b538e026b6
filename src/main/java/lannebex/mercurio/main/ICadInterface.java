/*
 * One method only, so a lambda can implement it.
 */
package lannebex.mercurio.main;

/**
 * Screens that the CAD engine reports messages to: the text is shown to the user as a toast.
 */
public interface ICadInterface {
    public void showToast(String message);
}
