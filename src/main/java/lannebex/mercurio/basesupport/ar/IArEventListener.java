package lannebex.mercurio.basesupport.ar;

/**
 * Questa interfaccia è implementata dal client che vuole farsi notificare
 * degli eventi della realtà aumentata.
 *  
 */
public interface IArEventListener
{
	/**
	 * Notifica selezione di un punto AR.
	 * @param a_iIndex Indice di punto AR selezionato.
	 */
	public void onArPntSelected(int a_iIndex);
	
	/**
	 * Notifica selezione di un pulsante AR.
	 * @param a_iIndex Indice di pulsante AR selezionato.
	 */
	public void onArBtnClicked(int a_iIndex);
}
