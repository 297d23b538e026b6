/*
 * Plain value holder pairing an integer code and a name with three double measurements, all set
 * once by its only constructor and read directly by package code.
 */
package lannebex.mercurio.profilistrum;

public class JMessaggioRtk {
    
    int m_nTipo;
    String m_sNome;
    double  m_dRaggioAnten;
    double  m_dAltCFasPMis;
    double  m_dAltCFasBase;
         
    // Use this constructor as default        
    public JMessaggioRtk( int a_nTipo, String a_sNome,
              double a_dRaggioAnten,
              double a_dAltCFasPMis,
              double a_dAltCFasBase ) {  

        m_nTipo = a_nTipo;
        m_sNome = a_sNome;
        m_dRaggioAnten = a_dRaggioAnten;
        m_dAltCFasPMis = a_dAltCFasPMis;
        m_dAltCFasBase = a_dAltCFasBase;
    }  
        
}
