/*
 * Callback contract for input masks reporting back to their owner: every method gets a validity
 * flag first, then the values entered; JCADInsDouble calls onDoubleInserted on Ok and on Cancel.
 */
package lannebex.mercurio.libcad;

public interface ICadInsPtInterface {
	public void onPtInserted(boolean a_bValid, double a_dX, double a_dY, double a_dZ);

	public void onPtNomeInserted(boolean a_bValid, double a_dX, double a_dY, double a_dZ,
			String a_sName);

	public void onPtAngDistInserted(boolean a_bValid, double a_dX, double a_dY, double a_dZ,
			String a_sName);

	public void onPtSquadInserted(boolean a_bValid, double a_dX1, double a_dY1, double a_dX2,
			String a_sName);

	public void onDoubleInserted(boolean a_bValid, double a_dDouble);

	public void onOpzTrasfPtNotiInserted(boolean a_bValid, int a_iOpz);

}
