/*
 * Drives the page where the user picks whether the point being edited is a fiduciary point or a
 * user point, and which of four user-point types it has. It also handles a flag checkbox. The page
 * state is loaded from the native point m_MainDlg.oriTmp by setActive, or from the saved Bundle
 * after rotation. The radio listeners keep the point's secondary text in step with the selection
 * as it changes. canAdvance validates the point name according to its kind, and saveData writes
 * the type and the flag back to the point.
 */
package lannebex.mercurio.pregeo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;

//============================================================
public class JFragPregeoRiga8Edit_SelType extends JPregeoRiga8EditFragment
{
  //------------------------------------------------------------
  static final String SAVED_BUNDLE_SELRADPT = "iRadPt";
  /**
   * Bundle keys under which onSaveInstanceState stores both groups' checked ids and the checkbox
   * state, read back in onCreateView.
   */
  static final String SAVED_BUNDLE_SELRADTYPE = "iRadType";
  static final String SAVED_BUNDLE_CHKNOPG = "bChkNoPg";

  protected RadioGroup m_RadPt;
  protected RadioButton m_RadPtFid;
  protected RadioButton m_RadPtUser;

  /**
   * The four type buttons stand, in order, for the point types 0 to 3 read by Ori_GetTipoPunto and
   * written by Ori_SetTipoPunto.
   */
  protected RadioGroup m_RadType;
  protected RadioButton m_RadTypeRifFr;
  protected RadioButton m_RadTypeModest;
  protected RadioButton m_RadTypeNoMis;
  protected RadioButton m_RadTypePtAus;

  protected CheckBox m_ChkNoPg;

