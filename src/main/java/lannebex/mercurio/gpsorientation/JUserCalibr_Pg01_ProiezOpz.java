package lannebex.mercurio.gpsorientation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.FileDialog;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;

import java.io.File;

public class JUserCalibr_Pg01_ProiezOpz extends JUserCalibrationFragment {

    static final String SAVED_BUNDLE_DAFILE = "bDaFile";                      // Identificativo per bundle
    static final String SAVED_BUNDLE_NOMEFILE = "sNomeFile";                  // Identificativo per bundle
    static final String SAVED_BUNDLE_TRASFSEL = "nTrasfSel";                  // Identificativo per bundle

    static final String	INTENT_EXTRA_DATUMCONV = "pDatumConv";		    	 // Dati sul datum di conversione attualmente impostato nell'app
    static final String	INTENT_EXTRA_FROMSTD = "bFromStd";        			 // Impostazioni chiamate dal menù delle impostazioni generali


    //  ----------------------------------------------------------------------------------------------
    //  ===== Form
    //  ----------------------------------------------------------------------------------------------
    TextView m_LblPrec;
    EditText m_EdtNome;
    Button m_BtnCambia;
    Button m_BtnParam;
    CheckBox m_ChkDaFile;
    Spinner m_CmbTrasf;

    //  ----------------------------------------------------------------------------------------------
    //  ===== Dati
    //  ----------------------------------------------------------------------------------------------
    boolean	m_bDaFile = false;					// True se i dati sono caricati da file
    String	m_sNome = "";		            	// Nome del file (se caricati dal file)
    int	    m_iTrasfSel = -1;		            // Trasformazione selezionata

    /**
     * Each numTrasf doubles as the spinner position and as the native transformation type, so the
     * order of the spinner entries must match these values.
     */
    private enum  enumTrasf
    {
        eNoTrasf (0),
        eParamsTrasf (1),
        ePntTrasf (2);

        enumTrasf(int pVal) { numTrasf = pVal; }
        final int numTrasf;
    }

    //  ----------------------------------------------------------------------------------------------
    //  In automatico
    //  ----------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View l_RetView = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage01_proiezopz, container, false);

