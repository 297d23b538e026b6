package lannebex.mercurio.pregeo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Edits the planimetric (North, East, reliability, note) and altimetric (height, reliability,
 * note) data of the point held in m_MainDlg.oriTmp. For point type 0, the planimetric note is
 * built from the year, protocol and identification fields.
 */
public class JFragPregeoRiga8Edit_InsData extends JPregeoRiga8EditFragment {
  protected CheckBox m_ChkValidPlani, m_ChkValidAlti;
  protected EditText m_EdtNord, m_EdtEst, m_EdtNotaPlani, m_EdtAnno, m_EdtProt, m_EdtIdent, m_EdtQuota, m_EdtNotaAlti;
  protected Spinner m_CmbAttPlani, m_CmbAttAlti;
  protected ArrayAdapter<String> m_aaAttPlani, m_aaAttAlti;

  static final String SAVED_BUNDLE_SELRADPT = "iRadPt";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // Carico il layout
    View l_RetView = inflater.inflate(R.layout.lpg_fragment_mercurio_riga8_edit_insdata, container, false);

    m_aaAttPlani = new ArrayAdapter<String>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
    m_aaAttAlti = new ArrayAdapter<String>(l_RetView.getContext(), android.R.layout.simple_spinner_item);

    m_aaAttPlani.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    m_aaAttAlti.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    // Acquisisco l'associazione con i vari controlli
    m_ChkValidPlani = (CheckBox) l_RetView.findViewById(R.id.riga8edit_insdata_chkValidPlani);
    m_EdtNord = (EditText) l_RetView.findViewById(R.id.riga8edit_insdata_edtNord);
    m_EdtEst = (EditText) l_RetView.findViewById(R.id.riga8edit_insdata_edtEst);
    m_CmbAttPlani = (Spinner) l_RetView.findViewById(R.id.riga8edit_insdata_cmbAttPlan);
    m_EdtNotaPlani = (EditText) l_RetView.findViewById(R.id.riga8edit_insdata_edtNotaPlani);
    m_EdtAnno = (EditText) l_RetView.findViewById(R.id.riga8edit_insdata_edtAnno);
    m_EdtProt = (EditText) l_RetView.findViewById(R.id.riga8edit_insdata_edtProt);
    m_EdtIdent = (EditText) l_RetView.findViewById(R.id.riga8edit_insdata_edtIdent);
    m_ChkValidAlti = (CheckBox) l_RetView.findViewById(R.id.riga8edit_insdata_chkValidAlti);
    m_EdtQuota = (EditText) l_RetView.findViewById(R.id.riga8edit_insdata_edtQuota);
    m_CmbAttAlti = (Spinner) l_RetView.findViewById(R.id.riga8edit_insdata_cmbAttAlti);
    m_EdtNotaAlti = (EditText) l_RetView.findViewById(R.id.riga8edit_insdata_edtNotaAlti);

    // Listener
    m_ChkValidPlani.setOnCheckedChangeListener(ChkValidCheckedChangeListener);
    m_ChkValidAlti.setOnCheckedChangeListener(ChkValidCheckedChangeListener);
    // Reliability spinners start with no adapter when the stored value is not positive, and this
    // touch listener attaches the adapter on demand.
    m_CmbAttPlani.setOnTouchListener(CmbTouchListener);
    m_CmbAttAlti.setOnTouchListener(CmbTouchListener);
    // Any edit to year, protocol or identification rebuilds the planimetric note while the type is
    // 0.
    m_EdtAnno.addTextChangedListener(EdtPlaniTextChangedListener);
    m_EdtProt.addTextChangedListener(EdtPlaniTextChangedListener);
    m_EdtIdent.addTextChangedListener(EdtPlaniTextChangedListener);

    // The fields are loaded from the object; any saved view state is applied afterwards.
    setActive();

