/*
 * Holds a system name and id plus parallel arrays of project names and ids; the constructor leaves
 * both arrays null.
 */
package lannebex.mercurio.wrapper;

public class StructTpsProjSys
{
    public String   m_sSysName;
    public String   m_sSysId;
    public String[]  m_sListProjName;
    public String[]  m_sListProjId;

    //////// StructPrSysTPS()
    public StructTpsProjSys()
    {
        m_sSysName      = "";
        m_sSysId        = "";
    };
};
