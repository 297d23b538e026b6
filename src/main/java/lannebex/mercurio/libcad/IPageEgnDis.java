/*
 * Declares three no-argument callbacks that each dialog page must implement.
 */
package lannebex.mercurio.libcad;

public interface IPageEgnDis {
	public void DataToPage();

	public void PageToData();

	public void OnKillActive();
}
