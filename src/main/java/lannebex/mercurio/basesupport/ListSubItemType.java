/*
 * Pairs a display name with a long value; the name starts as an empty string rather than null, and
 * the value as zero.
 */
package lannebex.mercurio.basesupport;

public class ListSubItemType
{
  private long m_iItemData;
  private String m_sName;

  public ListSubItemType()
  {
    m_sName = "";
  }
  
  public String getName()
  {
    return m_sName;
  }
  
  public void setName(String a_sName)
  {
	m_sName = a_sName; 
  }
 
  public void setItemData(long a_iItemData)
  {
	m_iItemData = a_iItemData;
  }
  
  public long getItemData()
  {
	return m_iItemData; 
  }

}
