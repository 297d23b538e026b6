/*
 * Four argument-free notification callbacks for an implementing surface, none of which returns a
 * value.
 */
package lannebex.mercurio.basesupport;

//======================================
//Define interface for JClientCadSurface
//====================================
public interface IJClientCadSurface {
	public void onGisAcquis();
	public void onGisCancel();
	public void onPointCreate();
	public void onOriCreateOK();
}
