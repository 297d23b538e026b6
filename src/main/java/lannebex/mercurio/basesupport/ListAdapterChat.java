/*
 * Backs a chat list view with an in-memory list of messages, each holding an id, text, time and
 * flags for whether it is the user's own and whether it was read. Adding, marking read and
 * clearing each call notifyDataSetChanged so the attached view redraws, and each row is drawn by a
 * ChatAdapterView built over its message.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class ListAdapterChat extends BaseAdapter
{
  private ArrayList<MsgItem> m_vMsgItems = new ArrayList<MsgItem> ();
  private Context m_rParent;
  
  public class MsgItem
  {
    long m_iMsgId;
    String m_sText;
    String m_sTime;
    boolean m_bMine;
    boolean m_bRead;
    
    /** The constructor for an entry of the list */
    private MsgItem (long a_iMsgId, String a_sText, String a_sTime, boolean a_bMine, boolean a_bRead)
    {
      m_iMsgId = a_iMsgId;
      // Copies of the strings are stored; a null text or time throws NullPointerException here.
      m_sText = new String (a_sText);
      m_sTime = new String (a_sTime);
      m_bMine = a_bMine;
      m_bRead = a_bRead;
    }
  }

  public ListAdapterChat (Context a_pContext)
  {
    m_rParent = a_pContext;
    m_vMsgItems = new ArrayList<MsgItem> ();
  }

  public ListAdapterChat (Context a_rParent, Bundle savedInstanceState)
  {
    m_rParent = a_rParent;
    m_vMsgItems = new ArrayList<MsgItem> ();
  }

  // add a message to the list
  public void addItem (long a_iMsgId, String a_sText, String a_sTime, boolean a_bMine, boolean a_bRead)
  {
    MsgItem rItem;
    rItem = new MsgItem (a_iMsgId, a_sText, a_sTime, a_bMine, a_bRead);
    m_vMsgItems.add (rItem);
    notifyDataSetChanged (); // force listview to update
  }

  public void setItemRead (int a_iIndex, boolean a_bRead)
  {
    int iCount = getCount ();
    MsgItem rItem;
    // Out-of-range indexes, including any index on an empty list, are ignored without notifying
    // the view.
    if (a_iIndex >= 0 && a_iIndex < iCount && a_iIndex < m_vMsgItems.size ())
    {
      rItem = m_vMsgItems.get (a_iIndex);
      rItem.m_bRead = a_bRead;
      m_vMsgItems.set (a_iIndex, rItem);
      notifyDataSetChanged (); // force listview to update
    }
  }

  // reset the list of Items
  public void reset ()
  {
    m_vMsgItems.clear ();
    notifyDataSetChanged (); // force listview to update
  }

  public void onSaveInstanceState (Bundle savedInstanceState)
  {
  }

  @Override
  public int getCount ()
  {
    return m_vMsgItems.size ();
  }
  
  // Return message id
  @Override
  public Object getItem (int position)
  {
    // Returns the message id boxed as a Long, not the MsgItem; an out-of-range position throws
    // IndexOutOfBoundsException.
    return m_vMsgItems.get (position).m_iMsgId;
  }

  // Return message id
  @Override
  public long getItemId (int position)
  {
    return m_vMsgItems.get (position).m_iMsgId;
  }

  @Override
  public View getView (final int position, View convertView, ViewGroup parent)
  {
    final MsgItem rItem = m_vMsgItems.get (position);

    // A new ChatAdapterView is built over the item on every call.
    View v = new ChatAdapterView (m_rParent, rItem);
    return v;
  }


}