    return l_RetView;
  }

  protected void updateControls() {
    long l_pOri = m_MainDlg.oriTmp;
    int l_nType = NativeLibGmw3dtlc.Ori_GetTipoPunto (l_pOri);
    boolean l_bValid;

    // Abilito o meno i controlli del planimetrico in funzione di checked dell'apposito checkbox
    l_bValid = m_ChkValidPlani.isChecked();
    // Reliability applies to types below 1. The date fields apply only to type 0, whose free note
    // is disabled because it is derived from them.
    m_CmbAttPlani.setEnabled (l_bValid && l_nType < 1);
    m_EdtNotaPlani.setEnabled (l_bValid && l_nType != 0);
    m_EdtAnno.setEnabled (l_bValid && l_nType == 0);
    m_EdtIdent.setEnabled (l_bValid && l_nType == 0);
    m_EdtProt.setEnabled (l_bValid && l_nType == 0);
    m_EdtNord.setEnabled (l_bValid);
    m_EdtEst.setEnabled (l_bValid);

    // Abilito o meno i controlli altimetrici in funzione di checked dell'apposito checkbox
    l_bValid = m_ChkValidAlti.isChecked();
    m_CmbAttAlti.setEnabled (l_bValid);
    m_EdtNotaAlti.setEnabled (l_bValid);
    m_EdtQuota.setEnabled (l_bValid);
  }

  // Tenta di interpretare il contenuto del campo nota e compila i controlli dedicati
  protected boolean trasformaNota() {
    String l_sAnno = "";
    String l_sIden = "";
    String l_sProt = "";
    String l_sNota = m_EdtNotaPlani.getText().toString();
    int i, j, l_iAnno;

    // A length over 6 keeps charAt(0..3) in range. Non-digits among the first four characters are
    // dropped, but the protocol still starts at index 4.
    if (l_sNota.length() > 6) {
      // Raccolgo le cifre presenti nei primi quattro caratteri come anno
      for (i = 0; i < 4; i++)
        if (l_sNota.charAt(i) >= '0' && l_sNota.charAt(i) <= '9')
          l_sAnno += l_sNota.charAt(i);
      l_iAnno = NativeLibMercurio.parseIntOrDefault(l_sAnno);
      if (l_iAnno >= 1988) {
        // Procedo con la ricerca degli altri campi
        // Il protocollo arriva fino al carattere separatore '='
        for (j = 4; j < l_sNota.length(); j++) {
          if (l_sNota.charAt(j) == '=') break;
          l_sProt += l_sNota.charAt(j);
        }

        if (!l_sProt.isEmpty()) {
          // Adesso posso acquisire l'identificazione dopo il separatore
          for (j++; j < l_sNota.length(); j++)
            l_sIden += l_sNota.charAt(j);
          m_EdtAnno.setText (l_sAnno);
          m_EdtIdent.setText (l_sIden);
          m_EdtProt.setText (l_sProt);
          return true;
        }
      }
 
    }

    return false;
  }

  @Override
  public void setActive() {
    // Inizializzo la scheda con i dati contenuti nell'oggetto attivo
    long l_pOri = m_MainDlg.oriTmp;
    int i, l_nType, l_iSel;
    double l_dCoordX, l_dCoordY, l_dCoordZ;

    l_nType = NativeLibGmw3dtlc.Ori_GetTipoPunto (l_pOri);

    l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(l_pOri);
    l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(l_pOri);
    l_dCoordZ = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pOri);

    // Compilo i campi del planimetrico
    // Attivo lo switch per il planimetrico a seconda delle coordinate XY
    if (NativeLibMercurio.isAboveLimit(l_dCoordX) && NativeLibMercurio.isAboveLimit(l_dCoordY))
      m_ChkValidPlani.setChecked(false);
    else
      m_ChkValidPlani.setChecked(true);

    // Carico l'adapter m_CmbAttPlani passando i numeri da 1 a 88
    m_CmbAttPlani.setAdapter(null);
    // Spinner position p holds value p + 1, so positions 0..87 hold values 1..88.
    for (i = 1; i < 89; i++)
      m_aaAttPlani.add(String.valueOf(i));

    // Passo Nord ed Est
    m_EdtNord.setText (NativeLibMercurio.formatDouble(l_dCoordY, 0, 3));
    m_EdtEst.setText (NativeLibMercurio.formatDouble(l_dCoordX, 0, 3));

    // Uniformo l'attendibilità planimetrica ad utilizzare i numeri in elenco
    if (l_nType > 0)
      NativeLibGmw3dtlc.Ori_SetAttendibO(l_pOri, (short) -1);
    l_iSel = NativeLibGmw3dtlc.Ori_GetAttendibO(l_pOri);
    if (l_iSel > 0)
    {
      m_CmbAttPlani.setAdapter(m_aaAttPlani);
      // A stored reliability of 5 selects position 4.
      m_CmbAttPlani.setSelection (l_iSel - 1);
    }
    else
      m_CmbAttPlani.setAdapter(null);

    // Passo il campo nota planimetrica
    String l_sNota;
    l_sNota = NativeLibGmw2dtgn.Egn_GetSecScri (l_pOri);
    m_EdtNotaPlani.setText (l_sNota);

    // Se il punto è di tipo con data, tento di interpretare il campo nota per compilare
    // i vari campi, altrimenti li svuoto
    if (l_nType != 0 || !trasformaNota()) { m_EdtIdent.setText(""); m_EdtProt.setText(""); m_EdtAnno.setText(""); }

    // Compilo i campi dell'altimetrico
    // Attivo lo switch per l'altimetrico a seconda della coordinata Z
    if (NativeLibMercurio.isAboveLimit(l_dCoordZ))
      m_ChkValidAlti.setChecked(false);
    else
      m_ChkValidAlti.setChecked(true);

    // Carico l'adapter m_CmbAttAlti passando i numeri da 1 a 4
    m_CmbAttAlti.setAdapter(null);
    // Positions 0..3 hold altimetric reliability values 1..4.
    for (i = 1; i < 5; i++)
      m_aaAttAlti.add(String.valueOf(i));

    m_EdtQuota.setText (NativeLibMercurio.formatDouble(l_dCoordZ, 0, 3));
    m_EdtNotaAlti.setText (NativeLibGmw3dtlc.Ori_GetNotaAlt(l_pOri));
    l_iSel = NativeLibGmw3dtlc.Ori_GetAttendibV(l_pOri);
    if (l_iSel > 0) {
      m_CmbAttAlti.setAdapter(m_aaAttAlti);
      m_CmbAttAlti.setSelection (l_iSel - 1);
    }
    else
      m_CmbAttAlti.setAdapter(null);

    // Derivo lo stato iniziale da quello dei dati
    updateControls();
  }

  protected void updateNota() {
    String l_sAnno = m_EdtAnno.getText().toString();
    String l_sProt = m_EdtProt.getText().toString();
    String l_sIden = m_EdtIdent.getText().toString();
    String l_sFinal;

    // Inverse of trasformaNota: year "2015", protocol "123" and identification "45" give
    // "2015123=45".
    l_sFinal = String.format("%s%s=%s", l_sAnno, l_sProt, l_sIden);

    m_EdtNotaPlani.setText(l_sFinal);
    return;
  }

  @Override
  public boolean canAdvance() {
    // Each section is checked only when its check box is on. The first failure shows its message
    // and stops.
    long l_pOri = m_MainDlg.oriTmp;

    /*
     Se lo stato del Check box planimetrico è positivo controllo:
     che le coordinate X, Y siano compilate e siano numeri validi
     che se il punto non è di riferimento sia stato individuato un valore attendibilità planimetrica
     che se il punto è di tipo con data [ anno ], sia valorizzato il campo anno
     e che sia un numero compreso tra 1988 e 3000
     che sia valorizzato il campo protocollo
     e che sia un numero compreso tra 1 e 999999
     che sia valorizzato il campo identificazione
     e che sia un numero compreso tra 1 e 999999
    */
    if (m_ChkValidPlani.isChecked()) {
      double l_dCoordX, l_dCoordY;
      // Controllo se le coordinate X, Y siano compilate e siano numeri validi
      l_dCoordX = NativeLibMercurio.parseDoubleOrDefault(m_EdtEst.getText().toString());
      l_dCoordY = NativeLibMercurio.parseDoubleOrDefault(m_EdtNord.getText().toString());
      if (NativeLibMercurio.isAboveLimit(l_dCoordX) || NativeLibMercurio.isAboveLimit(l_dCoordY)) {
        GToast.makeTextErr(m_MainDlg, R.string.ToastMsgRiga8CoordValid, Toast.LENGTH_LONG).show();
        return false;
       }

      // Controllo se il punto non è di riferimento sia stato individuato un valore attendibilità planimetrica
      int l_nType = NativeLibGmw3dtlc.Ori_GetTipoPunto (l_pOri);
      // Index -1 means no adapter was attached, so no reliability was chosen.
      if (l_nType < 1 && m_CmbAttPlani.getSelectedItemPosition() < 0) {
        GToast.makeTextErr(m_MainDlg, R.string.ToastMsgRiga8AttPlaniValid, Toast.LENGTH_LONG).show();
        return false;
      }

      // Se il punto è di tipo con data [ anno ], controllo che sia valorizzato il campo anno
      // e che sia un numero compreso tra 1988 e 3000
      if (l_nType == 0) {
        String l_sAnno = m_EdtAnno.getText().toString();
        String l_sProt = m_EdtProt.getText().toString();
        String l_sIden = m_EdtIdent.getText().toString();
        int l_iAnno = NativeLibMercurio.parseIntOrDefault(l_sAnno);
        int l_iProt = NativeLibMercurio.parseIntOrDefault(l_sProt);
        int l_iIden = NativeLibMercurio.parseIntOrDefault(l_sIden);

        // Bounds are inclusive: year 1988..3000, protocol and identification 1..999999.
        if (l_iAnno < 1988 || l_iAnno > 3000 || l_iProt < 1 || l_iProt > 999999 || l_iIden < 1 || l_iIden > 999999)
        {
          GToast.makeTextErr(m_MainDlg, R.string.ToastMsgRiga8DataValid, Toast.LENGTH_LONG).show();
          return false;
        }
      }
    }

    /*
     Se lo stato del Check box altimetrico è positivo controllo:
     che la coordinata Z [ quota ] sia compilata e sia un numero valido
     che sia stato individuato un valore attendibilità altimetrico valido
    */
    if (m_ChkValidAlti.isChecked()) {
      double l_dCoordZ;
      // Controllo se la coordinata Z [ quota ] sia compilata e sia un numero valido
      l_dCoordZ = NativeLibMercurio.parseDoubleOrDefault(m_EdtQuota.getText().toString());
      if (NativeLibMercurio.isAboveLimit(l_dCoordZ)) {
        GToast.makeTextErr(m_MainDlg, R.string.ToastMsgRiga8QuotaValid, Toast.LENGTH_LONG).show();
        return false;
       }

      // Controllo che sia stato individuato un valore attendibilità altimetrico valido
      if (m_CmbAttAlti.getSelectedItemPosition() < 0) {
        GToast.makeTextErr(m_MainDlg, R.string.ToastMsgRiga8AttAltiValid, Toast.LENGTH_LONG).show();
        return false;
      }
    }

    return true;
  }

  @Override
  public void saveData() {
    // Salvo le modifiche nei dati in funzione dei dati contenuti nei vari controlli
    long l_pOri = m_MainDlg.oriTmp;
    int l_nType = NativeLibGmw3dtlc.Ori_GetTipoPunto (l_pOri);
    double l_dCoordX, l_dCoordY, l_dCoordZ;
    String l_sNota;

    // Se il check planimetrico è positivo
    if (m_ChkValidPlani.isChecked()) {
      l_dCoordX = NativeLibMercurio.parseDoubleOrDefault(m_EdtEst.getText().toString());
      l_dCoordY = NativeLibMercurio.parseDoubleOrDefault(m_EdtNord.getText().toString());

      // Salvo il campo attendibilità planimetrico su Ori se il punto non è di riferimento
      if (l_nType < 1 && m_CmbAttPlani.getSelectedItemPosition() >= 0) {
        // Salvo il campo attendibilità planimetrico su Ori
        NativeLibGmw3dtlc.Ori_SetAttendibO (l_pOri, (short) (m_CmbAttPlani.getSelectedItemPosition() + 1));
      }

      // Salvo il campo nota se il nTipo è di tipo senza data
      if (l_nType != 0) {
        l_sNota = m_EdtNotaPlani.getText().toString();

        // Uso l'ID della risorsa per riferirmi alla stringa indipendentemente dalla lingua che poi sarà in quella corrente del sistema
        String l_sDescr = getResources().getString(R.string.Riga8Edit_PntDesc);

        // Se l'oggetto in corso è un di osservazione a quota concateno descrizione se non c'è
        if (l_nType == 3) {
          // Controllo l'inclusione della descrizione sulla stringa di memorizzazione dell'attributo secondario
          if (l_sNota.indexOf(l_sDescr) < 0)
            // Accodo la descrizione alla nota
            l_sNota = l_sNota.concat(l_sDescr);
        }

        NativeLibGmw2dtgn.Egn_SetSecScri (l_pOri, l_sNota);
      }
      // Altrimenti memorizzo il campo nota ricostruito
      else {
        // Costruisco il campo nota a partire dall'anno
        String l_sAnno = m_EdtAnno.getText().toString();
        String l_sProt = m_EdtProt.getText().toString();
        String l_sIden = m_EdtIdent.getText().toString();
        String l_sFinal;

        // For type 0 the note is rebuilt from the three fields rather than read from the note
        // control.
        l_sFinal = String.format("%s%s=%s", l_sAnno, l_sProt, l_sIden);

        NativeLibGmw2dtgn.Egn_SetSecScri (l_pOri, l_sFinal);
      }
    }
    // Se il check planimetrico non è attivo invalido le coordinate
    else
      l_dCoordX = l_dCoordY = 1.7e200;

    // Se il check altimetrico è positivo
    if (m_ChkValidAlti.isChecked()) {
      l_dCoordZ = NativeLibMercurio.parseDoubleOrDefault(m_EdtQuota.getText().toString());

      // Salvo il campo attendibilità altimetrico su Ori
      if (m_CmbAttAlti.getSelectedItemPosition() >= 0)
        NativeLibGmw3dtlc.Ori_SetAttendibV (l_pOri, (short) (m_CmbAttAlti.getSelectedItemPosition() + 1));

      // Salvo la nota altimetrica
      l_sNota = m_EdtNotaAlti.getText().toString();
      NativeLibGmw3dtlc.Ori_SetNotaAlt (l_pOri, l_sNota);
    }
    // Se il check altimetrico non è attivo invalido la coordinata
    else
      l_dCoordZ = 1.7e200;

    // Ora salvo le coordinate nell'oggetto Egn
    NativeLibGmw2dtgn.Egn_SetCoord (l_pOri, l_dCoordX, l_dCoordY, l_dCoordZ);
  }

  /** Consente al fragment di salvare i dati volatili relativi al propio stato */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState (savedInstanceState);
  }

  CompoundButton.OnCheckedChangeListener ChkValidCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      updateControls();
    }
  };

  // Listener per il comando associato ai Combobox
  View.OnTouchListener CmbTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      int l_iViewId = v.getId();

      // A spinner with no adapter has no selection, and canAdvance reads that as "no reliability
      // chosen". The adapter is attached here on the first touch so the user can pick a value.
      if (l_iViewId == m_CmbAttPlani.getId()) {
        if (m_CmbAttPlani.getAdapter() == null)
          m_CmbAttPlani.setAdapter(m_aaAttPlani);
      }
      else if (l_iViewId == m_CmbAttAlti.getId()) {
        if (m_CmbAttAlti.getAdapter() == null)
          m_CmbAttAlti.setAdapter(m_aaAttAlti);
      }

      /* Return false so that the parent also gets
       * the event and opens up the spinner dialog */
      return false;
    }
  };

  TextWatcher EdtPlaniTextChangedListener = new TextWatcher() { 
     public void afterTextChanged (Editable s) {
     }
  
     public void beforeTextChanged (CharSequence s, int start, int count, int after) {
     }
  
     // setActive and trasformaNota also set these fields, so the note is rewritten there too. Its
     // final value comes from the last of the three fields set.
     public void onTextChanged (CharSequence s, int start, int before, int count) {
      long l_pOri = m_MainDlg.oriTmp;

      int l_nType = NativeLibGmw3dtlc.Ori_GetTipoPunto (l_pOri);

      if (l_nType == 0)
        updateNota();
     }
  }; 
}
