package lannebex.mercurio.pregeo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.Locale;

/**
 * Edits one riga7 either as a polygon, whose segments join consecutive vertices, or as an isolated
 * point, which is a single vertex with colour 'P'. All edits go to a temporary copy, and the
 * caller's row changes only when OK is confirmed.
 */
public class JDlgPregeoRiga7Edit extends ActionBarActivity {
	// controlli
	protected RadioGroup typeGroup;
	protected RadioButton polygRadio;
	protected RadioButton pointRadio;
	protected EditText partEdit;
	protected EditText partMadEdit;
	protected EditText supCartEdit;
	protected EditText supCensEdit;
	protected RadioGroup natGroup;
	protected RadioButton nomRadio;
	protected RadioButton realRadio;
	protected TextView segmentLabel;
	protected Button prevButton;
	protected Button nextButton;
	protected EditText pntIniEdit;
	protected EditText pntFinEdit;
	protected Spinner colorSpinner;
	protected Spinner typeLineSpinner;
	protected Spinner pointSpinner;
	protected RadioGroup opzPntGroup;
	protected RadioButton vrtRadio;
	protected RadioButton dirRadio;
	protected Button okButton;
	protected Button cancelButton;

	// chiavi per il salvataggio dello stato
	public final String keyRiga7 = "pRiga7";
	public final String keyRiga7Tmp = "pRiga7Tmp";
	public final String keyIsPointIso = "bIsPointIso";
	public final String keyActualVtx = "nActualVtx";
	public final String keyTotVtx = "nTotVtx";
	public final String keyType = "iType";
	public final String keyPart = "sPart";
	public final String keyPartMad = "sPartMad";
	public final String keySupCart = "sSupCart";
	public final String keySupCens = "sSupCens";
	public final String keyNat = "iNat";
	public final String keySegment = "sSegment";
	public final String keyPntIni = "sPntIni";
	public final String keyPntFin = "sPntFin";
	public final String keyColor = "iColor";
	public final String keyTypeLine = "iTypeLine";
	public final String keyPoint = "iPoint";
	public final String keyOpzPnt = "iOpzPnt";
	
	// riga7 passata da chiamante
	protected long riga7Handle;
	// riga7 temporanea di lavoro
	protected long riga7TmpHandle;
	protected boolean isPointIso;

