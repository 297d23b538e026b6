/*
 * Collects up to three points (slots A, B, C) in a native vertex array and hands the active ones
 * to a native plane-calculation object. The spinner position p makes p + 1 slots active:
 * updateLayerEnabling enables the matching widgets and calls refreshView, which names new vertices
 * and redraws every slot. A slot is filled in one of two ways. A measure button sends a request
 * and onEpochProcessed writes the reply into the slot held in selectedVertexIndex; a tree or
 * last-points pick comes back through onActivityResult to onEgnSelected. Continue loads the calc
 * object and opens the insert screen; an OK from it, or cancel, deletes both native objects and
 * returns punPfc to the caller.
 */
package lannebex.mercurio.topmeasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticTSAngle;
import lannebex.mercurio.basesupport.component.label.GStaticTSDist;
import lannebex.mercurio.libcommonbase.JDlgSelPunTree;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.JDlgPrismHeight;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Holds three parallel sets of widgets, one per slot, and the native handles that tie the screen
 * to the shared vertex and calculation objects.
 */
public class JDlgPFCType4 extends BaseCommActivity
{
  // Variabili membro
  private TextView  vertALabel;
  private GStaticTSAngle    originAngleA;
  private GStaticTSAngle    vertexAngleA;
  private GStaticTSDist     distA;
  private GStaticTSAngle    originAngleB;
  private GStaticTSAngle    vertexAngleB;
  private GStaticTSDist     distB;
  private GStaticTSAngle    originAngleC;
  private GStaticTSAngle    vertexAngleC;
  private GStaticTSDist     distC;
  private GStaticDist       altPrismA;
  private GStaticDist       altPrismB;
  private GStaticDist       altPrismC;
  private ImageButton       misButtonA;
  private ImageButton       selButtonA;
  private ImageButton       lastPntButtonA;
  private ImageButton       misButtonB;
  private ImageButton       selButtonB;
  private ImageButton       lastPntButtonB;
  private ImageButton       misButtonC;
  private ImageButton       selButtonC;
  private ImageButton       lastPntButtonC;
  private TextView  vertBLabel;
  private TextView  vertCLabel;
  private Spinner   layerSpinner;
  private Button    continueButton;
  private Button    cancelButton;
  Button prismHeightButtonA;
  Button prismHeightButtonB;
  Button prismHeightButtonC;

