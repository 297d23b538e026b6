/*
 * Receives the outcome of an input step. Each method carries a success flag plus the value, point,
 * text, choice, style or placement that was entered.
 */
package lannebex.mercurio.libcad;

public interface InputCallback {
    void onValue(boolean success, double value);
    void onPoint(boolean success, double x, double y, double z);
    void onTextInput(boolean success, double x, double y, double height,
                     String text);
    void onChoice(boolean success, int value);
    void onTextStyle(boolean success, double angle, double widthScale, double obliqueAngle, String styleName);
    void onTextPlacement(boolean success, double posX, double posY, double posZ,
            String textData);
}