        // Il titolo della dialog principale
        String sTitle = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle);
        // Il titolo specifico di questa pagina
        String sSubTitle = getResources().getString(R.string.ProiezOpz_DlgTitle);
        // Li unisce
        sTitle += " - " + sSubTitle;
        // Lo fa vedere nell'action bar
        getActivity().setTitle(sTitle);

        // ----- Controlli dell'activity
        m_LblPrec = (TextView) l_RetView.findViewById(R.id.proiezopz_lblPrec);
        // Per nascondere la tastiera sull'edit box impostato per prima
        m_LblPrec.setFocusable(true);
        // Moving the focus to the label keeps it off the edit box, so the keyboard does not open
        // on entry.
        m_LblPrec.setFocusableInTouchMode(true);
        m_LblPrec.requestFocus();

        m_ChkDaFile = (CheckBox) l_RetView.findViewById(R.id.proiezopz_chkDaFile);
        m_BtnCambia = (Button) l_RetView.findViewById(R.id.proiezopz_btnCambia);
        m_EdtNome = (EditText) l_RetView.findViewById(R.id.proiezopz_edtNome);
        m_CmbTrasf = (Spinner) l_RetView.findViewById(R.id.proiezopz_cmbTrasf);
        m_BtnParam = (Button) l_RetView.findViewById(R.id.proiezopz_btnParam);


        // ----- Carica dati
        if(savedInstanceState == null) {
            Bundle l_bundle = getArguments();
            // The argument keys differ from the SAVED_BUNDLE_ keys, so the two bundles cannot be
            // swapped.
            m_bDaFile = l_bundle.getBoolean("bLoadFile");
            m_sNome = l_bundle.getString("sNameFile");
            // On first creation the selection comes from the native conversion object, not from
            // the arguments; only file mode and file name are passed in.
            m_iTrasfSel = NativeLibGmw2cogr.ConvCoord_GetTpDtBaseGps(m_MainDlg.m_pConvCoord);
        } else {
            // After recreation the state comes from what onSaveInstanceState read off the widgets,
            // so edits made in the dialog survive rotation.
            m_bDaFile = savedInstanceState.getBoolean(SAVED_BUNDLE_DAFILE);
            m_sNome = savedInstanceState.getString(SAVED_BUNDLE_NOMEFILE);
            m_iTrasfSel = savedInstanceState.getInt(SAVED_BUNDLE_TRASFSEL);
        }

        // ----- Imposta gli "OnClickListener" e gli "ItemSelected Listener"
        m_ChkDaFile.setOnCheckedChangeListener(ChkDaFileCheckedChange);
        m_BtnCambia.setOnClickListener(BtnCambiaClick);
        m_CmbTrasf.setOnItemSelectedListener(CmbTrasfItemSelected);
        m_BtnParam.setOnClickListener(BtnParamClick);

        return l_RetView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // ----- Imposta le varie voci
        m_ChkDaFile.setChecked(m_bDaFile);
        m_EdtNome.setText(m_sNome);
        // The native type read in onCreateView is used directly as a position, so it must fall
        // within the spinner's entries.
        m_CmbTrasf.setSelection(m_iTrasfSel);
        SetEnable();

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // ----- Conserva il nome scelto o modificato
        m_sNome = m_EdtNome.getText().toString();
    }

    public void SetEnable()
    {
        // ----- Gestisce l'abilitazione degli oggetti
        m_BtnCambia.setEnabled(m_bDaFile);
        m_EdtNome.setEnabled(m_bDaFile);
        // The parameter button is enabled only for manual entry with the parameter transformation
        // (position 1); file mode always disables it.
        boolean l_bEnableParam = (!m_bDaFile)&&(m_iTrasfSel == enumTrasf.eParamsTrasf.numTrasf);
        m_BtnParam.setEnabled(l_bEnableParam);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean(SAVED_BUNDLE_DAFILE, m_ChkDaFile.isChecked());
        savedInstanceState.putString(SAVED_BUNDLE_NOMEFILE, m_EdtNome.getText().toString());
        savedInstanceState.putInt(SAVED_BUNDLE_TRASFSEL, m_CmbTrasf.getSelectedItemPosition());
    }

    @Override
    public boolean canAdvance()
    {
        // ----- Se caricato da file deve avere il nome
        if (m_bDaFile && m_EdtNome.getText().length()==0)
        {
            // Crea l'alert
            android.app.AlertDialog.Builder l_DlgAlert  = new android.app.AlertDialog.Builder(getView().getContext());
            l_DlgAlert.setTitle(R.string.app_name);
            l_DlgAlert.setMessage(R.string.AlertMsgEmptyFileName);
            l_DlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
            l_DlgAlert.setPositiveButton(android.R.string.ok, OnClickAlertDialogPositiveButton);

            l_DlgAlert.create().show();
            return false;
        }

        return true;
    }

    @Override
    public void saveData()
    {
        // ----- Scrive il dato nativo
        NativeLibGmw2cogr.ConvCoord_SetTpDtBaseGps(m_MainDlg.m_pConvCoord, m_iTrasfSel);

        // ----- Lo manda al dialog
        ((JDlgUserCalibrationMain) getActivity()).setPage01Data(m_bDaFile, m_EdtNome.getText().toString());

        // ----- Controlla i prossimi step del wizard
        if (!m_bDaFile && (m_iTrasfSel != enumTrasf.ePntTrasf.numTrasf))
        {
            // ------ Vuole inserire i dati manualmente e non sceglie il punto come trasformazione
            ((JDlgUserCalibrationMain) getActivity()).setWizardType(10012);
        } else
        {
            if (m_bDaFile)
            {
                // ------ Vuole caricare i dati dal file
                if (m_iTrasfSel == enumTrasf.ePntTrasf.numTrasf)
                {
                    ((JDlgUserCalibrationMain) getActivity()).setWizardType(10015);
                } else
                {
                    ((JDlgUserCalibrationMain) getActivity()).setWizardType(10011);
                }
            } else
            {
                // ------ Vuole inserire i dati manualmente e sceglie il punto come trasformazione
                ((JDlgUserCalibrationMain) getActivity()).setWizardType(10014);
            }
        }
    }



    //  ----------------------------------------------------------------------------------------------
    //  Interazioni con la dialog
    //  ----------------------------------------------------------------------------------------------

    CompoundButton.OnCheckedChangeListener ChkDaFileCheckedChange = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked)
        {
            // The state is read from the checkbox itself, which gives the same value as isChecked.
            m_bDaFile = m_ChkDaFile.isChecked();
            SetEnable();
        }
    };

    OnSingleClickListener BtnCambiaClick = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View view) {

            String l_sProgFolder = NativeLibGdk1io.GetCalFolderNoSlash();

            // Only files ending in .cal are listed, starting from the calibration folder.
            String[] vExts = {".cal"};
            File l_fPath = new File(l_sProgFolder);

            FileDialog l_fileDialog = new FileDialog((Activity) view.getContext(), l_fPath);
            // Non permette di selezionare una cartella
            l_fileDialog.setSelectDirectoryOption(false);
            // Non permette di selezionare altri tipi di file
            l_fileDialog.setFileEndsWith(vExts);
            // Carica il listato dei file presenti nella cartella iniziale
            l_fileDialog.loadFileList(l_fPath);
            // Aggiunge il listener che legge il file selezionato
            l_fileDialog.addFileListener(new FileDialog.FileSelectedListener()
            {
                @Override
                public void fileSelected(File file)
                {
                    // Se esiste lo utilizza (nessun controllo ulteriore)
                    if (file.exists() && file.canRead())
                    {
                        String l_sSelFileName=file.toString();
                        m_EdtNome.setText(l_sSelFileName);

                    }
                }
            });

            // Visualizza il dialog per la scelta del file da usare
            l_fileDialog.showDialog();
        }
    };

    AdapterView.OnItemSelectedListener CmbTrasfItemSelected = new android.widget.AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(android.widget.AdapterView<?> adapterView, android.view.View view, int i, long l)
        {
            // The stored selection is the spinner position, matching the enumTrasf values.
            m_iTrasfSel = m_CmbTrasf.getSelectedItemPosition();
            SetEnable();
        }

        @Override
        public void onNothingSelected(android.widget.AdapterView<?> adapterView)
        {
        }

    };

    OnSingleClickListener BtnParamClick = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View view) {

            Intent l_ActivityEditZona = new Intent(getView().getContext(), JDlgEditZonaGeografica.class);
            // The editor receives the current datum of the native conversion object, not a value
            // from this page.
            l_ActivityEditZona.putExtra(INTENT_EXTRA_DATUMCONV, NativeLibGmw2cogr.ConvCoord_GetConvDtBaseGps(m_MainDlg.m_pConvCoord));
            // False tells the editor it was opened from the calibration wizard, not from the
            // general settings menu.
            l_ActivityEditZona.putExtra(INTENT_EXTRA_FROMSTD, false);

            startActivity(l_ActivityEditZona);
        }
    };

}
