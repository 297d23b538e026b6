/*
 * Shows up to six label-and-dropdown pairs of radio parameters whose captions, items, visibility,
 * enabled state and selection all come from a native object created in onCreateView and reached
 * through the handle m_pSelParametriRadio. A user pick goes to that object through
 * SetCurSelOfCombo, and when that call returns true loadCombo rebuilds every adapter and re-reads
 * every selection; the Default and Channels buttons and saved-state restores end the same way. A
 * modality worked out from two inherited flags decides whether the Channels button shows, whether
 * canAdvance checks the native configuration, whether going back starts the background
 * configuration task and how saveData confirms. saveData frees the native handle as its last step,
 * so native calls belong between onCreateView and saveData.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ArrayValueAdapter;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GProgressDialog;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * The native handle is the single source of truth for the six dropdowns; the Java adapters and the
 * m_iCmbNSel fields are caches rebuilt or updated from it.
 */
public 	class     JUserProf_PgT_RadioParam
extends   JUserProfileFragment
{

  /**
   * Page modality, chosen once in onCreateView from the two inherited flags; each constant carries
   * an int code, with -1 for the unset case.
   */
  public enum eDlgModality
  {
    eDlgNull(-1),
    eDlgInEditProfile(0),
    eDlgInInitialConfig(1),
    eDlgInSigleMode(2);

    /**
     * Integer code matched by ValtoEnum; the four codes are distinct, so at most one constant can
     * match.
     */
    public final int m_iValue;

    private eDlgModality(int a_iValue)
    {
      this.m_iValue = a_iValue;
    }

    //Returns the modality with the given value, or null if none matches
    public static eDlgModality ValtoEnum(int val)          { eDlgModality RetVal = null;
      // Linear scan over the constants, for example ValtoEnum(1) stops at eDlgInInitialConfig,
      // while ValtoEnum(5) checks all four and leaves null.
      for(eDlgModality  tempTab: eDlgModality.values()) {
        if(tempTab.m_iValue == val){ RetVal = tempTab;break;}}

      return RetVal;
    }
  }

  /**
   * Bundle keys under which onSaveInstanceState stores the six on-screen positions and
   * onCreateView reads them back, numbered like the native combo indexes 1 to 6.
   */
  static final String SAVED_BUNDLE_CMB1           = "nCmb1";
  static final String SAVED_BUNDLE_CMB2           = "nCmb2";
  static final String SAVED_BUNDLE_CMB3           = "nCmb3";
  static final String SAVED_BUNDLE_CMB4           = "nCmb4";
  static final String SAVED_BUNDLE_CMB5           = "nCmb5";
  static final String SAVED_BUNDLE_CMB6           = "nCmb6";
  static final String INTENT_EXTRA_GETCHANNELS    = "bGetChannels";

  /**
   * Activity captured in onCreateView so the background task can build its progress dialog on it.
   */
  private Activity                 m_MainActivity = null;
  /**
   * Replaced by a new instance on each onButtonBack, since an AsyncTask instance can be executed
   * only once.
   */
  private JConfigRadioTask         m_ConfigRadioTask;
  /**
   * Native handle from SelParametriRadio_New, passed to every native call here and released by
   * SelParametriRadio_Delete in saveData.
   */
  long                             m_pSelParametriRadio;

  eDlgModality                     m_eDlgModality;

  /**
   * Each adapter pairs an item's display text with its native integer data; getValue(position)
   * yields the data sent back through SetCurSelOfCombo.
   */
  ArrayValueAdapter<Integer>       m_avaItemCombo1;
  ArrayValueAdapter<Integer>       m_avaItemCombo2;
  ArrayValueAdapter<Integer>       m_avaItemCombo3;
  ArrayValueAdapter<Integer>       m_avaItemCombo4;
  ArrayValueAdapter<Integer>       m_avaItemCombo5;
  ArrayValueAdapter<Integer>       m_avaItemCombo6;

  TextView            m_Lbl1, m_Lbl2, m_Lbl3, m_Lbl4, m_Lbl5, m_Lbl6;
  GSpinner            m_Cmb1, m_Cmb2, m_Cmb3, m_Cmb4, m_Cmb5, m_Cmb6;
  Button              m_BtnDefault, m_BtnChannels;

  @Override
  public View onCreateView(LayoutInflater    inflater,
                           ViewGroup         container,
                           Bundle            savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);

    View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageconnradio_gps18, container, false);

    String sTitle = "";
    // When hosted by JDlgUserProfileMain the title becomes the profile dialog title and the radio
    // page title joined by " - "; any other host shows only the radio page title.
    if(getActivity().getClass() == JDlgUserProfileMain.class)
    {
      sTitle  = getResources().getString(R.string.ProfileStrum_DlgTitle);
      String sSubTitle = getResources().getString(R.string.ConnRadio_DlgTitle);
      sTitle += " - " + sSubTitle;
    }
    else
    {
      sTitle = getResources().getString(R.string.ConnRadio_DlgTitle);
    }
    getActivity().setTitle(sTitle);

    m_Lbl1    = (TextView) l_RetView.findViewById(R.id.connradio_lbl1);
    m_Lbl2    = (TextView) l_RetView.findViewById(R.id.connradio_lbl2);
    m_Lbl3    = (TextView) l_RetView.findViewById(R.id.connradio_lbl3);
    m_Lbl4    = (TextView) l_RetView.findViewById(R.id.connradio_lbl4);
    m_Lbl5    = (TextView) l_RetView.findViewById(R.id.connradio_lbl5);
    m_Lbl6    = (TextView) l_RetView.findViewById(R.id.connradio_lbl6);
    m_Cmb1    = (GSpinner) l_RetView.findViewById(R.id.connradio_cmb1);
    m_Cmb2    = (GSpinner) l_RetView.findViewById(R.id.connradio_cmb2);
    m_Cmb3    = (GSpinner) l_RetView.findViewById(R.id.connradio_cmb3);
    m_Cmb4    = (GSpinner) l_RetView.findViewById(R.id.connradio_cmb4);
    m_Cmb5    = (GSpinner) l_RetView.findViewById(R.id.connradio_cmb5);
    m_Cmb6    = (GSpinner) l_RetView.findViewById(R.id.connradio_cmb6);

    m_BtnDefault      = (Button) l_RetView.findViewById(R.id.connradio_btnDefault);
    m_BtnChannels     = (Button) l_RetView.findViewById(R.id.connradio_btnChannels);

    // The native object is built from the user profile, the GPS instrument list and the
    // get-channels flag; everything the page shows is read back from it.
    m_pSelParametriRadio = NativeLibGmw4cmsa.SelParametriRadio_New(m_pUserProfile,
                                                                   NativeLibGmw8flce.GetStrumentiGps(),
                                                                   m_bGetChannels);

    m_avaItemCombo1 = new ArrayValueAdapter<Integer>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
    m_avaItemCombo2 = new ArrayValueAdapter<Integer>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
    m_avaItemCombo3 = new ArrayValueAdapter<Integer>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
    m_avaItemCombo4 = new ArrayValueAdapter<Integer>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
    m_avaItemCombo5 = new ArrayValueAdapter<Integer>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
    m_avaItemCombo6 = new ArrayValueAdapter<Integer>(l_RetView.getContext(), android.R.layout.simple_spinner_item);

    m_MainActivity = getActivity();
    m_eDlgModality = eDlgModality.eDlgNull;

    // Neither flag set gives edit-profile, only get-channels gives initial config, both give
    // single mode; m_bShowSingol without get-channels leaves eDlgNull, so the Channels button
    // stays hidden, canAdvance returns true, onButtonBack does nothing and saveData only frees the
    // handle.
    if(!m_bShowSingol && !m_bGetChannels)                m_eDlgModality = eDlgModality.eDlgInEditProfile;
    else if(!m_bShowSingol && m_bGetChannels)            m_eDlgModality = eDlgModality.eDlgInInitialConfig;
    else if(m_bShowSingol && m_bGetChannels)             m_eDlgModality = eDlgModality.eDlgInSigleMode;

    // Labels first, then loadCombo fills the adapters and sets each dropdown to the native current
    // selection, which the fresh-start branch below then caches.
    loadLabels();
    loadCombo();
    if(savedInstanceState == null)
    {
      // Caching the positions loadCombo just applied means the listener's change check ignores
      // selection callbacks that merely report them.
      m_iCmb1Sel = m_Cmb1.getSelectedItemPosition();
      m_iCmb2Sel = m_Cmb2.getSelectedItemPosition();
      m_iCmb3Sel = m_Cmb3.getSelectedItemPosition();
      m_iCmb4Sel = m_Cmb4.getSelectedItemPosition();
      m_iCmb5Sel = m_Cmb5.getSelectedItemPosition();
      m_iCmb6Sel = m_Cmb6.getSelectedItemPosition();
    }
    else
    {
      // Bundle.getInt returns 0 for an absent key, so a missing entry restores the first item.
      m_iCmb1Sel = savedInstanceState.getInt(SAVED_BUNDLE_CMB1);
      m_iCmb2Sel = savedInstanceState.getInt(SAVED_BUNDLE_CMB2);
      m_iCmb3Sel = savedInstanceState.getInt(SAVED_BUNDLE_CMB3);
      m_iCmb4Sel = savedInstanceState.getInt(SAVED_BUNDLE_CMB4);
      m_iCmb5Sel = savedInstanceState.getInt(SAVED_BUNDLE_CMB5);
      m_iCmb6Sel = savedInstanceState.getInt(SAVED_BUNDLE_CMB6);
      // The new native object starts from its own defaults, so it is given the saved positions too.
      restoreCmbSel(1, m_iCmb1Sel, m_avaItemCombo1);
      restoreCmbSel(2, m_iCmb2Sel, m_avaItemCombo2);
      restoreCmbSel(3, m_iCmb3Sel, m_avaItemCombo3);
      restoreCmbSel(4, m_iCmb4Sel, m_avaItemCombo4);
      restoreCmbSel(5, m_iCmb5Sel, m_avaItemCombo5);
      restoreCmbSel(6, m_iCmb6Sel, m_avaItemCombo6);
    }

    //Collego gli ascoltatori
    m_Cmb1.setOnItemSelectedListener(CmbSelChangeListener);
    m_Cmb2.setOnItemSelectedListener(CmbSelChangeListener);
    m_Cmb3.setOnItemSelectedListener(CmbSelChangeListener);
    m_Cmb4.setOnItemSelectedListener(CmbSelChangeListener);
    m_Cmb5.setOnItemSelectedListener(CmbSelChangeListener);
    m_Cmb6.setOnItemSelectedListener(CmbSelChangeListener);

    m_BtnDefault.setOnClickListener(BtnDefaultClickListener);
    m_BtnChannels.setOnClickListener(BtnChannelsClickListener);

    return l_RetView;
  }


  /**
   * Pushes one saved position into the native object, skipping positions outside the current list
   * such as -1; with a four-item adapter, a saved 3 sends item 3's data, a saved 4 is ignored.
   * Only a true native result triggers loadCombo, and since that rebuilds all adapters, each later
   * call in the 1-to-6 order checks its range against the refreshed lists.
   */
  private void restoreCmbSel(int a_iCombo, int a_iSel, ArrayValueAdapter<Integer> a_avaItems)
  {
    if(a_iSel >= 0 && a_iSel < a_avaItems.getCount() &&
       NativeLibGmw4cmsa.SelParametriRadio_SetCurSelOfCombo(m_pSelParametriRadio, a_iCombo, a_iSel, a_avaItems.getValue(a_iSel)))
      loadCombo();
  }


  //================================================================================
  //Eventi del Fragment
  @Override public void onResume()
  {
    // Reapplies the cached positions on every resume; for a restored instance this puts the saved
    // positions on screen after loadCombo applied the native ones.
    super.onResume();
    //Setto il combo box
    m_Cmb1.setSelection(m_iCmb1Sel);
    m_Cmb2.setSelection(m_iCmb2Sel);
    m_Cmb3.setSelection(m_iCmb3Sel);
    m_Cmb4.setSelection(m_iCmb4Sel);
    m_Cmb5.setSelection(m_iCmb5Sel);
    m_Cmb6.setSelection(m_iCmb6Sel);
  }


  //================================================================================
  //Metodi riguardanti la scheda
  public void loadLabels()
  {
    m_Lbl1.setText(NativeLibGmw4cmsa.SelParametriRadio_GetLabelOfCombo(m_pSelParametriRadio, 1));
    m_Lbl2.setText(NativeLibGmw4cmsa.SelParametriRadio_GetLabelOfCombo(m_pSelParametriRadio, 2));
    m_Lbl3.setText(NativeLibGmw4cmsa.SelParametriRadio_GetLabelOfCombo(m_pSelParametriRadio, 3));
    m_Lbl4.setText(NativeLibGmw4cmsa.SelParametriRadio_GetLabelOfCombo(m_pSelParametriRadio, 4));
    m_Lbl5.setText(NativeLibGmw4cmsa.SelParametriRadio_GetLabelOfCombo(m_pSelParametriRadio, 5));
    m_Lbl6.setText(NativeLibGmw4cmsa.SelParametriRadio_GetLabelOfCombo(m_pSelParametriRadio, 6));
  }

  /**
   * Rebuilds the page from the native object in a fixed order: visibility and enabled state of
   * each pair, the Channels button, the items of every adapter, and last each current selection.
   */
  public void loadCombo()
  {
    // A label and its dropdown read the same native visibility flag, so they appear and disappear
    // together.
    m_Lbl1.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(m_pSelParametriRadio, 1)  ? View.VISIBLE : View.GONE);
    m_Lbl2.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(m_pSelParametriRadio, 2)  ? View.VISIBLE : View.GONE);
    m_Lbl3.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(m_pSelParametriRadio, 3)  ? View.VISIBLE : View.GONE);
    m_Lbl4.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(m_pSelParametriRadio, 4)  ? View.VISIBLE : View.GONE);
    m_Lbl5.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(m_pSelParametriRadio, 5)  ? View.VISIBLE : View.GONE);
    m_Lbl6.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(m_pSelParametriRadio, 6)  ? View.VISIBLE : View.GONE);

    m_Cmb1.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(m_pSelParametriRadio, 1) ? View.VISIBLE : View.GONE);
    m_Cmb2.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(m_pSelParametriRadio, 2) ? View.VISIBLE : View.GONE);
    m_Cmb3.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(m_pSelParametriRadio, 3) ? View.VISIBLE : View.GONE);
    m_Cmb4.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(m_pSelParametriRadio, 4) ? View.VISIBLE : View.GONE);
    m_Cmb5.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(m_pSelParametriRadio, 5) ? View.VISIBLE : View.GONE);
    m_Cmb6.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(m_pSelParametriRadio, 6) ? View.VISIBLE : View.GONE);

    m_Cmb1.setEnabled(NativeLibGmw4cmsa.SelParametriRadio_IsEnabledCombo(m_pSelParametriRadio, 1));
    m_Cmb2.setEnabled(NativeLibGmw4cmsa.SelParametriRadio_IsEnabledCombo(m_pSelParametriRadio, 2));
    m_Cmb3.setEnabled(NativeLibGmw4cmsa.SelParametriRadio_IsEnabledCombo(m_pSelParametriRadio, 3));
    m_Cmb4.setEnabled(NativeLibGmw4cmsa.SelParametriRadio_IsEnabledCombo(m_pSelParametriRadio, 4));
    m_Cmb5.setEnabled(NativeLibGmw4cmsa.SelParametriRadio_IsEnabledCombo(m_pSelParametriRadio, 5));
    m_Cmb6.setEnabled(NativeLibGmw4cmsa.SelParametriRadio_IsEnabledCombo(m_pSelParametriRadio, 6));


    // The Channels button shows only in the two get-channels modalities and only while combo 6 is
    // visible; whether it can be clicked is a separate native check below.
    boolean bGetChanels = (m_eDlgModality == eDlgModality.eDlgInInitialConfig || m_eDlgModality == eDlgModality.eDlgInSigleMode)
                           &&
                           NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(m_pSelParametriRadio, 6);

    m_BtnChannels.setVisibility(!bGetChanels ? View.GONE : View.VISIBLE);
    m_BtnChannels.setEnabled(NativeLibGmw4cmsa.SelParametriRadio_IsPossibleToGetChannels(m_pSelParametriRadio));

    // Indexes 1 to 6 match the native combo numbering; each pass clears one adapter, refills it
    // item by item, then binds it to its dropdown.
    for(int iCombo = 1; iCombo < 7; iCombo++)
    {
      //-----------------------------------------------------------------------
      //Riempio l'array adapter
      switch(iCombo)
      {
        case 1: m_avaItemCombo1.clear();break;
        case 2: m_avaItemCombo2.clear();break;
        case 3: m_avaItemCombo3.clear();break;
        case 4: m_avaItemCombo4.clear();break;
        case 5: m_avaItemCombo5.clear();break;
        case 6: m_avaItemCombo6.clear();break;
      }

      int iNoItems = NativeLibGmw4cmsa.SelParametriRadio_GetItemCountOfCombo(m_pSelParametriRadio, iCombo);
      for(int iItem = 0; iItem < iNoItems; iItem++)
      {
        // Text and data are read at the same item index, so adapter position N always maps to
        // native item N of that combo.
        String  sText = NativeLibGmw4cmsa.SelParametriRadio_GetItemTextOfCombo(m_pSelParametriRadio, iCombo, iItem);
        int     iData = NativeLibGmw4cmsa.SelParametriRadio_GetItemDataOfCombo(m_pSelParametriRadio,  iCombo, iItem);

        switch(iCombo)
        {
          case 1: m_avaItemCombo1.add(sText, iData);break;
          case 2: m_avaItemCombo2.add(sText, iData);break;
          case 3: m_avaItemCombo3.add(sText, iData);break;
          case 4: m_avaItemCombo4.add(sText, iData);break;
          case 5: m_avaItemCombo5.add(sText, iData);break;
          case 6: m_avaItemCombo6.add(sText, iData);break;
        }
      }

      //-----------------------------------------------------------------------
      //Setto il combo box
      switch(iCombo)
      {
        case 1: m_Cmb1.setAdapterItemValue(m_avaItemCombo1);
          break;
        case 2: m_Cmb2.setAdapterItemValue(m_avaItemCombo2);
          break;
        case 3: m_Cmb3.setAdapterItemValue(m_avaItemCombo3);
          break;
        case 4: m_Cmb4.setAdapterItemValue(m_avaItemCombo4);
          break;
        case 5: m_Cmb5.setAdapterItemValue(m_avaItemCombo5);
          break;
        case 6: m_Cmb6.setAdapterItemValue(m_avaItemCombo6);
          break;
      }
    }

    // These positions come from the native object, not from the caches; when a dropdown moves, its
    // callback reports a position unlike the cache, and the listener sends it back and updates the
    // cache.
    m_Cmb1.setSelection(NativeLibGmw4cmsa.SelParametriRadio_GetCurSelOfCombo(m_pSelParametriRadio, 1));
    m_Cmb2.setSelection(NativeLibGmw4cmsa.SelParametriRadio_GetCurSelOfCombo(m_pSelParametriRadio, 2));
    m_Cmb3.setSelection(NativeLibGmw4cmsa.SelParametriRadio_GetCurSelOfCombo(m_pSelParametriRadio, 3));
    m_Cmb4.setSelection(NativeLibGmw4cmsa.SelParametriRadio_GetCurSelOfCombo(m_pSelParametriRadio, 4));
    m_Cmb5.setSelection(NativeLibGmw4cmsa.SelParametriRadio_GetCurSelOfCombo(m_pSelParametriRadio, 5));
    m_Cmb6.setSelection(NativeLibGmw4cmsa.SelParametriRadio_GetCurSelOfCombo(m_pSelParametriRadio, 6));
  }

  /**
   * Saves the on-screen positions rather than the cached fields; onCreateView reads them back
   * under the same keys.
   */
  @Override public void onSaveInstanceState(Bundle savedInstanceState)
  {
    savedInstanceState.putInt(SAVED_BUNDLE_CMB1, m_Cmb1.getSelectedItemPosition());
    savedInstanceState.putInt(SAVED_BUNDLE_CMB2, m_Cmb2.getSelectedItemPosition());
    savedInstanceState.putInt(SAVED_BUNDLE_CMB3, m_Cmb3.getSelectedItemPosition());
    savedInstanceState.putInt(SAVED_BUNDLE_CMB4, m_Cmb4.getSelectedItemPosition());
    savedInstanceState.putInt(SAVED_BUNDLE_CMB5, m_Cmb5.getSelectedItemPosition());
    savedInstanceState.putInt(SAVED_BUNDLE_CMB6, m_Cmb6.getSelectedItemPosition());

    super.onSaveInstanceState(savedInstanceState);
  }

  /**
   * Returns true at once outside the two get-channels modalities; inside them it also requires the
   * native configuration to be done and unmodified. Otherwise it shows a yes/no alert and returns
   * false, and only a yes answer advances the page, through the positive listener.
   */
  @Override
  public boolean canAdvance()
  {
    boolean bCanAdvance = false;
    boolean bConfigSet  = true;
    // Cleared when the native side reports a modification, so true here means no pending
    // modification.
    boolean bConfigModified   = true;

    if(m_eDlgModality == eDlgModality.eDlgInInitialConfig ||
       m_eDlgModality == eDlgModality.eDlgInSigleMode)
    {
      // The modification check runs only when configuration is done, so "not done" takes
      // precedence over "modified".
      if(!NativeLibGmw4cmsa.SelParametriRadio_IsConfigurationDone(m_pSelParametriRadio))
      {
        bConfigSet = false;
      }
      else
      {
        if(NativeLibGmw4cmsa.SelParametriRadio_IsConfigurationModified(m_pSelParametriRadio))
          bConfigModified = false;
      }
    }

    // The builder takes the page view's context, so this needs the view to exist when canAdvance
    // is called.
    AlertDialog.Builder l_DlgAlert = new AlertDialog.Builder(getView().getContext());
    l_DlgAlert.setTitle(R.string.app_name);
    l_DlgAlert.setIcon(android.R.drawable.ic_dialog_alert);

    if(!bConfigSet)
    {
      l_DlgAlert.setPositiveButton(R.string.MsgResYes, OnClickAlertDialogPositiveButton);
      l_DlgAlert.setNegativeButton(R.string.MsgResNo, OnClickAlertDialogNegativeButton);
      l_DlgAlert.setMessage(R.string.ToastMsgConfigFail);

      l_DlgAlert.create().show();
    }
    else if(!bConfigModified)
    {
      l_DlgAlert.setPositiveButton(R.string.MsgResYes, OnClickAlertDialogPositiveButton);
      l_DlgAlert.setNegativeButton(R.string.MsgResNo, OnClickAlertDialogNegativeButton);
      l_DlgAlert.setMessage(R.string.ToastMsgConfigModified);

      l_DlgAlert.create().show();
    }
    else
    {
      bCanAdvance = true;
    }

    return bCanAdvance;
  }

  @Override
  public void onButtonBack()
  {
    // Only the two get-channels modalities start a background configuration run on back; the
    // others do nothing here.
    if(m_eDlgModality == eDlgModality.eDlgInInitialConfig ||
      m_eDlgModality == eDlgModality.eDlgInSigleMode)
    {
      if(m_eDlgModality == eDlgModality.eDlgInInitialConfig ||
         m_eDlgModality == eDlgModality.eDlgInSigleMode)
      {
        m_ConfigRadioTask = new JUserProf_PgT_RadioParam.JConfigRadioTask();
        m_ConfigRadioTask.execute();
      }
    }
  }

  @Override
  public void saveData()
  {
    // Edit-profile confirms with false, initial config with true, and single mode confirms
    // nothing; every path then frees the native handle, so no native call on m_pSelParametriRadio
    // may follow saveData.
    if(m_eDlgModality == eDlgModality.eDlgInEditProfile)
    {
      NativeLibGmw4cmsa.SelParametriRadio_ConfirmData(m_pSelParametriRadio, false, m_stUserProfile);
    }
    else if(m_eDlgModality == eDlgModality.eDlgInInitialConfig)
    {
      NativeLibGmw4cmsa.SelParametriRadio_ConfirmData(m_pSelParametriRadio, true, m_stUserProfile);
    }

    NativeLibGmw4cmsa.SelParametriRadio_Delete(m_pSelParametriRadio);
  }

  //================================================================================
  //Dialog
  DialogInterface.OnClickListener OnClickAlertDialogPositiveButton = new DialogInterface.OnClickListener()
  {
    // Casts the host to JDlgUserProfileSinglePage and advances it, moving past the warning shown
    // by canAdvance.
    @Override public void onClick(DialogInterface a_pDialog, int which)
    {
      ((JDlgUserProfileSinglePage)getActivity()).advance();
    }
  };


  //================================================================================
  //Listeners
  AdapterView.OnItemSelectedListener CmbSelChangeListener = new AdapterView.OnItemSelectedListener()
  {
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    // One listener serves all six dropdowns, told apart by view id; a callback whose position
    // equals the cache makes no native call.
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
      if(position >= 0)
      {
        int iCurSel = position;
        int iData;
        boolean bResult = false;

        // For example, picking position 2 in dropdown 3 while m_iCmb3Sel is 0 sends item 2's data
        // to native combo 3 and caches 2; a repeat callback for 2 then matches the cache and is
        // skipped.
        if(parent.getId() == m_Cmb1.getId() && m_iCmb1Sel != iCurSel)
        {
          iData = m_avaItemCombo1.getValue(iCurSel);
          bResult  = NativeLibGmw4cmsa.SelParametriRadio_SetCurSelOfCombo(m_pSelParametriRadio, 1, iCurSel, iData);

          // The cache is updated even when the native call returns false, so the same position is
          // not resent until another one is picked.
          m_iCmb1Sel = iCurSel;
        }
        else if(parent.getId() == m_Cmb2.getId() && m_iCmb2Sel != iCurSel)
        {
          iData = m_avaItemCombo2.getValue(iCurSel);
          bResult  = NativeLibGmw4cmsa.SelParametriRadio_SetCurSelOfCombo(m_pSelParametriRadio, 2, iCurSel, iData);

          m_iCmb2Sel = iCurSel;
        }
        else if(parent.getId() == m_Cmb3.getId() && m_iCmb3Sel != iCurSel)
        {
          iData = m_avaItemCombo3.getValue(iCurSel);
          bResult  = NativeLibGmw4cmsa.SelParametriRadio_SetCurSelOfCombo(m_pSelParametriRadio, 3, iCurSel, iData);

          m_iCmb3Sel = iCurSel;
        }
        else if(parent.getId() == m_Cmb4.getId() && m_iCmb4Sel != iCurSel)
        {
          iData = m_avaItemCombo4.getValue(iCurSel);
          bResult  = NativeLibGmw4cmsa.SelParametriRadio_SetCurSelOfCombo(m_pSelParametriRadio, 4, iCurSel, iData);

          m_iCmb4Sel = iCurSel;
        }
        else if(parent.getId() == m_Cmb5.getId() && m_iCmb5Sel != iCurSel)
        {
          iData = m_avaItemCombo5.getValue(iCurSel);
          bResult  = NativeLibGmw4cmsa.SelParametriRadio_SetCurSelOfCombo(m_pSelParametriRadio, 5, iCurSel, iData);

          m_iCmb5Sel = iCurSel;
        }
        else if(parent.getId() == m_Cmb6.getId() && m_iCmb6Sel != iCurSel)
        {
          iData = m_avaItemCombo6.getValue(iCurSel);
          bResult  = NativeLibGmw4cmsa.SelParametriRadio_SetCurSelOfCombo(m_pSelParametriRadio, 6, iCurSel, iData);

          m_iCmb6Sel = iCurSel;
        }

        // A true result triggers the full rebuild; false leaves every adapter and selection as it
        // is.
        if(bResult) loadCombo();
      }
    }
  };

  OnSingleClickListener BtnDefaultClickListener = new OnSingleClickListener()
  {
    @Override
    public void onSingleClick(View v)
    {
      // Reset order: defaults, then data initialization, then list recomputation, then redraw; the
      // channel fetch below ends with the same last three steps.
      NativeLibGmw4cmsa.SelParametriRadio_SetDefaults(m_pSelParametriRadio);
      NativeLibGmw4cmsa.SelParametriRadio_InitializeData(m_pSelParametriRadio);
      NativeLibGmw4cmsa.SelParametriRadio_RecomputeLists(m_pSelParametriRadio);

      loadCombo();
    }
  };

  OnSingleClickListener BtnChannelsClickListener = new OnSingleClickListener()
  {
    @Override
    public void onSingleClick(View v)
    {
      // The page is rebuilt whether or not the fetch succeeded; bRet only chooses between the info
      // and error toast.
      boolean bRet = NativeLibGmw4cmsa.SelParametriRadio_GetFrqRadio(m_pSelParametriRadio);
      NativeLibGmw4cmsa.SelParametriRadio_InitializeData(m_pSelParametriRadio);
      NativeLibGmw4cmsa.SelParametriRadio_RecomputeLists(m_pSelParametriRadio);

      loadCombo();
      if(bRet)
      {
        GToast.makeTextInfo(getActivity().getBaseContext(), R.string.ToastMsgChListUpd, Toast.LENGTH_LONG).show();
      }
      else
      {
        GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsgChListFail, Toast.LENGTH_LONG).show();
      }
    }
  };


  /**
   * Runs the native radio configuration off the UI thread, with a progress dialog shown from
   * onPreExecute until onPostExecute or onCancelled dismisses it.
   */
  public class JConfigRadioTask
  extends      AsyncTask<Void, Integer, Boolean>
  {
    private GProgressDialog   m_ProgressDialog = null;

    @Override
    protected Boolean doInBackground (Void... dummy)
    {
      // Naming the worker thread makes this run recognizable in thread listings.
      Thread.currentThread().setName("Configuration Radio");
      // Runs on the worker thread; the result reaches onPostExecute on the UI thread.
      boolean bRet = NativeLibGmw4cmsa.SelParametriRadio_ConfigureRadio(m_pSelParametriRadio);
      return bRet;
    }

    @Override
    protected void onPreExecute ()
    {
      // Uses the activity captured in onCreateView as the dialog context.
      m_ProgressDialog = new GProgressDialog(m_MainActivity);
      m_ProgressDialog.setTitle(R.string.ConnRadio_PrgDlgTitle);
      m_ProgressDialog.setMessage(getResources().getString(R.string.ConnRadio_MsgConfig));
      m_ProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate (Integer... progress)
    {
    }

    @Override
    protected void onPostExecute (Boolean a_bResult)
    {
      // Dismissed before the toast; the toast reads getActivity, so the fragment must still be
      // attached when the task finishes.
      m_ProgressDialog.dismiss();
      if(a_bResult)
      {
        GToast.makeTextInfo(getActivity().getBaseContext(), R.string.ToastMsgModemSetupDone, Toast.LENGTH_LONG).show();
      }
      else
      {
        GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsgModemSetupFail, Toast.LENGTH_LONG).show();
      }
    }

    @Override
    protected void onCancelled ()
    {
      // Cancellation skips onPostExecute, so the dialog must be dismissed here as well.
      m_ProgressDialog.dismiss();
      super.onCancelled();
    }
  };

  /**
   * Cached positions of dropdowns 6 to 1, -1 until onCreateView fills them; the listener compares
   * against them to skip callbacks that report no change.
   */
  int   m_iCmb6Sel = -1;
  int   m_iCmb5Sel = -1;
  int   m_iCmb4Sel = -1;
  int   m_iCmb3Sel = -1;
  int   m_iCmb2Sel = -1;
  int   m_iCmb1Sel = -1;
}
