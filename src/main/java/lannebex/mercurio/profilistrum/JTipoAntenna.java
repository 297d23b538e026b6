/*
 * Holds one antenna type record: an int type code, a name and three double values, copied
 * unchanged by the constructor without checks.
 */
package lannebex.mercurio.profilistrum;

public class JTipoAntenna {
	int m_nTipo;
	String m_sNome;
	double m_dRaggioAnten;
	double m_dAltCFasPMis;
	double m_dAltCFasBase;
	
	public JTipoAntenna(int a_nTipo, String a_sNome, double a_dRaggioAnten, double a_dAltCFasPMis, double a_dAltCFasBase) {
		m_nTipo = a_nTipo;
		m_sNome = a_sNome;
		m_dRaggioAnten = a_dRaggioAnten;
		m_dAltCFasPMis = a_dAltCFasPMis;
		m_dAltCFasBase = a_dAltCFasBase;
	}
}