  /**
   * Current station handle, read in onCreate; its progressive string is the base from which
   * nameNewVertices builds the names of new vertices.
   */
  private long      curSta           = 0;
  /**
   * Point handle given by the caller; on a fresh start it seeds slot 0, and it is passed back in
   * the result intent on both completion and cancel.
   */
  private long      punPfc           = 0;
  /**
   * Native calculation object: it gets reference values in onCreate and the chosen vertices on
   * continue, and it is deleted in deleteCalcObjects.
   */
  private long      calcPiano        = 0;
  /**
   * Native vertex record indexed 0 to 2; each slot carries an old flag that separates a picked
   * existing point from a new vertex filled by measurement.
   */
  private long      vertexArray      = 0;
  /**
   * Slot (0 to 2) that the next measurement or selection writes into, or -1 when nothing is
   * pending; each slot button sets it before starting its request.
   */
  private int       selectedVertexIndex = -1;
  /**
   * Count of active slots; the spinner position is this minus one, so 3 points selects position 2.
   */
  private int       numPntUsed       = 0;
  private String    themeName    	  = "";
  /**
   * Not used by this screen itself; it is carried across recreation and forwarded to the insert
   * screen.
   */
  private long      tmpDataCode      = 0;

/**********************************************************************************************************************/
/******************************************************   Metodi  *****************************************************/
/**********************************************************************************************************************/
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ltm_activity_mercurio_pfctype4);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    vertALabel      = (TextView)findViewById(R.id.acqtopopfctype4_lblVertA);
    originAngleA    = (GStaticTSAngle)findViewById(R.id.acqtopopfctype4_txtAngO_A);
    vertexAngleA    = (GStaticTSAngle)findViewById(R.id.acqtopopfctype4_txtAngV_A);
    distA           = (GStaticTSDist)findViewById(R.id.acqtopopfctype4_txtDist_A);
    altPrismA       = (GStaticDist)findViewById(R.id.acqtopopfctype4_txtAltPri_A);

    vertBLabel      = (TextView)findViewById(R.id.acqtopopfctype4_lblVertB);
    originAngleB    = (GStaticTSAngle)findViewById(R.id.acqtopopfctype4_txtAngO_B);
    vertexAngleB    = (GStaticTSAngle)findViewById(R.id.acqtopopfctype4_txtAngV_B);
    distB           = (GStaticTSDist)findViewById(R.id.acqtopopfctype4_txtDist_B);
    altPrismB       = (GStaticDist)findViewById(R.id.acqtopopfctype4_txtAltPri_B);

    vertCLabel      = (TextView)findViewById(R.id.acqtopopfctype4_lblVertC);
    originAngleC    = (GStaticTSAngle)findViewById(R.id.acqtopopfctype4_txtAngO_C);
    vertexAngleC    = (GStaticTSAngle)findViewById(R.id.acqtopopfctype4_txtAngV_C);
    distC           = (GStaticTSDist)findViewById(R.id.acqtopopfctype4_txtDist_C);
    altPrismC       = (GStaticDist)findViewById(R.id.acqtopopfctype4_txtAltPri_C);

    misButtonA      = (ImageButton)findViewById(R.id.acqtopopfctype4_btnMis_A);
    selButtonA      = (ImageButton)findViewById(R.id.acqtopopfctype4_btnSel_A);
    lastPntButtonA  = (ImageButton)findViewById(R.id.acqtopopfctype4_btnLastPnt_A);
    misButtonB      = (ImageButton)findViewById(R.id.acqtopopfctype4_btnMis_B);
    selButtonB      = (ImageButton)findViewById(R.id.acqtopopfctype4_btnSel_B);
    lastPntButtonB  = (ImageButton)findViewById(R.id.acqtopopfctype4_btnLastPnt_B);
    misButtonC      = (ImageButton)findViewById(R.id.acqtopopfctype4_btnMis_C);
    selButtonC      = (ImageButton)findViewById(R.id.acqtopopfctype4_btnSel_C);
    lastPntButtonC  = (ImageButton)findViewById(R.id.acqtopopfctype4_btnLastPnt_C);

    layerSpinner      = (Spinner)findViewById(R.id.acqtopopfctype4_spnLayer);
    prismHeightButtonA= (Button)findViewById(R.id.acqtopopfctype4_btnPrismHeight_A);
    prismHeightButtonB= (Button)findViewById(R.id.acqtopopfctype4_btnPrismHeight_B);
    prismHeightButtonC= (Button)findViewById(R.id.acqtopopfctype4_btnPrismHeight_C);
    continueButton    = (Button)findViewById(R.id.acqtopopfctype4_btnContinue);
    cancelButton      = (Button)findViewById(R.id.acqtopopfctype4_btnCancel);

    // Each slot can be filled by measuring, by picking from the point tree or by picking from the
    // last points. Every one of these listeners sets selectedVertexIndex before its request, so
    // the reply lands in the right slot.
    misButtonA.setOnClickListener     (misAListener);
    selButtonA.setOnClickListener     (selAListener);
    lastPntButtonA.setOnClickListener (lastPntAListener);
    misButtonB.setOnClickListener     (misBListener);
    selButtonB.setOnClickListener     (selBListener);
    lastPntButtonB.setOnClickListener (lastPntBListener);
    misButtonC.setOnClickListener     (misCListener);
    selButtonC.setOnClickListener     (selCListener);
    lastPntButtonC.setOnClickListener (lastPntCListener);
    layerSpinner.setOnItemSelectedListener(layerListener);
    prismHeightButtonA.setOnClickListener(prismHeightAListener);
    prismHeightButtonB.setOnClickListener(prismHeightBListener);
    prismHeightButtonC.setOnClickListener(prismHeightCListener);
    continueButton.setOnClickListener (continueListener);
    cancelButton.setOnClickListener   (cancelListener);

    // Only the position of each entry matters to the code: positions 0, 1 and 2 are read
    // everywhere as 1, 2 and 3 active slots.
    String[] spinnerString = new String[3];
 	  spinnerString[0] = getResources().getString(R.string.acqtopopfctype4_spnLayer_Horiz);
 	  spinnerString[1] = getResources().getString(R.string.acqtopopfctype4_spnLayer_Vert);
 	  spinnerString[2] = getResources().getString(R.string.acqtopopfctype4_spnLayer_Incl);

    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,spinnerString);
    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    layerSpinner.setAdapter(spinnerAdapter);    

    if (savedInstanceState == null)
    {
      // On a fresh start these handles and values come from the launching intent.
      punPfc = getIntent().getLongExtra("pPunPFC", 0);
      calcPiano = getIntent().getLongExtra("pCalcPiano", 0);
      vertexArray = getIntent().getLongExtra("pTempVert", 0);
      numPntUsed = getIntent().getIntExtra("iNumPntUsed", 0);
      themeName = getIntent().getStringExtra("sThemeName");
      tmpDataCode = getIntent().getLongExtra("vCodeTmpdata", 0);
    }
    else
    {
      // These keys mirror onSaveInstanceState. selectedVertexIndex is also restored, so a pick or
      // measurement that returns after recreation still targets its slot.
      punPfc = savedInstanceState.getLong("pPunPFC", 0);
      calcPiano = savedInstanceState.getLong("pCalcPiano", 0);
      vertexArray = savedInstanceState.getLong("pTempVert", 0);
      numPntUsed = savedInstanceState.getInt("iNumPntUsed", 0);
      themeName = savedInstanceState.getString("sThemeName");
      tmpDataCode = savedInstanceState.getLong("vCodeTmpdata", 0);
      selectedVertexIndex = savedInstanceState.getInt("iSelVertex", -1);
    }

    // The current station comes from the library component; it is needed before naming and before
    // the reference values are set at the end of onCreate.
    long pLibCmp = NativeLibGmw8flce.GetLibCmp();
    curSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(pLibCmp);

    // On a fresh start slot 0 is seeded with a copy of punPfc's data, names, notes, photos and
    // prism settings, and only when both handles are non-zero.
    long pPunA = NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, 0);

    // The copy is skipped after recreation because repeating it would overwrite slot 0 with
    // punPfc's data again and discard any measurement taken since.
    if (punPfc != 0 && pPunA != 0 && savedInstanceState == null)
    {
      // Inizializzazione punto A
      long pMac = NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(pLibCmp);
      // A sentinel is created from the component's source event before the copies and deleted
      // after them, so all the set calls run while it exists.
      long pSource = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(pMac);
      NativeLibGmw2dtgn.Egn_SetNome(pPunA, NativeLibGmw2dtgn.Egn_GetNome(punPfc));
      NativeLibGmw2dtgn.Egn_SetSecScri(pPunA, NativeLibGmw2dtgn.Egn_GetSecScri(punPfc));
      NativeLibGmw3dtlc.Pun_SetDtIntAng(pPunA, NativeLibGmw3dtlc.Pun_GetDato0(punPfc), NativeLibGmw3dtlc.Pun_GetDato1(punPfc), NativeLibGmw3dtlc.Pun_GetDato2(punPfc));
      NativeLibGmw3dtlc.Pun_SetAltPrisma(pPunA, NativeLibGmw3dtlc.Pun_GetAltPrisma(punPfc));
      NativeLibGmw3dtlc.Pun_SetPrismType(pPunA, NativeLibGmw3dtlc.Pun_GetPrismType(punPfc));
      NativeLibGmw3dtlc.Pun_SetPrismOffset(pPunA, NativeLibGmw3dtlc.Pun_GetPrismOffset(punPfc));
      NativeLibGmw3dtlc.Pun_SetPrismAperture(pPunA, NativeLibGmw3dtlc.Pun_GetPrismAperture(punPfc));
      NativeLibGmw2dtgn.Egn_SetIdentDescr(pPunA, NativeLibGmw2dtgn.Egn_GetIdentDescr(punPfc));
      NativeLibGmw2dtgn.Egn_SetNote(pPunA, NativeLibGmw2dtgn.Egn_GetNote(punPfc));
      NativeLibGmw2dtgn.Egn_SetTerScri(pPunA, NativeLibGmw2dtgn.Egn_GetTerScri(punPfc));
      NativeLibGmw2dtgn.Egn_SetNomeSchizzo(pPunA, NativeLibGmw2dtgn.Egn_GetNomeSchizzo(punPfc));
      // Photo names are copied for indices 1 through 5 only.
      for (int i=1; i<6; i++)
      {
        NativeLibGmw2dtgn.Egn_SetNomeFoto(pPunA, i, NativeLibGmw2dtgn.Egn_GetNomeFoto(punPfc, i));
      }
      NativeLibGmw2dtgn.Egn_SetCodeEgn(pPunA, NativeLibGmw2dtgn.Egn_GetCodeEgn(punPfc));
      // The vertical link is moved rather than shared: slot 0 is linked to punPfc's entity, and
      // then punPfc's own link is cleared to 0.
      if (NativeLibGmw2dtgn.Egn_GetEntVert(punPfc) != 0)
      {
        NativeLibGmw2dtgn.Egn_LinkVert(pPunA, NativeLibGmw2dtgn.Egn_GetEntVert(punPfc));
        NativeLibGmw2dtgn.Egn_SetEntVert(punPfc, 0);
      }

      NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSource);
    }

    // Slot A is always usable. Continue starts disabled and is enabled only by refreshView once
    // the required distances are shown.
    vertexAngleA.setEnabled(true);
    originAngleA.setEnabled(true);
    distA.setEnabled(true);
    altPrismA.setEnabled(true);
    lastPntButtonA.setEnabled(true);
    misButtonA.setEnabled(true);
    selButtonA.setEnabled(true);
    continueButton.setEnabled(false);

    // For example, numPntUsed 2 gives position 1, which activates slots A and B.
    layerSpinner.setSelection(numPntUsed-1);

    // Called directly so that enabling, labels and the continue state are correct at once, without
    // depending on when the spinner listener fires.
    updateLayerEnabling();

    refreshPrismHeightA();
    refreshPrismHeightB();
    refreshPrismHeightC();

    // Reference values are given to the calc object from the library component and the current
    // station after slot 0 has been seeded.
    NativeLibGmw4uclc.CCalcPiano_SetValRiferim(calcPiano, pLibCmp, curSta);
  }

  /******************************************************************************************************************/
  protected void nameNewVertices()
  {
    // iProg counts only new slots. With slot 0 old and slots 1 and 2 new, slot 1 gets the station
    // progressive incremented by 1 and slot 2 gets it incremented by 2. Old vertices keep their
    // names.
    short    iProg = 1;
    // Only active slots are named. Because names are rebuilt on every refresh, a slot that turns
    // old or inactive shifts the numbers of the new slots after it.
    int layerSize = layerSpinner.getSelectedItemPosition()+1;
    for (int i=0; i<layerSize; i++)
    {
      if (!NativeLibGmw4uclc.CVertexAllRec_IsOld(vertexArray, i))
      {
        String strName = NativeLibGdk0lang.IncrementaNuProg(NativeLibGmw3dtlc.Sta_GetStrProgr(curSta), false, iProg);
        NativeLibGmw2dtgn.Egn_SetNome(NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, i), strName);
        iProg++;
      }
    }
  }

  /******************************************************************************************************************/
  protected void refreshView()
  {
    // Naming runs first so the labels below show the current names.
    nameNewVertices();

    // This is the spinner position, not a count: 0 means only slot A is shown.
    int selLayerSize = layerSpinner.getSelectedItemPosition();
    // This archive value (height plus offset) is the fallback shown for any vertex whose stored
    // prism height fails isWithinLimit.
    double altPri         = NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH();
    long pVrtA = NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, 0);
    // An inactive slot gets handle 0, which selects the clearing branch below.
    long pVrtB = (selLayerSize >=1) ? NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, 1) : 0;
    long pVrtC = (selLayerSize >=2) ? NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, 2) : 0;

    vertALabel.setText(NativeLibGmw2dtgn.Egn_GetNome(pVrtA));
    // Dato2 goes to the origin angle, Dato1 to the vertex angle and Dato0 to the distance. This
    // matches the order dist, vertical, horizontal that onEpochProcessed passes to
    // Pun_SetDtIntAng.
    originAngleA.setValue(NativeLibGmw3dtlc.Pun_GetDato2(pVrtA));
    vertexAngleA.setValue(NativeLibGmw3dtlc.Pun_GetDato1(pVrtA));
    distA.setValue       (NativeLibGmw3dtlc.Pun_GetDato0(pVrtA));

    double altPrisma = NativeLibGmw3dtlc.Pun_GetAltPrisma(pVrtA);
    if (NativeLibMercurio.isWithinLimit(altPrisma))
        altPrismA.setValue(altPrisma);
    else
        altPrismA.setValue(altPri);

    if (pVrtB != 0)
    {
      vertBLabel.setText(NativeLibGmw2dtgn.Egn_GetNome(pVrtB));
      originAngleB.setValue(NativeLibGmw3dtlc.Pun_GetDato2(pVrtB));
      vertexAngleB.setValue(NativeLibGmw3dtlc.Pun_GetDato1(pVrtB));
      distB.setValue       (NativeLibGmw3dtlc.Pun_GetDato0(pVrtB));

      altPrisma = NativeLibGmw3dtlc.Pun_GetAltPrisma(pVrtB);
      if (NativeLibMercurio.isWithinLimit(altPrisma))
          altPrismB.setValue(altPrisma);
      else
          altPrismB.setValue(altPri);
    }
    else
    {
      // An inactive slot has its label emptied and all four of its fields given the same constant
      // value.
      vertBLabel.setText("");
      originAngleB.setValue(1.7E200);
      vertexAngleB.setValue(1.7E200);
      distB.setValue       (1.7E200);
      altPrismB.setValue   (1.7E200);
    }

    if (pVrtC != 0)
    {
      vertCLabel.setText(NativeLibGmw2dtgn.Egn_GetNome(pVrtC));
      originAngleC.setValue(NativeLibGmw3dtlc.Pun_GetDato2(pVrtC));
      vertexAngleC.setValue(NativeLibGmw3dtlc.Pun_GetDato1(pVrtC));
      distC.setValue       (NativeLibGmw3dtlc.Pun_GetDato0(pVrtC));

      altPrisma = NativeLibGmw3dtlc.Pun_GetAltPrisma(pVrtC);
      if (NativeLibMercurio.isWithinLimit(altPrisma))
          altPrismC.setValue(altPrisma);
      else
          altPrismC.setValue(altPri);
    }
    else
    {
      vertCLabel.setText("");
      originAngleC.setValue(1.7E200);
      vertexAngleC.setValue(1.7E200);
      distC.setValue       (1.7E200);
      altPrismC.setValue   (1.7E200);
    }

    // A prism height button is shown only for a slot that is active and still holds a new vertex;
    // a picked point shows none.
    prismHeightButtonA.setVisibility((! NativeLibGmw4uclc.CVertexAllRec_IsOld(vertexArray, 0)) ? View.VISIBLE : View.INVISIBLE);
    prismHeightButtonB.setVisibility((! NativeLibGmw4uclc.CVertexAllRec_IsOld(vertexArray, 1) && selLayerSize >= 1) ? View.VISIBLE : View.INVISIBLE);
    prismHeightButtonC.setVisibility((! NativeLibGmw4uclc.CVertexAllRec_IsOld(vertexArray, 2) && selLayerSize >= 2) ? View.VISIBLE : View.INVISIBLE);

    // Continue needs non-empty distance text in every active slot. At position 1, A and B must be
    // filled and C is ignored; at position 0, only A counts.
    if (!distA.getText().toString().isEmpty() && (((selLayerSize < 1) || (!distB.getText().toString().isEmpty() && ((selLayerSize < 2) || !distC.getText().toString().isEmpty())))))
    {
        continueButton.setEnabled(true);
    }
    else
    {
        continueButton.setEnabled(false);
    }

  }

  /******************************************************************************************************************/
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) 
  {
      super.onSaveInstanceState(savedInstanceState);
      // Only handles and plain values are stored, under the same keys that onCreate reads back.
      savedInstanceState.putLong("pPunPFC", punPfc);
      savedInstanceState.putLong("pCalcPiano", calcPiano);
      savedInstanceState.putLong("pTempVert", vertexArray);
      savedInstanceState.putInt("iNumPntUsed", numPntUsed);
      savedInstanceState.putString("sThemeName", themeName);
      savedInstanceState.putLong("vCodeTmpdata", tmpDataCode);
      savedInstanceState.putInt("iSelVertex", selectedVertexIndex);
  }

  /******************************************************************************************************************/
  public void startInsertActivity()
  {
    // The vertex array is sent under pArVertex, not the pTempVert key used when this screen is
    // launched; request 16103 is handled in onActivityResult.
    Intent intent = new Intent(this, JDlgPFCType4_Ins.class);
    intent.putExtra("pCalcPiano", calcPiano);
    intent.putExtra("pArVertex", vertexArray);
    intent.putExtra("iNumPntUsed", numPntUsed);
    intent.putExtra("sThemeName", themeName);
   	intent.putExtra("vCodeTmpdata", tmpDataCode);
    startActivityForResult(intent, 16103);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {

	  // Requests 16101 (point tree) and 16102 (last points) both feed the returned handle to
	  // onEgnSelected, which applies it to the slot in selectedVertexIndex.
	  if ((data != null) && (requestCode == 16101) && (resultCode == RESULT_OK))
      onEgnSelected(data.getLongExtra("pEgnSel", 0));
    else if ((data != null) && (requestCode == 16102) && (resultCode == RESULT_OK))
      onEgnSelected(data.getLongExtra("pEgnSel", 0));
	  else if ((data != null) && (requestCode == 16103) && (resultCode == RESULT_OK))
    {
		  // After the insert screen returns OK, both native objects are deleted before punPfc is
		  // returned with RESULT_OK and this screen closes.
		  deleteCalcObjects();
		  
      Intent returnIntent = new Intent();
      returnIntent.putExtra("pPunPFC", punPfc);
      setResult(RESULT_OK, returnIntent);
      finish();
    }
	  else if (requestCode == 16104) 
    {
	    // Requests 16104 to 16106 run whatever the result code, even with null data. Each copies
	    // the archive's current height plus offset into its slot's field and into that slot's
	    // vertex.
	    refreshPrismHeightA();
    
      altPrismA.setValue(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
      NativeLibGmw3dtlc.Pun_SetAltPrisma(NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, 0), 
                                         NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
    }
	  else if(requestCode == 16105) 
	  {
		  // Same as the slot A branch, applied to vertex index 1.
		  refreshPrismHeightB();
	    
		  altPrismB.setValue(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
      NativeLibGmw3dtlc.Pun_SetAltPrisma(NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, 1), 
                                          NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
	  }
	  else if(requestCode == 16106) 
	  {
		  // Same as the slot A branch, applied to vertex index 2.
		  refreshPrismHeightC();
	    
		  altPrismC.setValue(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
      NativeLibGmw3dtlc.Pun_SetAltPrisma(NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, 2), 
                                          NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
	  }
	  
	  super.onActivityResult(requestCode, resultCode, data);
  }

  /******************************************************************************************************************/
  protected void onEgnSelected(long pEgnSel)
  {
    // A handle of 0, which is also what a missing pEgnSel extra gives, leaves the slot unchanged.
    if (pEgnSel == 0)
      return;
    // Anything that is not a point is refused with a toast; the slot and selectedVertexIndex stay
    // as they were.
    if (NativeLibGmw2dtgn.Egn_GetEgnType(pEgnSel) != NativeLibGmw2dtgn.enumEgnType.eEtPun.m_iValue)
    {
        CustomToast.makeErrorToast(this, R.string.ToastMsgNoPunCeler, Toast.LENGTH_LONG).show();
    }
    else
    {
      // Only a slot that still holds a new vertex has Pun_SubReference called before it is
      // replaced; an old slot's handle is simply overwritten.
      if (! NativeLibGmw4uclc.CVertexAllRec_IsOld(vertexArray, selectedVertexIndex))
      {
        NativeLibGmw3dtlc.Pun_SubReference(NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, selectedVertexIndex));
      }
      // Marking the slot old makes nameNewVertices skip it and hides its prism height button, and
      // a later measurement into it first calls SetNewVrt.
      NativeLibGmw4uclc.CVertexAllRec_SetOld(vertexArray, selectedVertexIndex, true);
      NativeLibGmw4uclc.CVertexAllRec_SetVrt(vertexArray, selectedVertexIndex, pEgnSel);
      refreshView();
      // The index is cleared only after the refresh and only on success.
      selectedVertexIndex = -1;
    }
  }

  /******************************************************************************************************************/
  // Metodo sovrascritto
  @Override
  public void onEpochProcessed()
  {
    super.onEpochProcessed();
    
    // An epoch with any non-zero flags is dropped entirely, without a refresh.
    if(m_oEpochData.flags != 0)
    	return;
    
    // Only status 1 writes data; any other status skips to the refresh at the end.
    if(m_oEpochData.status == 1)
    {
	    // The epoch fields are mapped as altitude to the horizontal (origin) angle, longitude to
	    // the vertical angle and latitude to the distance. An index of -1 matches no case.
	    switch (selectedVertexIndex)
	    {
	      case 0:
	        {
	          originAngleA.setValue(m_oEpochData.altitude);
	          vertexAngleA.setValue(m_oEpochData.longitude);
	          distA.setValue(m_oEpochData.latitude);
	          altPrismA.setValue(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
	        }
          refreshPrismHeightA();
	        break;
	  
	      case 1:
	        {
	          originAngleB.setValue(m_oEpochData.altitude);
	          vertexAngleB.setValue(m_oEpochData.longitude);
	          distB.setValue(m_oEpochData.latitude);
	          altPrismB.setValue(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
	        }
          refreshPrismHeightB();
	        break;
	  
	      case 2:
	        {
	          originAngleC.setValue(m_oEpochData.altitude);
	          vertexAngleC.setValue(m_oEpochData.longitude);
	          distC.setValue(m_oEpochData.latitude);
	          altPrismC.setValue(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
	        }
          refreshPrismHeightC();
	        break;
	    }
	
	    if (selectedVertexIndex != -1)
	    {
	      // A slot holding a picked point is first given a vertex through SetNewVrt; the writes
	      // below then go to whatever GetVrt returns for that slot.
	      if (NativeLibGmw4uclc.CVertexAllRec_IsOld(vertexArray, selectedVertexIndex))
	        NativeLibGmw4uclc.CVertexAllRec_SetNewVrt(vertexArray, selectedVertexIndex);
	
	      long pVrt = NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, selectedVertexIndex);
	      double dist = m_oEpochData.latitude;
	      double vertAngle = m_oEpochData.longitude;
        double horizAngle = m_oEpochData.altitude;
	      // The arguments follow the order distance, vertical angle, horizontal angle, the same
	      // order refreshView reads back as Dato0, Dato1, Dato2.
	      NativeLibGmw3dtlc.Pun_SetDtIntAng(pVrt, dist, vertAngle, horizAngle);
	      // The vertex takes the archive's current prism type, offset, aperture and height, so a
	      // later change in the archive does not alter points already measured.
	      NativeLibGmw3dtlc.Pun_SetPrismType(pVrt, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismType());
        NativeLibGmw3dtlc.Pun_SetPrismOffset(pVrt, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismOffset());
        NativeLibGmw3dtlc.Pun_SetPrismAperture(pVrt, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismAperture());
        NativeLibGmw3dtlc.Pun_SetAltPrisma(pVrt, NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
	    }
	    
	    // The slot is released only when the instrument reports that data can be requested again;
	    // until then later epochs keep writing into the same slot.
	    if (NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(NativeLibGmw8flce.GetStrumentiTop()))
        selectedVertexIndex = -1;
    }
    
    refreshView();
  }

  /******************************************************************************************************************/
  protected void openLastPoints()
  {
    // Passes the current station to the list screen; its pick returns under request 16102.
    Intent intent = new Intent(this, JDlgPFCLastPnts.class);
    intent.putExtra("pCurSta", curSta);
    startActivityForResult(intent, 16102);
  }

  /******************************************************************************************************************/
  protected void openPunTree()
  {
    // Its pick returns under request 16101 and reaches onEgnSelected.
    Intent intent = new Intent(this, JDlgSelPunTree.class);
    startActivityForResult(intent, 16101);
  }

/**********************************************************************************************************************/
/*****************************************************   Listeners  ***************************************************/
/**********************************************************************************************************************/
  ThrottledClickListener misAListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View v)
    {
      // The slot is set before the request; the reply arrives asynchronously in onEpochProcessed.
      selectedVertexIndex = 0;
      NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(NativeLibGmw8flce.GetStrumentiTop());
    }
  };

  /******************************************************************************************************************/
  ThrottledClickListener selAListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View v)
    {
      // The chosen point is applied to slot 0 through the 16101 result.
      selectedVertexIndex = 0;
      openPunTree();
    }
  };

  /******************************************************************************************************************/
  ThrottledClickListener lastPntAListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View v)
    {
      // The chosen point is applied to slot 0 through the 16102 result.
      selectedVertexIndex = 0;
      openLastPoints();
    }
  };

  /******************************************************************************************************************/
  ThrottledClickListener misBListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View v)
    {
      // Same flow as slot A, for index 1.
      selectedVertexIndex = 1;
      NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(NativeLibGmw8flce.GetStrumentiTop());
    }
  };

  /******************************************************************************************************************/
  ThrottledClickListener selBListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View v)
    {
      selectedVertexIndex = 1;
      openPunTree();
    }
  };

  /******************************************************************************************************************/
  ThrottledClickListener lastPntBListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View v)
    {
      selectedVertexIndex = 1;
      openLastPoints();
    }
  };

  /******************************************************************************************************************/
  ThrottledClickListener misCListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View v)
    {
      // Same flow as slot A, for index 2.
      selectedVertexIndex = 2;
      NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(NativeLibGmw8flce.GetStrumentiTop());
    }
  };

  /******************************************************************************************************************/
  ThrottledClickListener selCListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View v)
    {
      selectedVertexIndex = 2;
      openPunTree();
    }
  };