	protected int actualVtx;
	protected int totVtx;
		
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lpg_activity_mercurio_riga7_edit);
        
        // prima di tutto effettua associazione della variabili con i controlli grafici
        typeGroup		= (RadioGroup)findViewById(R.id.riga7edit_radioGroupType);
        polygRadio		= (RadioButton)findViewById(R.id.riga7edit_radPolig);
        pointRadio		= (RadioButton)findViewById(R.id.riga7edit_radPoint);
        partEdit		= (EditText)findViewById(R.id.riga7edit_edtPart);
        partMadEdit		= (EditText)findViewById(R.id.riga7edit_edtPartMad);
        supCartEdit		= (EditText)findViewById(R.id.riga7edit_edtSupCart);
        supCensEdit		= (EditText)findViewById(R.id.riga7edit_edtSupCens);
        natGroup		= (RadioGroup)findViewById(R.id.riga7edit_radioGroupNat);
        nomRadio		= (RadioButton)findViewById(R.id.riga7edit_radNom);
        realRadio		= (RadioButton)findViewById(R.id.riga7edit_radReal);
        segmentLabel	= (TextView)findViewById(R.id.riga7edit_lblSeg);
        prevButton		= (Button)findViewById(R.id.riga7edit_btnPrev);
        nextButton		= (Button)findViewById(R.id.riga7edit_btnNext);
        pntIniEdit		= (EditText)findViewById(R.id.riga7edit_edtIni);
        pntFinEdit		= (EditText)findViewById(R.id.riga7edit_edtFin);
        colorSpinner	= (Spinner)findViewById(R.id.riga7edit_cmbColor);
        typeLineSpinner	= (Spinner)findViewById(R.id.riga7edit_cmbTypeLine);
        pointSpinner	= (Spinner)findViewById(R.id.riga7edit_cmbPoint);
        opzPntGroup		= (RadioGroup)findViewById(R.id.riga7edit_radioGroupOpzPnt);
        vrtRadio		= (RadioButton)findViewById(R.id.riga7edit_radVrt);
        dirRadio		= (RadioButton)findViewById(R.id.riga7edit_radDir);
        okButton		= (Button)findViewById(R.id.riga7edit_btnOk);
        cancelButton	= (Button)findViewById(R.id.riga7edit_btnCanc);

        // quindi registra gestori d'evento sul tipo di lavoro
        typeGroup.setOnCheckedChangeListener(typeChangeListener);
		prevButton.setOnClickListener(prevListener);
		nextButton.setOnClickListener(nextListener);
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);

        if (savedInstanceState == null) {
        	// Registro info passate dal chiamante
			// riga7 passata dal chiamante
        	riga7Handle = getIntent().getLongExtra(keyRiga7, NativeLibGmw3dtct.Rig_New());
			riga7TmpHandle = NativeLibGmw3dtct.Rig_New();
        	// Working copy, so Cancel, Back or Home leave the caller's row untouched.
        	NativeLibGmw3dtct.Rig_Copy(riga7TmpHandle, riga7Handle);
        	actualVtx = 0;
    		// With n vertices there are n-1 segments, and actualVtx is the index of the current
    		// segment's start vertex.
    		totVtx = NativeLibGmw3dtct.Rig_GetVrtArSize(riga7TmpHandle);

    		// controlla se la riga è un punto o un poligono
    		long hvrt = NativeLibGmw3dtct.Rig_GetVrtAt(riga7TmpHandle, 0);
    		// Only a row with exactly one vertex whose colour is 'P' counts as a point, which is
    		// the shape saveAsPoint writes.
    		if (NativeLibGmw3dtct.Rig_GetVrtArSize(riga7TmpHandle) == 1)
    			if (NativeLibGmw3dtct.CtsVrt_GetCol(hvrt) == 'P')
    				isPointIso = true;

    		// setta, di default, il tipo di lavoro corretto
    		polygRadio.setChecked(!isPointIso);
    		pointRadio.setChecked(isPointIso);
        } else {
        	// recupera info dal saved instance state
			// riga7 salvata allo stato iniziale
        	riga7Handle = savedInstanceState.getLong(keyRiga7);
	        // riga7 temporanea di lavoro
        	riga7TmpHandle = savedInstanceState.getLong(keyRiga7Tmp);
        	// isPointIso, actualVtx and totVtx must be restored before typeGroup.check, because
        	// that call fires typeChangeListener, which reads them through setEditMode.
        	isPointIso = savedInstanceState.getBoolean(keyIsPointIso);
            actualVtx = savedInstanceState.getInt(keyActualVtx);
	        totVtx = savedInstanceState.getInt(keyTotVtx);

        	// setta i valori dei controlli partendo da quelli salvati
        	// The form is restored before typeGroup.check, because the listener it fires stores the
        	// form into the working row; the point choice after it, because the listener fills the
        	// point list.
        	partEdit.setText(savedInstanceState.getString(keyPart));
        	partMadEdit.setText(savedInstanceState.getString(keyPartMad));
        	supCartEdit.setText(savedInstanceState.getString(keySupCart));
        	supCensEdit.setText(savedInstanceState.getString(keySupCens));
        	natGroup.check(savedInstanceState.getInt(keyNat));
        	segmentLabel.setText(savedInstanceState.getString(keySegment));

        	pntIniEdit.setText(savedInstanceState.getString(keyPntIni));
        	pntFinEdit.setText(savedInstanceState.getString(keyPntFin));
        	colorSpinner.setSelection(savedInstanceState.getInt(keyColor));
        	typeLineSpinner.setSelection(savedInstanceState.getInt(keyTypeLine));
	        typeGroup.check(savedInstanceState.getInt(keyType));
        	pointSpinner.setSelection(savedInstanceState.getInt(keyPoint));
        	opzPntGroup.check(savedInstanceState.getInt(keyOpzPnt));
        }

		// in ogni caso setta lo stato della pagina a seconda della presenza o meno del punto
        if (isPointIso)
        	polygRadio.setEnabled(false);
		// Also runs after setChecked or check has already fired the listener, so the controls
		// always end up matching isPointIso.
		setEditMode(isPointIso);
    }

    // riempie lo spinner dei punti con i vertici disponibili
    protected void fillPointSpinner()
    {
    	// The point list is built only once, since this runs on every switch into point mode. The
    	// vertices come from the GPS, CMP and CTS libraries.
    	if (pointSpinner.getCount() == 0)
    	{
    		long hListVrt = NativeLibGmw5stct.ListaVerticiPregeo_New();
    		// passa alla lista le librerie GPS, CMP e CTS
    		NativeLibGmw5stct.ListaVerticiPregeo_SetVars(
    				hListVrt,
    				NativeLibGmw8flce.GetLibGps(),
    				NativeLibGmw8flce.GetLibCmp(),
    				NativeLibGmw8flce.GetCCts());

    		String strItems[] = NativeLibGmw5stct.ListaVerticiPregeo_GetVertex(hListVrt);
    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(	this,
    																	android.R.layout.simple_spinner_item,
    																	strItems);
    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		pointSpinner.setAdapter(adapter);
    	}
    }

    protected void updateSegmentControls()
    {
    	// semplicemente aggiorna la scritta con il numero del segmento
    	if (totVtx > 1)
    	{
    		// Shows the 1-based segment over the segment count. For example, actualVtx 0 with
    		// totVtx 4 gives "1/3". Locale.US keeps the digits ASCII.
    		String strSeg = String.format(Locale.US, "%d/%d", actualVtx + 1, totVtx - 1);
    		segmentLabel.setText(strSeg);
    	}

    	// puoi anche anbilitare e disabilitare pulsanti
    	prevButton.setEnabled(actualVtx > 0);
    	// The last segment starts at totVtx-2. With totVtx 4, Next is enabled only for actualVtx 0
    	// and 1.
    	nextButton.setEnabled(actualVtx < totVtx - 2);
    }

    protected void showSegment()
    {
		// A segment runs from vertex actualVtx to actualVtx+1. Colour and line type belong to the
		// start vertex.
		long hvrtIni = NativeLibGmw3dtct.Rig_GetVrtAt(riga7TmpHandle, actualVtx);
    	pntIniEdit.setText(NativeLibGmw3dtct.CtsVrt_GetLbl(hvrtIni));

    	// With a single vertex there is no end point, and the spinners keep their current
    	// selection.
    	if (totVtx > 1)
    	{
			long hvrtFin = NativeLibGmw3dtct.Rig_GetVrtAt(riga7TmpHandle, actualVtx + 1);
	    	pntFinEdit.setText(NativeLibGmw3dtct.CtsVrt_GetLbl(hvrtFin));

	    	// recupera il codice del colore di inizio e lo setta nello spinner
	    	switch (NativeLibGmw3dtct.CtsVrt_GetCol(hvrtIni))
	    	{
	    	// A code other than these three leaves the spinner unchanged.
	    	case 'N':
	    		colorSpinner.setSelection(0);
	    		break;
	    	case 'R':
	    		colorSpinner.setSelection(1);
	    		break;
	    	case 'V':
	    		colorSpinner.setSelection(2);
	    		break;
	    	}

	    	// recupera il tipo di linea del vertice iniziale del segmento e lo setta nello spinner
	    	switch (NativeLibGmw3dtct.CtsVrt_GetTln(hvrtIni))
	    	{
	    	case 'C':
	    		typeLineSpinner.setSelection(0);
	    		break;
	    	case 'P':
	    		typeLineSpinner.setSelection(1);
	    		break;
	    	case 'T':
	    		typeLineSpinner.setSelection(2);
	    		break;
	    	}
    	}
    }

    /**
     * Writes the spinner selections back onto the start vertex of the current segment. It must run
     * before actualVtx changes, or the values land on the wrong vertex.
     */
    protected void storeSegment()
    {
    	// prende il vertice in questione (è sempre quello iniziale)
    	long hvrt = NativeLibGmw3dtct.Rig_GetVrtAt(riga7TmpHandle, actualVtx);

    	// setta il colore
    	switch (colorSpinner.getSelectedItemPosition())
    	{
    	// Positions 0 to 2 map back to the same codes that showSegment reads.
    	case 0:
    		NativeLibGmw3dtct.CtsVrt_SetCol(hvrt, 'N');
    		break;
    	case 1:
    		NativeLibGmw3dtct.CtsVrt_SetCol(hvrt, 'R');
    		break;
    	case 2:
    		NativeLibGmw3dtct.CtsVrt_SetCol(hvrt, 'V');
    		break;
    	}

    	// setta il tipo di linea
    	switch (typeLineSpinner.getSelectedItemPosition())
    	{
    	case 0:
    		NativeLibGmw3dtct.CtsVrt_SetTln(hvrt, 'C');
    		break;
    	case 1:
    		NativeLibGmw3dtct.CtsVrt_SetTln(hvrt, 'P');
    		break;
    	case 2:
    		NativeLibGmw3dtct.CtsVrt_SetTln(hvrt, 'T');
    		break;
    	}
    }

	/**
	 * true means point mode, which enables the point controls and disables the polygon ones, and
	 * false means the reverse.
	 */
	protected void setEditMode(boolean isEnabled)
	{
		vrtRadio.setEnabled(isEnabled);
		dirRadio.setEnabled(isEnabled);
		pointSpinner.setEnabled(isEnabled);

		partEdit.setEnabled(!isEnabled);
		partMadEdit.setEnabled(!isEnabled);
		supCensEdit.setEnabled(!isEnabled);
		nomRadio.setEnabled(!isEnabled);
		realRadio.setEnabled(!isEnabled);

		// In polygon mode these are then narrowed by updateSegmentControls, so that call must come
		// after this one.
		prevButton.setEnabled(!isEnabled);
		nextButton.setEnabled(!isEnabled);
		colorSpinner.setEnabled(!isEnabled);
		typeLineSpinner.setEnabled(!isEnabled);

		if (isEnabled)
		{
			fillPointSpinner();

			// seleziona la variante corretta (vertice o direzione) per il punto
			long hvrt = NativeLibGmw3dtct.Rig_GetVrtAt(riga7TmpHandle, 0);
			// 'V' selects the vertex variant, and any other line type shows as direction, matching
			// the 'V'/'D' written by saveAsPoint.
			boolean isVrt = (NativeLibGmw3dtct.CtsVrt_GetTln(hvrt) == 'V');
			String strLbl = NativeLibGmw3dtct.CtsVrt_GetLbl(hvrt);
			vrtRadio.setChecked(isVrt);
			dirRadio.setChecked(!isVrt);

			// cerca la lbl appartenente al punto nello spinner dei punti ausiliari
			for (int i = 0; i < pointSpinner.getCount(); i++)
			{
				String strCur = pointSpinner.getItemAtPosition(i).toString();
				if (strLbl.compareTo(strCur) == 0)
				{
					pointSpinner.setSelection(i);
					break;
				}
			}
		}
		else
		{
			partEdit.setText(NativeLibGmw3dtct.Rig_GetLblNome1(riga7TmpHandle));
			partMadEdit.setText(NativeLibGmw3dtct.Rig_GetLblNome2(riga7TmpHandle));
			double supCart = NativeLibGmw3dtct.Rig_GetDatoRea1(riga7TmpHandle);
			supCartEdit.setText(NativeLibMercurio.formatDouble(supCart, 0, 4));

			// aggiorna la superficie censita
			double valore = NativeLibGmw3dtct.Rig_GetDatoRea2(riga7TmpHandle);
			supCensEdit.setText(NativeLibMercurio.formatDouble(valore, 0, 0));

			// seleziona la nature corretta nel gruppo di radio
			int val = NativeLibGmw3dtct.Rig_GetDatoInt1(riga7TmpHandle);
			// 1 means real, and any other value, including the -1 written for a new point, shows
			// as nominal.
			nomRadio.setChecked(val != 1);
			realRadio.setChecked(val == 1);
			
			// aggiorna etichetta del segmento, pulsanti e campi del segmento
			updateSegmentControls();
			showSegment();
		}
	}

	/**
	 * Replaces every vertex with a single 'P' vertex built from the chosen label and variant. It
	 * then clears the names, both areas and the nature, copies the result to the caller's row and
	 * closes with RESULT_OK.
	 */
	protected void saveAsPoint() {
		long hvrt = NativeLibGmw3dtct.CtsVrt_New();
		// estrae il nome del punto dallo spinner
		String strLbl = pointSpinner.getSelectedItem().toString();
		// creare il vertice con i parametri desiderati
		int rig_type = vrtRadio.isChecked() ? 'V' : 'D';
		// pulisce la ttmp ed inizializza il dato
		NativeLibGmw3dtct.Rig_DelAllVrt(riga7TmpHandle);
		NativeLibGmw3dtct.CtsVrt_SetLbl(hvrt, strLbl);
		NativeLibGmw3dtct.CtsVrt_SetCol(hvrt, 'P');
		NativeLibGmw3dtct.CtsVrt_SetTln(hvrt, (char)rig_type);
		NativeLibGmw3dtct.Rig_AddVrt(riga7TmpHandle, hvrt);
		NativeLibGmw3dtct.CtsVrt_Delete(hvrt);
		// resetta il resto dei parametri
		NativeLibGmw3dtct.Rig_SetLblNome1(riga7TmpHandle, "");
		NativeLibGmw3dtct.Rig_SetLblNome2(riga7TmpHandle, "");
		NativeLibGmw3dtct.Rig_SetDatoRea1(riga7TmpHandle, 0);
		NativeLibGmw3dtct.Rig_SetDatoRea2(riga7TmpHandle, 0);
		// significa che la natura non è stata ancora settata
		NativeLibGmw3dtct.Rig_SetDatoInt1(riga7TmpHandle, (short)-1);
		// copia il lavoro nella riga originale
		NativeLibGmw3dtct.Rig_Copy(riga7Handle, riga7TmpHandle);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Copies the form into the working row: the current segment's colour and line type, nature,
	 * surface, and both names. supCartEdit is not read, so DatoRea1 keeps its value.
	 */
	protected void storeForm() {
		// prima di tutto, salva colore e tipo linea del segmento corrente
		storeSegment();
    	// ok, aggiorna i dati con il contenuto delle zone di controllo
    	String strAreaCens = supCensEdit.getText().toString();
    	String strPart = partEdit.getText().toString();
    	String strPartMad = partMadEdit.getText().toString();
    	double nAreaCens = NativeLibMercurio.parseDoubleOrDefault(strAreaCens);
    	// Writes only 0 or 1, so a row saved here never keeps the -1 "unset" nature.
    	int nat = realRadio.isChecked() ? 1 : 0;
    	// scrive i dati
    	NativeLibGmw3dtct.Rig_SetDatoInt1(riga7TmpHandle, (short)nat);
    	NativeLibGmw3dtct.Rig_SetDatoRea2(riga7TmpHandle, nAreaCens);
    	NativeLibGmw3dtct.Rig_SetLblNome1(riga7TmpHandle, strPart);
    	NativeLibGmw3dtct.Rig_SetLblNome2(riga7TmpHandle, strPartMad);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Only the handle values are stored, not the rows' content.
		savedInstanceState.putLong(keyRiga7, riga7Handle);
		savedInstanceState.putLong(keyRiga7Tmp, riga7TmpHandle);
		savedInstanceState.putBoolean(keyIsPointIso, isPointIso);
	    savedInstanceState.putInt(keyActualVtx, actualVtx);
        savedInstanceState.putInt(keyTotVtx, totVtx);
		// Radio choices are saved as view ids, and spinners as positions.
		savedInstanceState.putInt(keyType, typeGroup.getCheckedRadioButtonId());
        savedInstanceState.putString(keyPart, partEdit.getText().toString());
        savedInstanceState.putString(keyPartMad, partMadEdit.getText().toString());
        savedInstanceState.putString(keySupCart, supCartEdit.getText().toString());
        savedInstanceState.putString(keySupCens, supCensEdit.getText().toString());
        savedInstanceState.putInt(keyNat, natGroup.getCheckedRadioButtonId());
        savedInstanceState.putString(keySegment, segmentLabel.getText().toString());
        savedInstanceState.putString(keyPntIni, pntIniEdit.getText().toString());
        savedInstanceState.putString(keyPntFin, pntFinEdit.getText().toString());
        savedInstanceState.putInt(keyColor, colorSpinner.getSelectedItemPosition());
        savedInstanceState.putInt(keyTypeLine, typeLineSpinner.getSelectedItemPosition());
        savedInstanceState.putInt(keyPoint, pointSpinner.getSelectedItemPosition());
        savedInstanceState.putInt(keyOpzPnt, opzPntGroup.getCheckedRadioButtonId());
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onExit()
	{
		// elimina la riga7 temporanea di lavoro
		NativeLibGmw3dtct.Rig_Delete(riga7TmpHandle);

		super.onExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			finish();
			// The activity is already finishing, so Back is not passed on to super.
			return false;
		}
		return super.onKeyDown(keyCode, event); 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
		{
			setResult(RESULT_CANCELED, null);
			finish();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}


    RadioGroup.OnCheckedChangeListener typeChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (group.getCheckedRadioButtonId() == R.id.riga7edit_radPolig)
				setEditMode(false);
			else if (group.getCheckedRadioButtonId() == R.id.riga7edit_radPoint) {
				// When a polygon row switches to point mode, the form is first stored into the
				// working row. Nothing reaches the caller until OK.
				if (!isPointIso)
					storeForm();
				setEditMode(true);
			}
		}
	};

    ThrottledClickListener prevListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// prima di tutto prende i dati introdotti dall'utente
			storeSegment();
			actualVtx--;
			// aggiorna etichetta del segmento e pulsanti
			updateSegmentControls();
			// aggiorna i campi del segmento
			showSegment();
		}
	};

	ThrottledClickListener nextListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// prima di tutto prende i dati introdotti dall'utente
			storeSegment();
			actualVtx++;
			// aggiorna etichetta del segmento e pulsanti
			updateSegmentControls();
			// aggiorna i campi del segmento
			showSegment();
		}
	};

	ThrottledClickListener okListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// effettua il controllo in modo differente a seconda del tipo di lavoro richiesto
			if (polygRadio.isChecked())
			{
				// ok, aggiorna i dati con il contenuto delle zone di controllo
				storeForm();
				// copia il lavoro nella riga originale
				NativeLibGmw3dtct.Rig_Copy(riga7Handle, riga7TmpHandle);
				// segnala ritorno
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				// controlla prima di tutto se ho una riga7 con più di un vertice
				if (NativeLibGmw3dtct.Rig_GetVrtArSize(riga7Handle) > 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(JDlgPregeoRiga7Edit.this);
		            builder.setTitle(R.string.app_name);
		            builder.setMessage(R.string.ToastMsgRiga7Transform);
		            builder.setIcon(android.R.drawable.ic_dialog_alert);
		            builder.setCancelable(false);
		            
		            // se date si, trasforma la riga in un punto
		            builder.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	saveAsPoint();
		                	dialog.dismiss();
		                }
		            });
		            
		            // se date no..
		            builder.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                }
		            });
		    
		            // e visualizza il messaggio
		            builder.show();
				}
				else
					saveAsPoint();
			}
		}
	};

	ThrottledClickListener cancelListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// esce semplicemente senza salvare nulla
			setResult(RESULT_CANCELED, null);
			finish();
		}
	};

}
