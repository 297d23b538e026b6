package lannebex.mercurio.basesupport;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lannebex.mercurio.main.R;

import java.util.ArrayList;

public class ListAdapterLastMsg extends BaseAdapter
{
  private ArrayList<LastMsgItem> m_vLastMsgItems = new ArrayList<LastMsgItem> ();
  private Activity m_rParent;
  /**
   * -1 means no row is highlighted; any index outside the list also highlights nothing.
   */
  private int m_iChosenItem = -1;
  
  public class LastMsgItem
  {
    public String m_sMainText;
    public String m_sText;
    public String m_sTime;
    public int m_iNumNewMsgs;
    public int m_iId;
    
    /** The constructor for an entry of the list */
    private LastMsgItem (String a_sMainText, String a_sText, String a_sTime, int a_iNumNewMsgs, int a_iId)
    {
      m_sMainText = new String (a_sMainText);
      m_sText = new String (a_sText);
      m_sTime = new String (a_sTime);
      m_iNumNewMsgs = a_iNumNewMsgs;
      m_iId = a_iId;
    }
  }

  public ListAdapterLastMsg (Activity a_rParent)
  {
    m_rParent = a_rParent;
    m_vLastMsgItems = new ArrayList<LastMsgItem> ();
  }

  public ListAdapterLastMsg (Activity a_rParent, Bundle savedInstanceState)
  {
    m_rParent = a_rParent;
    m_vLastMsgItems = new ArrayList<LastMsgItem> ();
  }

  // add an item to the list
  public void addItem (String a_sMainText, String a_sText, int a_iNumNewMsgs, String a_sTime, int a_iId)
  {
    LastMsgItem rItem;
    rItem = new LastMsgItem (a_sMainText, a_sText, a_sTime, a_iNumNewMsgs, a_iId);
    m_vLastMsgItems.add (rItem);
    notifyDataSetChanged (); // force listview to update
  }

  /**
   * Out-of-range indices are ignored; main text and id stay unchanged.
   */
  public void setItemValues (int a_iIndex, String a_sText, int a_iNumNewMsgs, String a_sTime)
  {
    int iCount = m_vLastMsgItems.size ();
    LastMsgItem rItem;
    if (a_iIndex >= 0 && a_iIndex < iCount)
    {
      rItem = m_vLastMsgItems.get (a_iIndex);
      rItem.m_sText = a_sText;
      rItem.m_iNumNewMsgs = a_iNumNewMsgs;
      rItem.m_sTime = a_sTime;
      notifyDataSetChanged (); // force listview to update
    }
  }

  // highlight the item at the given position
  public void setChosenItem (int a_iPosition)
  {
    m_iChosenItem = a_iPosition;
    notifyDataSetChanged (); // force listview to update
  }

  public void onSaveInstanceState (Bundle savedInstanceState)
  {
  }

  @Override
  public int getCount ()
  {
    return m_vLastMsgItems.size ();
  }
  
  // Return item id
  @Override
  public Object getItem (int position)
  {
    // Returns the id boxed as an Integer, not the LastMsgItem.
    return m_vLastMsgItems.get (position).m_iId;
  }

  // Return item id
  @Override
  public long getItemId (int position)
  {
    return m_vLastMsgItems.get (position).m_iId;
  }

  @Override
  public View getView (final int position, View convertView, ViewGroup parent)
  {
    View view = null;

    // check if the view already exists if so, no need to inflate and finding the listbox view again
    if (convertView == null)
    {
      //inflate the view by calling the layout
      LayoutInflater inflater = m_rParent.getLayoutInflater ();
      // attachToRoot is false because the list view adds the row itself.
      view = inflater.inflate (R.layout.lbs_row_listlastmsg, parent, false);
    }
    else
    {
      // Recycled rows keep their old text and color, so every field is set again below.
      view = convertView;
    }
    

    //get the TextViews and fill them with the item values
    final TextView rDevice, rText, rNumNewMsgs, rTime;
    rDevice = (TextView) view.findViewById (R.id.row_listlastmsg_device);
    rText = (TextView) view.findViewById (R.id.row_listlastmsg_text);
    rNumNewMsgs = (TextView) view.findViewById (R.id.row_listlastmsg_numnewmsgs);
    rTime = (TextView) view.findViewById (R.id.row_listlastmsg_time);

    
    // get item from array
    final LastMsgItem rItem = m_vLastMsgItems.get (position);
    
    rDevice.setText (rItem.m_sMainText);
    rText.setText (rItem.m_sText);
    // A count of 3 shows "3!"; zero or a negative count shows nothing.
    String sNumNewMsgs = (rItem.m_iNumNewMsgs > 0) ? new StringBuilder (String.valueOf (rItem.m_iNumNewMsgs)).append ("!").toString () : "";
    rNumNewMsgs.setText (sNumNewMsgs);
    rTime.setText (rItem.m_sTime);
    
    // Change item color
    if (position == m_iChosenItem)
    {
      view.setBackgroundColor (m_rParent.getResources ().getColor (android.R.color.holo_blue_light));
    }      
    else
    {
      view.setBackgroundColor (Color.TRANSPARENT);
    }

    return view;
  }

}