/******************************************************************************************************************/
  ThrottledClickListener lastPntCListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View v)
    {
      selectedVertexIndex = 2;
      openLastPoints();
    }
  };
 /******************************************************************************************************************/
 ThrottledClickListener prismHeightAListener = new ThrottledClickListener() 
 {
   @Override
   public void onThrottledClick(View v) 
   {
     // Request code 16104 is what binds this button to slot A in onActivityResult; 16105 and 16106
     // do the same for B and C.
     Intent intent = new Intent(JDlgPFCType4.this, JDlgPrismHeight.class);
     JDlgPFCType4.this.startActivityForResult(intent, 16104);
   }
 };
  
 /******************************************************************************************************************/
 ThrottledClickListener prismHeightBListener = new ThrottledClickListener() 
 {
   @Override
   public void onThrottledClick(View v) 
   {
     Intent intent = new Intent(JDlgPFCType4.this, JDlgPrismHeight.class);
     JDlgPFCType4.this.startActivityForResult(intent, 16105);
   }
 };
 
  /******************************************************************************************************************/
 ThrottledClickListener prismHeightCListener = new ThrottledClickListener() 
 {
   @Override
   public void onThrottledClick(View v) 
   {
     Intent intent = new Intent(JDlgPFCType4.this, JDlgPrismHeight.class);
     JDlgPFCType4.this.startActivityForResult(intent, 16106);
   }
 };
   
  /******************************************************************************************************************/
  ThrottledClickListener continueListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View v)
    {
      // For position p, slots 0 to p are passed and the rest are set to 0. For example, p = 1 sets
      // Punto1 to slot 0, Punto2 to slot 1 and Punto3 to 0.
      int midOrgIndex = layerSpinner.getSelectedItemPosition();
      NativeLibGmw4uclc.CCalcPiano_SetPunto1(calcPiano, NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, 0));
      NativeLibGmw4uclc.CCalcPiano_SetPunto2(calcPiano, (midOrgIndex>=1) ? NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, 1) : 0);
      NativeLibGmw4uclc.CCalcPiano_SetPunto3(calcPiano, (midOrgIndex>=2) ? NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, 2) : 0);

      // The count is updated before the insert screen starts so that screen receives the current
      // value.
      numPntUsed = midOrgIndex+1;
      startInsertActivity();
    }
  };

  /******************************************************************************************************************/
  ThrottledClickListener cancelListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View v)
    {
      // After this call the stored handles refer to deleted objects, so nothing may use them
      // before finish.
      deleteCalcObjects();
      Intent returnIntent = new Intent();
      returnIntent.putExtra("pPunPFC", punPfc);
      setResult(RESULT_CANCELED, returnIntent);
      finish();
    }
  };

  AdapterView.OnItemSelectedListener layerListener = new AdapterView.OnItemSelectedListener()
  {
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
    {
      // Any spinner change re-applies enabling and redraws, which also rebuilds names and the
      // continue state.
      updateLayerEnabling();
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
  };

  /******************************************************************************************************************/
  private void updateLayerEnabling()
  {
    // Position 0 disables B and C, position 1 enables only B, and position 2 enables both; slot A
    // is not touched here.
    int layerIndex = layerSpinner.getSelectedItemPosition();
    boolean place2 = (layerIndex >=1);
    boolean place3 = (layerIndex >=2);

    vertexAngleB.setEnabled(place2);
    originAngleB.setEnabled(place2);
    distB.setEnabled(place2);
    altPrismB.setEnabled(place2);
    lastPntButtonB.setEnabled(place2);
    misButtonB.setEnabled(place2);
    selButtonB.setEnabled(place2);

    vertexAngleC.setEnabled(place3);
    originAngleC.setEnabled(place3);
    distC.setEnabled(place3);
    altPrismC.setEnabled(place3);
    lastPntButtonC.setEnabled(place3);
    misButtonC.setEnabled(place3);
    selButtonC.setEnabled(place3);

    refreshView();
  }

  /******************************************************************************************************************/
  private void deleteCalcObjects()
  {
    // Called on an OK from the insert screen and on cancel; the handle fields keep their old
    // values afterwards.
    NativeLibGmw4uclc.CCalcPiano_Delete(calcPiano);
    NativeLibGmw4uclc.CVertexAllRec_Delete(vertexArray);
  }

  /******************************************************************************************************************/
  private void refreshPrismHeightA()
  {
    // Shows the archive's pole height (GetCurrAstaHeight, without the offset) as text in medium
    // unit size, while the fields use GetCurrAstaAndOfsPrismH.
    String measure = NativeLibGdk0lang.MeasUnitUtils_DistToString( NativeLibGmw6cmsa.PrismArchive_GetCurrAstaHeight(), NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
    prismHeightButtonA.setText(measure);
  }

  /******************************************************************************************************************/
  private void refreshPrismHeightB()
  {
    // Identical to slot A's version, so all three buttons show the same archive value.
    String measure = NativeLibGdk0lang.MeasUnitUtils_DistToString( NativeLibGmw6cmsa.PrismArchive_GetCurrAstaHeight(), NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
    prismHeightButtonB.setText(measure);
  }

  /******************************************************************************************************************/
  private void refreshPrismHeightC()
  {
    // Identical to slot A's version; only the target button differs.
    String measure = NativeLibGdk0lang.MeasUnitUtils_DistToString( NativeLibGmw6cmsa.PrismArchive_GetCurrAstaHeight(), NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
    prismHeightButtonC.setText(measure);
  }
}
