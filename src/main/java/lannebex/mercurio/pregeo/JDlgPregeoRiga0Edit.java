/*
 * Provides an Android form for editing the fields of the native record returned by
 * NativeLibGmw8flce.GetCCts: loadFromCts copies the record into the widgets, and on OK
 * validateFields gates saveToCts, which writes them back before the activity finishes with
 * RESULT_OK. Province labels and codes come from Collegi.txt through loadProvinces. Comuni come
 * from a native list through loadComuni, which runs again whenever the province selection really
 * changes. Spinners start without adapters and get them on first touch or when data is loaded, so
 * an untouched spinner has no selection. After recreation, onCreate rebuilds the lists and
 * reapplies the values saved by onSaveInstanceState instead of reading the record.
 */
package lannebex.mercurio.pregeo;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class JDlgPregeoRiga0Edit extends ActionBarActivity
{
    Spinner tipoSpinner;
    EditText dataEdit;
    EditText protocolloEdit;
    Spinner provinciaArchSpinner;
    Spinner comuneSpinner;
    EditText foglioEdit;
    EditText mappaleEdit;
    EditText nomeEdit;
    EditText cognomeEdit;
    Spinner qualificaSpinner;
    EditText iscrizioneEdit;
    EditText codFiscaleEdit;
    Spinner provinciaTecSpinner;
    Button okButton;
    Button cancelButton;
    /**
     * Holds the province labels shown to the user. It is shared by provinciaArchSpinner and
     * provinciaTecSpinner, so clearing it in loadProvinces empties both spinners.
     */
    ArrayAdapter<String> provinciaArchAdapter;
    /**
     * Holds the two-character province codes at the same positions as the labels in
     * provinciaArchAdapter. It is never bound to a spinner and is only read by position.
     */
    ArrayAdapter<String> provinciaCodeAdapter;
    /**
     * Shows each comune as its code followed by its name. comuneCodeAdapter holds the bare code at
     * the same position, and that code is what gets validated and saved.
     */
    ArrayAdapter<String> comuneAdapter;
    ArrayAdapter<String> comuneCodeAdapter;
    ArrayAdapter<CharSequence> qualificaAdapter;
    /**
     * Created on first use by showDatePicker, reused after that, and dismissed in onExit.
     */
    private DatePickerDialog datePickerDialog = null;

    /**
     * Opening the picker on touch as well as on focus covers a tap on a field that already has
     * focus, where no focus change fires. Returning false lets the EditText still process the
     * touch.
     */
    View.OnTouchListener dateTouchListener = new View.OnTouchListener()
    {
	@Override public boolean onTouch (View v, MotionEvent event)
	{
	    showDatePicker ();
	    return false;
	}
    };

    View.OnFocusChangeListener dateFocusListener = new View.OnFocusChangeListener ()
    {
	@Override public void onFocusChange (View v, boolean hasFocus)
	{
	    if (hasFocus)
		showDatePicker ();
	}
    };

    /**
     * The first touch binds the matching adapter to the spinner. Until then the spinner reports
     * position -1 (AdapterView.INVALID_POSITION), which validateFields, saveToCts and
     * onSaveInstanceState all treat as no value.
     */
    View.OnTouchListener spinnerTouchListener = new View.OnTouchListener()
    {
	// This gets called on each touch of the Spinner
	@Override public boolean onTouch (View v, MotionEvent event)
	{
	    int id = v.getId ();
	    if (id == provinciaTecSpinner.getId ())
	    {
		if (provinciaTecSpinner.getAdapter () == null)
		    provinciaTecSpinner.setAdapter (provinciaArchAdapter);
	    }
	    else if (id == comuneSpinner.getId ())
	    {
		if (comuneSpinner.getAdapter () == null)
		    comuneSpinner.setAdapter (comuneAdapter);
	    }
	    else if (id == qualificaSpinner.getId ())
	    {
		if (qualificaSpinner.getAdapter () == null)
		    qualificaSpinner.setAdapter (qualificaAdapter);
	    }
	    else if (id == provinciaArchSpinner.getId ())
	    {
		if (provinciaArchSpinner.getAdapter () == null)
		    provinciaArchSpinner.setAdapter (provinciaArchAdapter);
	    }
	    return false; // the callback should return false, if the click event shall be processed further; true otherwise
	}
    };

    AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener()
    {
	// Registered only on provinciaArchSpinner. Comparing against selectedProvinciaIndex turns a
	// repeated callback for the same position into a no-op, so the comuni list and any comune
	// choice are rebuilt only on a real province change.
	@Override public void onItemSelected (AdapterView<?> adapterView, View selectedItemView, int position, long id)
	{
	    // if provincia item changed, update comunes accordingly
	    if (selectedProvinciaIndex != position)
	    {
		selectedProvinciaIndex = position;
		// The label spinner's position is looked up in the code adapter. For example, position 3
		// gives the code from the fourth line of Collegi.txt.
		String sCodeProv = provinciaCodeAdapter.getItem (position);
		loadComuni (sCodeProv);
	    }
	}

	@Override public void onNothingSelected (AdapterView<?> adapterView)
	{
	}
    };

    ThrottledClickListener okListener = new ThrottledClickListener()
    {
	@Override public void onThrottledClick (final View view)
	{
	    // On a failed check validateFields has already shown its toast, and the form stays open.
	    // saveToCts depends on validateFields having passed.
	    if (validateFields ())
	    {
		saveToCts ();
		setResult (RESULT_OK);
		finish ();
	    }
	}
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener()
    {
	@Override public void onThrottledClick (final View view)
	{
	    setResult (RESULT_CANCELED);
	    finish ();
	}
    };

    /**
     * Starts at -1 so the first province selection always loads its comuni; loadFromCts sets
     * it before setSelection, so the listener then skips a second reload.
     */
    int selectedProvinciaIndex = -1;

    @Override protected void onCreate (Bundle savedInstanceState)
    {
	super.onCreate (savedInstanceState);
	setContentView (R.layout.lpg_activity_mercurio_riga0_edit);

	// The keyboard starts hidden, and the date field is filled through the picker on touch or
	// focus.
	getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	// The province and comune adapters start empty and are filled by loadProvinces and loadComuni.
	// The qualifica entries come from a string array resource.
	provinciaArchAdapter  = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item);
	provinciaCodeAdapter  = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item);
	comuneAdapter  = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item);
	comuneCodeAdapter  = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item);
	qualificaAdapter = ArrayAdapter.createFromResource (this,
	   R.array.riga0edit_SpinQualifica, android.R.layout.simple_spinner_item);

	provinciaArchAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
	provinciaCodeAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
	comuneAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
	comuneCodeAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
	qualificaAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);

	tipoSpinner = findViewById (R.id.riga0edit_cmbTipo);
	dataEdit = findViewById (R.id.riga0edit_edtData);
	protocolloEdit = findViewById (R.id.riga0edit_edtProtocollo);
	provinciaArchSpinner = findViewById (R.id.riga0edit_cmbProvinciaArch);
	comuneSpinner = findViewById (R.id.riga0edit_cmbComune);
	foglioEdit  = findViewById (R.id.riga0edit_edtFoglio);
	mappaleEdit  = findViewById (R.id.riga0edit_edtMappale);
	nomeEdit = findViewById (R.id.riga0edit_edtNome);
	cognomeEdit = findViewById (R.id.riga0edit_edtCognome);
	qualificaSpinner = findViewById (R.id.riga0edit_cmbQualifica);
	iscrizioneEdit = findViewById (R.id.riga0edit_edtIscrizione);
	codFiscaleEdit = findViewById (R.id.riga0edit_edtCodFiscale);
	provinciaTecSpinner = findViewById (R.id.riga0edit_cmbProvinciaTec);
	okButton = findViewById (R.id.riga0edit_btnOk);
	cancelButton = findViewById (R.id.riga0edit_btnCancel);

	dataEdit.setOnTouchListener (dateTouchListener);
	dataEdit.setOnFocusChangeListener (dateFocusListener);
	provinciaArchSpinner.setOnItemSelectedListener (spinnerItemSelectedListener);
	provinciaTecSpinner.setOnTouchListener (spinnerTouchListener);
	comuneSpinner.setOnTouchListener (spinnerTouchListener);
	provinciaArchSpinner.setOnTouchListener (spinnerTouchListener);
	qualificaSpinner.setOnTouchListener (spinnerTouchListener);
	okButton.setOnClickListener (okListener);
	cancelButton.setOnClickListener (cancelListener);

	// After recreation the lists are rebuilt from their sources and the saved positions are
	// applied to them, so positions mean the same items only if Collegi.txt and the comuni list
	// keep their order. A saved position of -1 means the spinner was never bound, and its adapter
	// is left unset.
	if (savedInstanceState != null)
	{
	    loadProvinces();
	    tipoSpinner.setSelection (savedInstanceState.getInt ("nTipo"));
	    dataEdit.setText (savedInstanceState.getString ("sData"));
	    protocolloEdit.setText (savedInstanceState.getString ("sProtocollo"));
	    int nProvinciaArch = savedInstanceState.getInt ("nProvinciaArch");
	    if (nProvinciaArch >= 0)
	    {
		provinciaArchSpinner.setAdapter (provinciaArchAdapter);
		// Setting the index before setSelection stops the item-selected listener from calling
		// loadComuni a second time for the same province.
		selectedProvinciaIndex = nProvinciaArch;
		provinciaArchSpinner.setSelection (nProvinciaArch);
	    }
	    // Comuni are reloaded even when no province was selected, using an empty code, so
	    // comuneCodeAdapter matches the list shown.
	    loadComuni (nProvinciaArch >= 0 ? provinciaCodeAdapter.getItem (nProvinciaArch) : "");
	    if (savedInstanceState.getInt ("nComune") >= 0)
	    {
		comuneSpinner.setAdapter (comuneAdapter);
		comuneSpinner.setSelection (savedInstanceState.getInt ("nComune"));
	    }
	    foglioEdit.setText (savedInstanceState.getString ("sFoglio"));
	    mappaleEdit.setText (savedInstanceState.getString ("sMappale"));
	    nomeEdit.setText (savedInstanceState.getString ("sNome"));
	    cognomeEdit.setText (savedInstanceState.getString ("sCognome"));
	    if (savedInstanceState.getInt ("nQualifica") >= 0)
		qualificaSpinner.setAdapter (qualificaAdapter);
	    qualificaSpinner.setSelection (savedInstanceState.getInt ("nQualifica"));
	    iscrizioneEdit.setText (savedInstanceState.getString ("sIscrizione"));
	    codFiscaleEdit.setText (savedInstanceState.getString ("sCodFiscale"));
	    if (savedInstanceState.getInt ("nProvinciaTec") >= 0)
		provinciaTecSpinner.setAdapter (provinciaArchAdapter);
	    provinciaTecSpinner.setSelection (savedInstanceState.getInt ("nProvinciaTec"));
	}
	else
	    loadFromCts();
    }

    protected void loadProvinces ()
    {
	// The spinner is detached before its lists are cleared. It stays unbound until it is touched
	// or a caller binds it.
	provinciaArchSpinner.setAdapter(null);
	provinciaArchAdapter.clear();
	provinciaCodeAdapter.clear();

	//package di dati: crea la stringa col percorso del programma
	String sPathCollegi = NativeLibGdk1io.GetProgramSupportFolderPath("Collegi.txt");
	File fileCollegi = new File(sPathCollegi);  //file Collegi col percorso assegnato
	BufferedReader in;
	try
	{
	    in = new BufferedReader(new FileReader(fileCollegi));
	    String line;
	    while ((line = in.readLine()) != null)
	    {
		// Each line is read as a two-character code, one separator character, then the label. For
		// example, "XY Name" gives code "XY" and label "Name".
		String sVal = line.substring(0,2);
		String sLabel = line.substring(3, line.length());
		// Labels and codes are added in the same loop, so position i means the same province in
		// both adapters. validateFields depends on this when it reads provinciaCodeAdapter at
		// the position of a spinner bound to provinciaArchAdapter.
		provinciaArchAdapter.add(sLabel);
		provinciaCodeAdapter.add(sVal);
	    }
	    in.close();
	}
	catch (IOException e)
	{
	    // On a read error the method returns with only the provinces added so far.
	    return;
	}
    }


    protected void loadComuni (String sCodeProv)
    {
	// Remembers whether the comune spinner was bound, so a spinner the user has never opened stays
	// unbound and still reports no selection after the reload.
	boolean bRefreshComuneSpinner = comuneSpinner.getAdapter() != null;
	comuneSpinner.setAdapter(null);
	comuneAdapter.clear();
	comuneCodeAdapter.clear();
	long pComuni = NativeLibGmw3dtct.CtsComuni_New();
	NativeLibGmw3dtct.CtsComuni_CaricaElenco(pComuni, sCodeProv);
	// The count is requested again on each pass. Each entry's code goes into both adapters, so
	// their positions line up. For example, code "C1" with name "Town" is shown as "C1 Town" and
	// stored as "C1".
	for (int i = 0; i < NativeLibGmw3dtct.CtsComuni_GetNoComuni(pComuni); ++i)
	{
	    String sComunePair = String.format("%s %s",
	    	NativeLibGmw3dtct.CtsComuni_GetCodeComune(pComuni,i),
	    	NativeLibGmw3dtct.CtsComuni_GetNameComune(pComuni,i));
	    comuneAdapter.add(sComunePair);
	    comuneCodeAdapter.add(NativeLibGmw3dtct.CtsComuni_GetCodeComune(pComuni,i));
	}
	if (bRefreshComuneSpinner)
	    comuneSpinner.setAdapter(comuneAdapter);
    }

    public void loadFromCts ()
    {
	// pCts is the same native record that saveToCts writes to, so values saved there return here
	// on the next load.
	long pCts = NativeLibGmw8flce.GetCCts();
	// The native value is used directly as the tipo spinner position, and saveToCts writes that
	// position back.
	tipoSpinner.setSelection (NativeLibGmw3dtct.Cts_GetOpzIsModestEn (pCts));

	// Importa la data
	String sAnno = NativeLibGmw3dtct.Cts_GetAnno (pCts);
	String sGiorno = NativeLibGmw3dtct.Cts_GetGior (pCts);
	String sMese = NativeLibGmw3dtct.Cts_GetMese (pCts);
	// When the record has no day, month or year, the field shows today's date as dd/MM/yyyy.
	if (sAnno.isEmpty() && sMese.isEmpty() && sGiorno.isEmpty())
	{
	    Date dateToday = new Date(System.currentTimeMillis());
	    CharSequence csDate = android.text.format.DateFormat.format("dd/MM/yyyy", dateToday);
	    dataEdit.setText (csDate.toString());
	}
	else
	{
	    // A year saved by saveToCts has only two digits, so it is widened here. Values 0 to 29
	    // become 2000 to 2029, 30 to 99 become 1930 to 1999, 100 to 2099 stay as they are, and
	    // anything else becomes 2000. For example, "07" gives 2007 and "85" gives 1985.
	    int nYear = NativeLibMercurio.parseIntOrDefault (NativeLibGmw3dtct.Cts_GetAnno (pCts));
	    if (nYear >= 0 && nYear < 30)
		nYear += 2000;
	    else if (nYear > 29 && nYear < 100)
		nYear += 1900;
	    else if (nYear > 99 && nYear < 2100)
		nYear = nYear;
	    else
		nYear = 2000;
	    // Day and month are shown as stored, without padding, in the day/month/year order that
	    // validateFields splits on '/'.
	    dataEdit.setText (NativeLibGmw3dtct.Cts_GetGior (pCts) + "/" + NativeLibGmw3dtct.Cts_GetMese (pCts) + "/"
	    	+ NativeLibMercurio.formatDouble(nYear,0,0));
	}

	protocolloEdit.setText (NativeLibGmw3dtct.Cts_GetProt (pCts));

	// Provinces must be loaded before the code search below, because that search runs over
	// provinciaCodeAdapter.
	loadProvinces();

	// Importa la provincia del comune competente
	String sProvCm = NativeLibGmw3dtct.Cts_GetProvCm (pCts);
	if (!sProvCm.isEmpty())
	{
	    // The province is matched on its code, ignoring case. If no code matches,
	    // selectedProvinciaIndex keeps its previous value.
	    provinciaArchSpinner.setAdapter(provinciaArchAdapter);
	    for (int i = 0; i < provinciaCodeAdapter.getCount(); ++i)
		if (provinciaCodeAdapter.getItem(i).equalsIgnoreCase(sProvCm))
		{
		    selectedProvinciaIndex = i;
		    provinciaArchSpinner.setSelection (i);
		    break;
		}
	}

	// Carica i comuni della provincia e seleziona il comune competente
	loadComuni (sProvCm);
	String sCdCm = NativeLibGmw3dtct.Cts_GetCdCm (pCts);
	if (!sCdCm.isEmpty())
	{
	    comuneSpinner.setAdapter(comuneAdapter);
	    for (int i = 0; i < comuneCodeAdapter.getCount(); ++i)
		if (comuneCodeAdapter.getItem(i).equalsIgnoreCase(sCdCm))
		{
		    comuneSpinner.setSelection (i);
		    break;
		}
	}

	// Importa il Foglio
	foglioEdit.setText (NativeLibGmw3dtct.Cts_GetFogl (pCts));

	// Importa il Mappale
	mappaleEdit.setText (NativeLibGmw3dtct.Cts_GetMapp (pCts));

	// Importa Nome
	nomeEdit.setText (NativeLibGmw3dtct.Cts_GetTcnN (pCts));

	// Importa il Cognome
	cognomeEdit.setText (NativeLibGmw3dtct.Cts_GetTcnC (pCts));

	// Importa le informazioni di iscrizione
	iscrizioneEdit.setText (NativeLibGmw3dtct.Cts_GetTcnNIscr (pCts));

	// Importa Codice Fiscale
	codFiscaleEdit.setText (NativeLibGmw3dtct.Cts_GetTcnCF (pCts));

	// Importa la Provincia
	String sProv = NativeLibGmw3dtct.Cts_GetProv (pCts);
	if (!sProv.isEmpty())
	{
	    // The technician's province is matched on its label rather than its code, because
	    // saveToCts stores the selected label text for this field.
	    provinciaTecSpinner.setAdapter(provinciaArchAdapter);
	    for (int i = 0; i < provinciaTecSpinner.getCount(); i++)
		if (provinciaTecSpinner.getItemAtPosition(i).toString().compareToIgnoreCase (sProv) == 0)
		{
		    provinciaTecSpinner.setSelection (i);
		    break;
		}
	}

	// Importa la qualifica se presente
	String sQual = NativeLibGmw3dtct.Cts_GetQual (pCts);
	if (!sQual.isEmpty())
	{
	    // esiste una qualifica, seleziona l'opzione adeguata
	    qualificaSpinner.setAdapter(qualificaAdapter);
	    for (int i = 0; i < qualificaSpinner.getCount(); i++)
		if (qualificaSpinner.getItemAtPosition(i).toString().compareToIgnoreCase (sQual) == 0)
		{
		    qualificaSpinner.setSelection (i);
		    break;
		}
	}
    }

    public void saveToCts()
    {
	long pCts = NativeLibGmw8flce.GetCCts();

	NativeLibGmw3dtct.Cts_SetOpzIsModestEn(pCts, tipoSpinner.getSelectedItemPosition());

	// The date must hold three '/'-separated tokens, or nextToken throws; this method runs only
	// after validateFields has accepted the date.
	StringTokenizer st = new StringTokenizer(dataEdit.getText ().toString(), "/");
	String sGg = st.nextToken ();
	String sMese = st.nextToken ();
	String sAnno = st.nextToken ();
	NativeLibGmw3dtct.Cts_SetGior(pCts, sGg);
	NativeLibGmw3dtct.Cts_SetMese(pCts, sMese);
	// Only the part after the first two characters is stored, so "2007" becomes "07".
	// validateFields has already required a year of at least 1900, so the year has at least
	// four digits.
	NativeLibGmw3dtct.Cts_SetAnno(pCts, sAnno.substring(2));
	NativeLibGmw3dtct.Cts_SetProt(pCts, protocolloEdit.getText ().toString());

	// A position of -1 means the spinner was never bound or has nothing selected, and an empty
	// code is stored for it.
	int nProvCm = provinciaArchSpinner.getSelectedItemPosition ();
	int nCdCm = comuneSpinner.getSelectedItemPosition ();
	if (nProvCm >= 0)
	    NativeLibGmw3dtct.Cts_SetProvCm(pCts, provinciaCodeAdapter.getItem(nProvCm).toString());
	else
	    NativeLibGmw3dtct.Cts_SetProvCm(pCts, "");
	if (nCdCm >= 0)
	    NativeLibGmw3dtct.Cts_SetCdCm(pCts, comuneCodeAdapter.getItem(nCdCm).toString());
	else
	    NativeLibGmw3dtct.Cts_SetCdCm(pCts, "");
	NativeLibGmw3dtct.Cts_SetMapp(pCts, mappaleEdit.getText ().toString());
	NativeLibGmw3dtct.Cts_SetFogl(pCts, foglioEdit.getText ().toString());
	NativeLibGmw3dtct.Cts_SetTcnN(pCts, nomeEdit.getText ().toString());
	NativeLibGmw3dtct.Cts_SetTcnC(pCts, cognomeEdit.getText ().toString());
	// Qualifica and the technician's province are read without null checks; validateFields has
	// already rejected the form when either has no selection.
	NativeLibGmw3dtct.Cts_SetQual(pCts, qualificaSpinner.getSelectedItem ().toString());
	NativeLibGmw3dtct.Cts_SetTcnNIscr(pCts, iscrizioneEdit.getText ().toString());
	NativeLibGmw3dtct.Cts_SetTcnCF(pCts, codFiscaleEdit.getText ().toString());
	NativeLibGmw3dtct.Cts_SetProv(pCts, provinciaTecSpinner.getSelectedItem ().toString());

	return;
    }

    /**
     * Applies the Gregorian rule. 2024 is a leap year. 1900 is not, because it is divisible by 100
     * but not by 400. 2000 is, because it is divisible by 400.
     */
    protected boolean isLeapYear(int nYear)
    {
	if (nYear % 4 != 0)
	    return false;
	else if (nYear % 400 == 0)
	    return true;
	else if (nYear % 100 == 0)
	    return false;
	return true;
    }

    /**
     * Checks run in form order and stop at the first failure, which shows its own toast. A date
     * with fewer than three '/'-separated tokens is rejected with the year error toast.
     */
    protected boolean validateFields()
    {
	int nMaxDay;
	// Controllo data (gg/mm/aaaa)
	StringTokenizer st = new StringTokenizer(dataEdit.getText ().toString(), "/");
	if (st.countTokens () < 3)
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgYearError, Toast.LENGTH_LONG).show();
	    return false;
	}
	int nDay = NativeLibMercurio.parseIntOrDefault (st.nextToken());
	int nMonth = NativeLibMercurio.parseIntOrDefault (st.nextToken());
	int nYear = NativeLibMercurio.parseIntOrDefault(st.nextToken());

	// A two-digit year such as "07" fails here, so the field must hold the full year, which
	// saveToCts then shortens.
	if (nYear < 1900)
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgYearError, Toast.LENGTH_LONG).show();
	    return false;
	}

	if (nMonth < 1 || nMonth > 12)
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgMonthError, Toast.LENGTH_LONG).show();
	    return false;
	}

	// The day limit depends on the month. For example, 31/04/2021 fails with a limit of 30,
	// 29/02/2023 fails with 28, and 29/02/2024 passes.
	switch (nMonth)
	{
	    case 4: case 6: case 9: case 11:
		{
		    nMaxDay = 30;
		    break;
		}
	    case 2:
		{
		    if (isLeapYear(nYear))
			nMaxDay = 29;
		    else
			nMaxDay = 28;
		    break;
		}
	    default:
		{
		    nMaxDay = 31;
		    break;
		}
	}
	if (nDay < 1 || nDay > nMaxDay)
	{
	    // The message resource is a format string that receives nMaxDay.
	    CustomToast.makeErrorTextToast (this,
	    	String.format(getResources().getString(R.string.ToastMsgDayError), nMaxDay),
	    	Toast.LENGTH_LONG).show();
	    return false;
	}

	// Controllo Comune Competente
	int nCdCm = comuneSpinner.getSelectedItemPosition ();
	String sCm = "";
	if (nCdCm >= 0)
	    sCm = comuneCodeAdapter.getItem(nCdCm).toString();
	if (sCm.isEmpty())
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgCodCmEmpty, Toast.LENGTH_LONG).show();
	    return false;
	}
	else if (NativeLibGmw5stct.FControlloComune(sCm) == 23)
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgCodCmFormat, Toast.LENGTH_LONG).show();
	    return false;
	}
	// Controllo Protocollo
	String sProt = protocolloEdit.getText ().toString();
	if (sProt.isEmpty())
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgProtEmpty, Toast.LENGTH_LONG).show();
	    return false;
	}
	int nRetCode = NativeLibGmw5stct.FControlloProt(sProt);
	// -1 is the only accepted result. Codes 3 and 4 get their own messages, and any other code
	// still rejects the form with an empty toast text.
	if (nRetCode != -1)
	{
	    String sMsg = "";
	    switch (nRetCode)
	    {
		case 3:
		    {
			sMsg = getResources().getString(R.string.ToastMsgProtLength);
			break;
		    }
		case 4:
		    {
			sMsg = getResources().getString(R.string.ToastMsgProtFormat);
			break;
		    }
	    }
	    CustomToast.makeErrorTextToast (this, sMsg, Toast.LENGTH_LONG).show();
	    return false;
	}
	// Controllo Foglio
	String sFogl = foglioEdit.getText ().toString();
	if (sFogl.isEmpty())
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgFoglioEmpty, Toast.LENGTH_LONG).show();
	    return false;
	}
	else if (NativeLibGmw5stct.FControlloFoglio(sFogl) == 5)
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgFoglioFormat, Toast.LENGTH_LONG).show();
	    return false;
	}
	// Controllo Mappale
	String sMapp = mappaleEdit.getText ().toString();
	if (sMapp.isEmpty())
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgMappaleEmpty, Toast.LENGTH_LONG).show();
	    return false;
	}
	else if (NativeLibGmw5stct.FControlloMapp(sMapp) == 6)
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgMappaleLength, Toast.LENGTH_LONG).show();
	    return false;
	}
	// Controllo Nome
	String sNome = nomeEdit.getText ().toString();
	if (sNome.isEmpty())
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgNomeEmpty, Toast.LENGTH_LONG).show();
	    return false;
	}
	else if (NativeLibGmw5stct.FControlloNome1(sNome) == 8)
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgNomeLength, Toast.LENGTH_LONG).show();
	    return false;
	}
	else if (NativeLibGmw5stct.FControlloCharST(sNome) == 111)
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgNomeFormat, Toast.LENGTH_LONG).show();
	    return false;
	}
	// Controllo Cognome
	String sCognome = cognomeEdit.getText ().toString();
	if (sCognome.isEmpty())
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgCognomeEmpty, Toast.LENGTH_LONG).show();
	    return false;
	}
	else if (NativeLibGmw5stct.FControlloNome1(sCognome) == 8)
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgCognomeLength, Toast.LENGTH_LONG).show();
	    return false;
	}
	else if (NativeLibGmw5stct.FControlloCharST(sCognome) == 111)
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgCognomeFormat, Toast.LENGTH_LONG).show();
	    return false;
	}

	// Controllo qualifica
	String sQual = "";
	// The qualifica text is read back from qualificaAdapter at the selected position, and -1
	// leaves it empty.
	int nQual = qualificaSpinner.getSelectedItemPosition ();
	if (nQual >= 0)
	    sQual = qualificaAdapter.getItem(nQual).toString();
	if (sQual.isEmpty())
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgQualificaEmpty, Toast.LENGTH_LONG).show();
	    return false;
	}

	// Controllo Ordine di Provincia da cui si è iscritti
	String sProv = "";
	// The position comes from a spinner bound to the label adapter but is read from the code
	// adapter; the two line up as filled in loadProvinces.
	int nProv = provinciaTecSpinner.getSelectedItemPosition ();
	if (nProv >= 0)
	    sProv = provinciaCodeAdapter.getItem(nProv).toString();
	if (sProv.isEmpty())
	{
	    CustomToast.makeErrorToast(this, R.string.ToastMsgProvinciaEmpty, Toast.LENGTH_LONG).show();
	    return false;
	}

	// Iscrizione and codice fiscale are not checked before true is returned.
	return true;
    }

    /**
     * One dialog is created and then reused with updateDate. An empty field opens it on today's
     * date; otherwise the field is parsed as dd/MM/yyyy, and a field that cannot be parsed also
     * opens on today's date.
     */
    public void showDatePicker()
    {
	String sCurrentDate = dataEdit.getText ().toString();
	if (sCurrentDate == null || sCurrentDate.isEmpty())
	{
	    final Calendar c = Calendar.getInstance();
	    if (datePickerDialog == null)
		datePickerDialog = new DatePickerDialog(this, new DateSetListener(),
		    c.get (Calendar.YEAR), c.get (Calendar.MONTH), c.get (Calendar.DAY_OF_MONTH));
	    else
		datePickerDialog.updateDate (c.get (Calendar.YEAR), c.get (Calendar.MONTH), c.get (Calendar.DAY_OF_MONTH));
	}
	else
	{
	    final Calendar c = Calendar.getInstance();
	    // Today's values are the fallback. The parsed values replace them only after all three
	    // tokens parse, so a partly valid text such as "12/xx/2007" opens the whole date at today.
	    int nYear = c.get (Calendar.YEAR), nMonth = c.get (Calendar.MONTH), nDay = c.get (Calendar.DAY_OF_MONTH);
	    StringTokenizer st = new StringTokenizer(sCurrentDate, "/");
	    try
	    {
		String sGg = st.nextToken ();
		String sMese = st.nextToken ();
		String sAnno = st.nextToken ();
		int nParsedDay = Integer.parseInt (sGg);
		// DatePickerDialog months are zero-based, so "12/05/2007" opens at year 2007, month index
		// 4, day 12.
		int nParsedMonth = Integer.parseInt (sMese) - 1;
		nYear = Integer.parseInt (sAnno);
		nMonth = nParsedMonth;
		nDay = nParsedDay;
	    }
	    catch (NoSuchElementException | NumberFormatException e)
	    {
		// keeps today's date
	    }
	    if (datePickerDialog == null)
		datePickerDialog = new DatePickerDialog(this, new DateSetListener(),
		    nYear, nMonth, nDay);
	    else
		datePickerDialog.updateDate (nYear, nMonth, nDay);
	}
	datePickerDialog.show ();
    }

    private class DateSetListener implements DatePickerDialog.OnDateSetListener
    {
	@Override public void onDateSet (DatePicker view, int year, int month, int day)
	{
	    view.updateDate (year, month, day);
	    // The zero-based month is shifted by one. For example, day 5, month index 4 and year 2007
	    // give "05/05/2007". Locale.US keeps the digits ASCII for the '/' splitting and integer
	    // parsing done later.
	    String date  = String.format (Locale.US, "%02d/%02d/%04d", day, (month + 1), year);
	    dataEdit.setText (date);
	    // The dialog is only hidden so that showDatePicker can reuse it. onExit dismisses it.
	    datePickerDialog.hide();
	}
    }

    @Override protected void onSaveInstanceState (Bundle titolo)
    {
	// These keys must match the ones read in onCreate. Spinner positions are saved as indexes, and
	// -1 records a spinner with no selection.
	titolo.putInt ("nTipo", tipoSpinner.getSelectedItemPosition ());
	titolo.putString ("sData", dataEdit.getText ().toString());
	titolo.putString ("sProtocollo", protocolloEdit.getText ().toString());
	titolo.putInt ("nProvinciaArch", provinciaArchSpinner.getSelectedItemPosition ());
	titolo.putInt ("nComune", comuneSpinner.getSelectedItemPosition ());
	titolo.putString ("sFoglio", foglioEdit.getText ().toString());
	titolo.putString ("sMappale", mappaleEdit.getText ().toString());
	titolo.putString ("sNome", nomeEdit.getText ().toString());
	titolo.putString ("sCognome", cognomeEdit.getText ().toString());
	titolo.putInt ("nQualifica", qualificaSpinner.getSelectedItemPosition ());
	titolo.putString ("sIscrizione", iscrizioneEdit.getText ().toString());
	titolo.putString ("sCodFiscale", codFiscaleEdit.getText ().toString());
	titolo.putInt ("nProvinciaTec", provinciaTecSpinner.getSelectedItemPosition ());
	super.onSaveInstanceState(titolo);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	// Back cancels the edit without writing anything to the record.
	if(keyCode == KeyEvent.KEYCODE_BACK)
	{
	    setResult(RESULT_CANCELED, null);
	    finish();
	    return false;
	}
	return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
	switch (item.getItemId ())
	{
	    case android.R.id.home:
		setResult (RESULT_CANCELED, null);
		finish();
		return true;
	    default:
		return super.onOptionsItemSelected(item);
	}
    }

    @Override protected void onExit()
    {
	// The picker is only hidden after each date choice, so it is dismissed here before the
	// superclass runs.
	if (datePickerDialog != null)
	    datePickerDialog.dismiss();
	super.onExit ();
    }
}
