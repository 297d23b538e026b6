/*
 * Mouse-style callbacks for touch input; each passes the touched CAD view's handle and the
 * position, and a move also says whether the left button is held.
 */
package lannebex.mercurio.basesupport;

/**
 * Receives the touches of a CadSurfaceView as mouse events, in view coordinates.
 */
public interface CadDlgListener
{
	void onLeftButtonDown(long cadViewHandle, float x, float y);
	void onMiddleButtonDown(long cadViewHandle, float x, float y);
	void onLeftButtonUp(long cadViewHandle, float x, float y);
	void onMouseMove(long cadViewHandle, float x, float y, boolean leftButtonDown);
}