  //------------------------------------------------------------
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // super.onCreateView sets m_MainDlg, which setActive and both listeners read, so it has to run
    // first.
    super.onCreateView(inflater, container, savedInstanceState);
    View  l_RetView;
    l_RetView = inflater.inflate(R.layout.lpg_fragment_mercurio_riga8_edit_seltype, container, false);
    //
    m_RadPt = (RadioGroup) l_RetView.findViewById(R.id.riga8edit_seltype_radGroupPt);
    m_RadPtFid = (RadioButton) l_RetView.findViewById(R.id.riga8edit_seltype_radPtFid);
    m_RadPtUser = (RadioButton) l_RetView.findViewById(R.id.riga8edit_seltype_radPtUser);
    //
    m_RadType = (RadioGroup) l_RetView.findViewById(R.id.riga8edit_seltype_radioGroupType);
    m_RadTypeRifFr = (RadioButton) l_RetView.findViewById(R.id.riga8edit_seltype_radRifFr);
    m_RadTypeModest = (RadioButton) l_RetView.findViewById(R.id.riga8edit_seltype_radModest);
    m_RadTypeNoMis = (RadioButton) l_RetView.findViewById(R.id.riga8edit_seltype_radNoMis);
    m_RadTypePtAus = (RadioButton) l_RetView.findViewById(R.id.riga8edit_seltype_radPtAus);
    //
    m_ChkNoPg = (CheckBox) l_RetView.findViewById(R.id.riga8edit_seltype_chkNoPg);
    //
    m_RadPt.setOnCheckedChangeListener(RadPtOnCheckedChangeListener);
    // Listeners are attached before setActive or the restore runs, so the programmatic checks
    // below also run the listener logic.
    m_RadType.setOnCheckedChangeListener(RadTypeOnCheckedChangeListener);
    //
    if (savedInstanceState == null)
      setActive();
    else
    {
      // The point group is restored first because its listener re-selects a type from the native
      // point; the type restore that follows then overrides it with the saved choice. A saved -1
      // (nothing checked) clears the group.
      m_RadPt.check(savedInstanceState.getInt(SAVED_BUNDLE_SELRADPT));
      m_RadType.check(savedInstanceState.getInt(SAVED_BUNDLE_SELRADTYPE));
      m_ChkNoPg.setChecked(savedInstanceState.getBoolean(SAVED_BUNDLE_CHKNOPG));
    }
    return l_RetView;
  }

  //------------------------------------------------------------
  RadioGroup.OnCheckedChangeListener RadPtOnCheckedChangeListener =
    new RadioGroup.OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(RadioGroup a_group, int a_checkedId)
    {
      long l_pOri;
      l_pOri = m_MainDlg.oriTmp;
      if((a_checkedId == R.id.riga8edit_seltype_radPtFid) && m_RadPtFid.isChecked())
      {
        // Choosing fiduciary clears the secondary text, and -1 unchecks and disables every type
        // button.
        NativeLibGmw2dtgn.Egn_SetSecScri(l_pOri, "");
        updateUserPointType(-1);
      }
      if((a_checkedId == R.id.riga8edit_seltype_radPtUser) && m_RadPtUser.isChecked())
      {
        int l_nType;
        l_nType = NativeLibGmw3dtlc.Ori_GetTipoPunto(l_pOri);
        // Out-of-range types fall back to 0; for example, -1 from a point stored as fiduciary
        // selects the Rif. Front. button.
        if((l_nType < 0) || (l_nType > 3))
          l_nType = 0;
        // setChecked inside updateUserPointType also notifies the type group's listener, so type 3
        // sets the description text and types 0 to 2 clear it.
        updateUserPointType(l_nType);
        switch(l_nType)
        {
          case 0:   // Rif. Front.
            m_RadType.check(R.id.riga8edit_seltype_radRifFr);
            break;
          case 1:   // Modest.
            m_RadType.check(R.id.riga8edit_seltype_radModest);
            break;
          case 2:   // No-Misur.
            m_RadType.check(R.id.riga8edit_seltype_radNoMis);
            break;
          case 3:   // Pt. Aus.
            m_RadType.check(R.id.riga8edit_seltype_radPtAus);
            break;
        }
      }
    }
  };

  //------------------------------------------------------------
  RadioGroup.OnCheckedChangeListener RadTypeOnCheckedChangeListener =
    new RadioGroup.OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(RadioGroup a_group, int a_checkedId)
    {
      // Pt. Aus. writes the Riga8Edit_PntDesc string as secondary text, while the other three
      // types clear it. When no type button is checked, neither branch runs and the text is left
      // as it is.
      if((a_checkedId == R.id.riga8edit_seltype_radPtAus) && m_RadTypePtAus.isChecked())
        NativeLibGmw2dtgn.Egn_SetSecScri(m_MainDlg.oriTmp, 
          getResources().getString(R.string.Riga8Edit_PntDesc));
      else if(m_RadTypeRifFr.isChecked() || m_RadTypeModest.isChecked() || 
        m_RadTypeNoMis.isChecked())
      {
        NativeLibGmw2dtgn.Egn_SetSecScri(m_MainDlg.oriTmp, "");
      }
    }
  };

  //------------------------------------------------------------
  public void updateUserPointType(int a_nType)
  {
    // A value from 0 to 3 checks exactly that button; any other value, such as -1, unchecks all
    // four.
    m_RadTypeRifFr.setChecked(a_nType == 0);
    m_RadTypeModest.setChecked(a_nType == 1);
    m_RadTypeNoMis.setChecked(a_nType == 2);
    m_RadTypePtAus.setChecked(a_nType == 3);
    boolean l_bEnable;
    // The type buttons are usable only for a real type; -1 greys them out for fiduciary points.
    l_bEnable = a_nType >= 0;
    m_RadTypeRifFr.setEnabled(l_bEnable);
    m_RadTypeModest.setEnabled(l_bEnable);
    m_RadTypeNoMis.setEnabled(l_bEnable);
    m_RadTypePtAus.setEnabled(l_bEnable);
  }

  //------------------------------------------------------------
  @Override
  public void setActive()
  {
    long l_pOri;
    l_pOri = m_MainDlg.oriTmp;
    int l_nType;
    l_nType = NativeLibGmw3dtlc.Ori_GetTipoPunto(l_pOri);
    // -1 from the native point means fiduciary; checking a button here fires
    // RadPtOnCheckedChangeListener.
    if(l_nType == -1)
    {
      m_RadPtFid.setChecked(true); m_RadPtUser.setChecked(false);
    }
    else
    {
      m_RadPtFid.setChecked(false);
      m_RadPtUser.setChecked(true);
      // Any other out-of-range value becomes type 0, the same rule as the listener applies.
      if((l_nType < 0) || (l_nType > 3))
        l_nType = 0;
    }
    updateUserPointType(l_nType);
    // The secondary text is copied from m_MainDlg.ori after the radio updates, because those fire
    // listeners that overwrite the text of oriTmp. Doing it last makes the stored text win.
    NativeLibGmw2dtgn.Egn_SetSecScri(l_pOri, 
      NativeLibGmw2dtgn.Egn_GetSecScri(m_MainDlg.ori));
    // The checkbox mirrors code 22 of the point; saveData writes the same code back.
    m_ChkNoPg.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(l_pOri, 22/*No-Prg*/));
  }
  
  //------------------------------------------------------------
  @Override
  public boolean canAdvance()
  {
    String l_sNome;
    l_sNome = NativeLibGmw2dtgn.Egn_GetNome(m_MainDlg.oriTmp);
    // Fiduciary names are checked with FControlloNomePF8 and user names with FControlloNome. A
    // result of 0 or more shows an error toast and keeps the page; a negative result lets it
    // advance.
    if(m_RadPtFid.isChecked())
    {
      if(NativeLibGmw5stct.FControlloNomePF8(l_sNome) >= 0)
      {
        GToast.makeTextErr(m_MainDlg, getResources().getString(R.string.ToastMsgRiga8NomeFormat),
          Toast.LENGTH_LONG).show();
        return false;
      }
    }
    else
    {
      if(NativeLibGmw5stct.FControlloNome(l_sNome) >= 0)
      {
        GToast.makeTextErr(m_MainDlg, getResources().getString(R.string.ToastMsgRiga8NomeFormat),
          Toast.LENGTH_LONG).show();
        return false;
      }
    }
    return true;
  }

  //------------------------------------------------------------
  @Override
  public void saveData()
  {
    int l_nType;
    // -1 is stored for a fiduciary point, and also for a user point with no type button checked.
    if(m_RadPtUser.isChecked())
    {
      l_nType = -1;
      if(m_RadTypeRifFr.isChecked())
        l_nType = 0;
      else if(m_RadTypeModest.isChecked())
        l_nType = 1;
      else if(m_RadTypeNoMis.isChecked())
        l_nType = 2;
      else if(m_RadTypePtAus.isChecked())
        l_nType = 3;
    }
    else
      l_nType = -1;
    long l_pOri;
    l_pOri = m_MainDlg.oriTmp;
    NativeLibGmw3dtlc.Ori_SetTipoPunto(l_pOri, l_nType);
    NativeLibGmw2dtgn.Egn_SetCode(l_pOri, 22/*No-Prg*/, m_ChkNoPg.isChecked());
  }

  //------------------------------------------------------------
  @Override
  public void onSaveInstanceState(Bundle a_Bundle)
  {
    //
    // On rotation of support device, this method is called
    //
    a_Bundle.putInt(SAVED_BUNDLE_SELRADPT, m_RadPt.getCheckedRadioButtonId());
    // getCheckedRadioButtonId returns -1 when no button in the group is checked.
    a_Bundle.putInt(SAVED_BUNDLE_SELRADTYPE, m_RadType.getCheckedRadioButtonId());
    a_Bundle.putBoolean(SAVED_BUNDLE_CHKNOPG, m_ChkNoPg.isChecked());
    super.onSaveInstanceState(a_Bundle);
  }

}
