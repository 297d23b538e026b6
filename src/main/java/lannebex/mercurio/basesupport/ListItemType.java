/*
 * Holds a named entry with a long data value and a list of ListSubItemType children. The getter
 * returns the list itself, so callers that change it change the item; the name stays null until
 * set.
 */
package lannebex.mercurio.basesupport;

import java.util.ArrayList;

public class ListItemType
{
  private long m_iItemData;
  private String m_sName;
  private ArrayList<ListSubItemType> m_SubItemList;
 
  public ListItemType()
  {
	m_SubItemList = new ArrayList<ListSubItemType>();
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

  public ArrayList<ListSubItemType> getSubItemList()
  {
	return m_SubItemList;
  }

  public void setSubItemList(ArrayList<ListSubItemType> a_SubItemList)
  {
	m_SubItemList = a_SubItemList;
  }
}
