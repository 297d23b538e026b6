/*
 * Measurement-finished callback that hands the implementer one boolean flag and returns nothing.
 */
package lannebex.mercurio.basesupport;

public interface IJDlgOnMeasure {

	public void onMeasured(boolean bSingle);
}
