/*
 * Pointer events passed along with a native view handle and float positions; only mouse moves
 * carry a shift flag.
 */
package lannebex.mercurio.basesupport;

public interface IDlgCadSender {

	public void onLButtonDown(long cadView, float x, float y);
	public void onMButtonDown(long cadView, float x, float y);
	public void onMouseMove(long cadView, float x, float y, boolean bShift);
	public void onLButtonUp(long cadView, float x, float y);
}
