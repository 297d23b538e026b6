package lannebex.mercurio.wrapper;

// Profile Type. The setting relative to the profile are stored in the '.ini' file 
public class StructUserProfile
{
	public int    m_nType;							// I/O
    public String   m_sFileName;                        // I/O
	public boolean  m_bProfModified;					// I/O
	public boolean  m_bProfPredef;						// I  
	/**
	 * Not set in the constructor, so it keeps Java's default of 0.
	 */
	public int		m_nTpInterface;						// I  
	public String   m_sFileProfGps;						// I  
	public String   m_sFileProfSt;						// I  
	public StructGps 		m_stGps;					// I/O
	public StructTopog 	m_stTopog;					// I/O

	/////////////////////////////////////////////////////////////
	public StructUserProfile() 
	{
        m_nType          = 0;
        m_sFileName      = "";
        m_bProfModified  = false;
        m_bProfPredef    = false;
        m_sFileProfGps   = "";
        m_sFileProfSt    = "";
        // Both structs are built with full defaults, nested ones included, so a new profile
        // carries complete GPS and station settings without loading a file.
        m_stGps          = new StructGps();
        m_stTopog        = new StructTopog();
	}	
}
