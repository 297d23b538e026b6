/*
 * One callback per event: a closed orientation dialog, a point created of a given kind, or a point
 * selected.
 */
package lannebex.mercurio.basesupport;

/**
 * Told by JViewControlCADSurface when a CAD command made or picked a point.
 */
public interface CadFragmentCallback
{
	void onNewOriDialogClosed();
	void onGisTypePointCreated();
	void onOtherTypePointCreated();
	void onGraphicPointCreated();
	void onPointSelected();
}
