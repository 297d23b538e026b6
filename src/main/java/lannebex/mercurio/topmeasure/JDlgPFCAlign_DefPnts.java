package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.SoundPlayer;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticMultiType;
import lannebex.mercurio.libcommonbase.JDlgSelPunTree;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.JDlgCommandSearch;
import lannebex.mercurio.topbase.JDlgPrismHeight;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumCoordLabelMode;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDistType;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn.enumEgnType;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Dialog per la definizione dei due punti d'allineamento.
 * I punti possono essere definiti con misure, selezionando un punto già presente tra quelli in memoria, o scegliendo l'ultimo punto misurato.
 */
public class JDlgPFCAlign_DefPnts extends BaseCommActivity
{
    //Variables
    //#server objects
    //================================================================================
	//#structures
	/**
	 * Identificativo della stazione
	 */
	private long stationId;
	
	/**
	 * Identificativo del punto misurato
	 */
	private long punPfcId;
	
	/**
	 * Identificativo dei punti d'allineamento
	 */
	private long alignOptionsId;
	
	
	//================================================================================
    //server objects#
	
    
    //#local storage
    //================================================================================
    //#param
	/**
	 * Indice dell'elemento in cui inserire il punto misurato (0 o 1).
	 */
	private int pendingVertexIndex = -1;
	
	/**
	 * Contiene il nome del tema che deve essere utilizzato.
	 */
	private String themeName = "";
	
	/**
	 * Codice dei dati temporanei.
	 */
	private long tmpDataCode = 0;							 
	
	//================================================================================
    //param#
    
	//#global
	//================================================================================
	/**
	 * Restituisce true se tutti e due i vertici sono definiti da punti, false altrimenti.
	 */
	protected boolean allPunctual = true;
    //================================================================================
    //global#
    
    //local storage#
    
    //#GUI variables
    //================================================================================
    //#labels
    private TextView labelPntA;
    private TextView labelAngleOriginA;
    private TextView labelAngleVertexA;
    private TextView labelDistA;
    private TextView labelAltPrismA;
    private TextView labelPntB;
    private TextView labelAngleOriginB;
    private TextView labelAngleVertexB;
    private TextView labelDistB;
    private TextView labelAltPrismB;
    //================================================================================
    //labels#
    
    //#edit field
    //================================================================================
    //static fields
    private GStaticMultiType angleOriginFieldA;
    private GStaticMultiType angleVertexFieldA;
    private GStaticMultiType distFieldA;
    private GStaticMultiType angleOriginFieldB;
    private GStaticMultiType angleVertexFieldB;
    private GStaticMultiType distFieldB;
    private GStaticDist altPrismFieldA;
    private GStaticDist altPrismFieldB;
    //================================================================================
    //edit field#

    //#buttons
    //================================================================================
    //actions
    private ImageButton measureButtonA;
    private ImageButton selectButtonA;
    private ImageButton lastPointButtonA;
    private ImageButton measureButtonB;
    private ImageButton selectButtonB;
    private ImageButton lastPointButtonB;
    
    //support buttons
    Button prismHeightButtonA;				//apre la finestra per l'altezza prisma A..
    Button prismHeightButtonB;
    
    //bottom buttons
    private Button binButton;
    private Button continueButton;
    private Button cancelButton;
    //================================================================================
    //buttons#
    
    //================================================================================
    //GUI variables#

    //#Objects
    //================================================================================
    //GUI object
    //component
    private SoundPlayer soundPlayer;
    //================================================================================
    //objects#
	
	//Metodi privati
	//#Callbacks
	//================================================================================
    //Actions
    ThrottledClickListener binClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        	// The binary dialog opens only after validation, and only when both vertices are Pun
        	// points.
        	if (validateAlignPoints()) {
        		if (allPunctual) {
            		openBinaryDialog();
            	} else {
            		CustomToast.makeErrorToast(JDlgPFCAlign_DefPnts.this, 
        					R.string.acqtopopfcaligndefpnts_ToastBinNotEnable, 
        					Toast.LENGTH_LONG).show();
            	}
        	}
        }
    };
    
    ThrottledClickListener continueListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        	// The measure dialog opens only after the vertices have been stored as origin points.
        	if (validateAlignPoints()) {
        		openMeasPointsDialog();
        	}
        }
    };
    
    //supporto
    ThrottledClickListener prismHeightAListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        	//aprire la finestra per l'edit dell'altezza prisma..
        	Intent intent = new Intent(JDlgPFCAlign_DefPnts.this, JDlgPrismHeight.class);
	        // Handled on return as request 16105, which updates vertex A.
	        startActivityForResult(intent, 16105);
        }
    };

    ThrottledClickListener prismHeightBListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        	//aprire la finestra per l'edit dell'altezza prisma..
        	Intent intent = new Intent(JDlgPFCAlign_DefPnts.this, JDlgPrismHeight.class);
	        // Handled on return as request 16106, which updates vertex B.
	        startActivityForResult(intent, 16106);
        }
    };

    ThrottledClickListener measureAListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        	// The index must be set before the request, since onMeasureResult reads it to choose
        	// which vertex to fill.
        	pendingVertexIndex = 0;
        	// The three fields are set to 1.7E200 before the request, so no earlier reading stays
        	// shown. They are rewritten from the vertex when a valid measure arrives.
        	angleOriginFieldA.setValue(1.7E200);
			angleVertexFieldA.setValue(1.7E200);
			distFieldA.setValue(1.7E200);
        	// A false result means the request is deferred to the collimation dialog, or the
        	// second function failed.
        	if (measureWithInstrument()) {
        		long instr = NativeLibGmw8flce.GetStrumentiTop();
        		NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(instr);
        	}
        }
    };
    
    ThrottledClickListener selectAListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        	// The index tells setSelectedVertex which vertex receives the point picked in the
        	// tree.
        	pendingVertexIndex = 0;
        	openSelectPointTree();
        }
    };
    
    ThrottledClickListener lastPointAListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        	pendingVertexIndex = 0;
        	openLastPointsDialog();
        }
    };
    
    ThrottledClickListener measureBListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        	pendingVertexIndex = 1;
        	angleOriginFieldB.setValue(1.7E200);
			angleVertexFieldB.setValue(1.7E200);
			distFieldB.setValue(1.7E200);
        	if (measureWithInstrument()) {
        		long instr = NativeLibGmw8flce.GetStrumentiTop();
        		NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(instr);
        	}
        }
    };
    
    ThrottledClickListener selectBListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        	pendingVertexIndex = 1;
        	openSelectPointTree();
        }
    };
    
    ThrottledClickListener lastPointBListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        	pendingVertexIndex = 1;
        	openLastPointsDialog();
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        	Intent intent = new Intent();
        	// alignOptionsId is handed back even on cancel.
        	intent.putExtra("pAlignOpt", alignOptionsId);
			//impostare lo stato di uscita
			setResult(Activity.RESULT_CANCELED,intent);
			//uscita dalla finestra
			finish();
        }
    };
    //================================================================================
    //Callbacks#
    
    //UI
    //================================================================================
    //#Events
    //================================================================================
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ltm_activity_mercurio_pfcalign_defpnts);
        
        //init sound components
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        soundPlayer = new SoundPlayer();
        
        //#component
        //dati di inserimento
        labelPntA= (TextView)findViewById(R.id.acqtopopfcaligndefpnts_lblPntA);
        labelAngleOriginA= (TextView)findViewById(R.id.acqtopopfcaligndefpnts_lblAngO_A);
        angleOriginFieldA= (GStaticMultiType)findViewById(R.id.acqtopopfcaligndefpnts_txtAngO_A);
        labelAngleVertexA= (TextView)findViewById(R.id.acqtopopfcaligndefpnts_lblAngV_A);
        angleVertexFieldA= (GStaticMultiType)findViewById(R.id.acqtopopfcaligndefpnts_txtAngV_A);
        labelDistA= (TextView)findViewById(R.id.acqtopopfcaligndefpnts_lblDist_A);
        distFieldA= (GStaticMultiType)findViewById(R.id.acqtopopfcaligndefpnts_txtDist_A);
        labelAltPrismA= (TextView)findViewById(R.id.acqtopopfcaligndefpnts_lblAltPri_A);
        altPrismFieldA= (GStaticDist)findViewById(R.id.acqtopopfcaligndefpnts_txtAltPri_A);
        labelPntB= (TextView)findViewById(R.id.acqtopopfcaligndefpnts_lblPntB);
        labelAngleOriginB= (TextView)findViewById(R.id.acqtopopfcaligndefpnts_lblAngO_B);
        angleOriginFieldB= (GStaticMultiType)findViewById(R.id.acqtopopfcaligndefpnts_txtAngO_B);
        labelAngleVertexB= (TextView)findViewById(R.id.acqtopopfcaligndefpnts_lblAngV_B);
        angleVertexFieldB= (GStaticMultiType)findViewById(R.id.acqtopopfcaligndefpnts_txtAngV_B);
        labelDistB= (TextView)findViewById(R.id.acqtopopfcaligndefpnts_lblDist_B);
        distFieldB= (GStaticMultiType)findViewById(R.id.acqtopopfcaligndefpnts_txtDist_B);
        labelAltPrismB= (TextView)findViewById(R.id.acqtopopfcaligndefpnts_lblAltPri_B);
        altPrismFieldB= (GStaticDist)findViewById(R.id.acqtopopfcaligndefpnts_txtAltPri_B);
                
        measureButtonA = (ImageButton)findViewById(R.id.acqtopopfctype1_btnMis_A);
        selectButtonA = (ImageButton)findViewById(R.id.acqtopopfctype1_btnSel_A);
        lastPointButtonA = (ImageButton)findViewById(R.id.acqtopopfctype1_btnLastPnt_A);
        measureButtonB = (ImageButton)findViewById(R.id.acqtopopfctype1_btnMis_B);
        selectButtonB = (ImageButton)findViewById(R.id.acqtopopfctype1_btnSel_B);
        lastPointButtonB = (ImageButton)findViewById(R.id.acqtopopfctype1_btnLastPnt_B);
        
        prismHeightButtonA = (Button)findViewById(R.id.acqtopopfcaligndefpnts_btnPrismHeight_A);
        prismHeightButtonB = (Button)findViewById(R.id.acqtopopfcaligndefpnts_btnPrismHeight_B);

		//bottom
        binButton = (Button)findViewById(R.id.acqtopopfcaligndefpnts_btnBin);
        continueButton = (Button)findViewById(R.id.acqtopopfcaligndefpnts_btnContinue);
        cancelButton = (Button)findViewById(R.id.acqtopopfcaligndefpnts_btnCancel);
        //#callback
        measureButtonA.setOnClickListener(measureAListener);
        selectButtonA.setOnClickListener(selectAListener);
        lastPointButtonA.setOnClickListener(lastPointAListener);
        measureButtonB.setOnClickListener(measureBListener);
        selectButtonB.setOnClickListener(selectBListener);
        lastPointButtonB.setOnClickListener(lastPointBListener);
        
        prismHeightButtonA.setOnClickListener(prismHeightAListener);
        prismHeightButtonB.setOnClickListener(prismHeightBListener);
        
        binButton.setOnClickListener(binClickListener);
        continueButton.setOnClickListener(continueListener);
        
        cancelButton.setOnClickListener(cancelListener);
		//component#
		
		//#context
		if (savedInstanceState == null) {
	        //retrieve extra from incoming intent
	        stationId = getIntent().getLongExtra("pCurSta",0);
	        punPfcId = getIntent().getLongExtra("pPunPFC", 0);
	        alignOptionsId = getIntent().getLongExtra("pAlignOpt", 0);
	        themeName = getIntent().getStringExtra("sThemeName");
	        tmpDataCode = getIntent().getLongExtra("vCodeTmpdata", 0);
		} else {
	        stationId = savedInstanceState.getLong("pCurSta", 0);
	        punPfcId = savedInstanceState.getLong("pPunPFC", 0);
	        alignOptionsId = savedInstanceState.getLong("pAlignOpt", 0);
	        themeName = savedInstanceState.getString("sThemeName");
	        tmpDataCode = savedInstanceState.getLong("vCodeTmpdata", 0);
	        pendingVertexIndex = savedInstanceState.getInt("iPendingVertex", -1);
		}
		
		//check if alignment vertexes have already been defined, and recover information
		if (!NativeLibGmw9obbp.CAlignOptions_Vector_IsOldV(alignOptionsId, 0)){
			//the point already exists
			//get the information from the point..
			long vert = NativeLibGmw9obbp.CAlignOptions_Vector_GetVertex(alignOptionsId, 0);
			// On a fresh start the handed-over point is copied into vertex A, but only when
			// vertex A is not flagged old and both handles are nonzero. The copy covers name,
			// descriptions, readings, prism data, notes, sketch and photo names, and code.
			if ((vert != 0) && (punPfcId != 0) && (savedInstanceState == null)){
				long pLibCmp = NativeLibGmw8flce.GetLibCmp();
				// The SourceEventSentinel instance is held for the whole copy and deleted right
				// after it, so every copy step must stay between these two calls.
				long dataBuff = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(pLibCmp));
				NativeLibGmw2dtgn.Egn_SetNome(vert, NativeLibGmw2dtgn.Egn_GetNome(punPfcId));
				NativeLibGmw2dtgn.Egn_SetSecScri(vert, NativeLibGmw2dtgn.Egn_GetSecScri(punPfcId));
				NativeLibGmw3dtlc.Pun_SetDtIntAng(vert, NativeLibGmw3dtlc.Pun_GetDato0(punPfcId), 
													  NativeLibGmw3dtlc.Pun_GetDato1(punPfcId), 
													  NativeLibGmw3dtlc.Pun_GetDato2(punPfcId));
				NativeLibGmw3dtlc.Pun_SetAltPrisma(vert, NativeLibGmw3dtlc.Pun_GetAltPrisma(punPfcId));
				NativeLibGmw3dtlc.Pun_SetPrismType(vert, NativeLibGmw3dtlc.Pun_GetPrismType(punPfcId));
				NativeLibGmw3dtlc.Pun_SetPrismOffset(vert, NativeLibGmw3dtlc.Pun_GetPrismOffset(punPfcId));
				NativeLibGmw3dtlc.Pun_SetPrismAperture(vert, NativeLibGmw3dtlc.Pun_GetPrismAperture(punPfcId));
				NativeLibGmw2dtgn.Egn_SetIdentDescr(vert, NativeLibGmw2dtgn.Egn_GetIdentDescr(punPfcId));
				NativeLibGmw2dtgn.Egn_SetNote(vert, NativeLibGmw2dtgn.Egn_GetNote(punPfcId));
				NativeLibGmw2dtgn.Egn_SetTerScri(vert, NativeLibGmw2dtgn.Egn_GetTerScri(punPfcId));
				NativeLibGmw2dtgn.Egn_SetNomeSchizzo(vert, NativeLibGmw2dtgn.Egn_GetNomeSchizzo(punPfcId));
				// Photo names are copied only for indices 1 to 5.
				for (int i=1; i<6; i++){
					NativeLibGmw2dtgn.Egn_SetNomeFoto(vert, i, NativeLibGmw2dtgn.Egn_GetNomeFoto(punPfcId, i));
				}
				NativeLibGmw2dtgn.Egn_SetCodeEgn(vert, NativeLibGmw2dtgn.Egn_GetCodeEgn(punPfcId));
				// The linked vertex entity is moved, not shared: it is linked to vert and then
				// cleared on punPfcId, so afterwards only vert holds it.
				if (NativeLibGmw2dtgn.Egn_GetEntVert(punPfcId) != 0){
					NativeLibGmw2dtgn.Egn_LinkVert(vert, NativeLibGmw2dtgn.Egn_GetEntVert(punPfcId));
					NativeLibGmw2dtgn.Egn_SetEntVert(punPfcId, 0);
				}
				NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(dataBuff);
			}
		}
		
		//activate functions and buttons according to context and configuration
		//#Campo misurabile
		boolean measurable = NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(NativeLibGmw8flce.GetStrumentiTop());
		// The measure buttons follow whether the instrument can be asked for data now.
		measureButtonA.setEnabled(measurable);
		measureButtonB.setEnabled(measurable);
		
		//#Bottom
		continueButton.setEnabled(false);
		// Both bottom buttons start disabled. refreshUi then enables them only when both vertices
		// are valid.
		binButton.setEnabled(false);
		
		//fill user interface with current variables
    	refreshUi();
    	
    	//show the current prism height on the buttons
    	updatePrismHeightA();
    	updatePrismHeightB();

    }
    
    @Override
    protected void onExit()
    {		
    	//release sound components
    	if(soundPlayer!=null) soundPlayer.release();
	
    	// The sound player is released before the base exit runs.
    	super.onExit();
    }
    
    //assign names to Egn (progressive number)
    protected void assignVertexNames(){
		// Only vertices not flagged old get a name, and the progressive step counts just those.
		// Example: if both are new, A gets the station progressive plus 1 and B plus 2. If A is an
		// existing point, B gets plus 1.
		int nProgr = 1;
		for (int i=0; i<2; i++){
			if (!NativeLibGmw9obbp.CAlignOptions_Vector_IsOldV(alignOptionsId, i)){
				String eName = NativeLibGdk0lang.IncrementaNuProg(NativeLibGmw3dtlc.Sta_GetStrProgr(stationId), false, nProgr);
	    		NativeLibGmw2dtgn.Egn_SetNome(NativeLibGmw9obbp.CAlignOptions_Vector_GetVertex(alignOptionsId, i), eName);
	    		nProgr++;
			}
		}
    }
    
    /**
     * Rebuilds both vertex panels from the align options, renames new vertices and enables the
     * bottom buttons. It is called after every change to the vertices.
     */
    protected void refreshUi(){
    	
    	//check if alignment vertexes have been defined and set a name
    	assignVertexNames();

    	//check user profile
		NativeLibGmw8flce.GetUserProf();
		// altz is the fallback prism height for Pun vertices whose stored height is out of limit.
		double altz = NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH();			  
		
		//point A
		allPunctual = true;
		long vert = NativeLibGmw9obbp.CAlignOptions_Vector_GetVertex(alignOptionsId, 0);
		// A Pun vertex shows its polar readings: Dato2 in the origin angle field, Dato1 in the
		// vertex angle field and Dato0 in the distance field.
		if (NativeLibGmw2dtgn.Egn_GetEgnType(vert) == enumEgnType.eEtPun.m_iValue){
			//point with polar measures
			angleOriginFieldA.setStaticType(enumMeasUnitValue.eMuvTSAngle);
			angleVertexFieldA.setStaticType(enumMeasUnitValue.eMuvTSAngle);
			distFieldA.setStaticType(enumMeasUnitValue.eMuvTSDist);
			
			angleOriginFieldA.setValue(NativeLibGmw3dtlc.Pun_GetDato2(vert));
			angleVertexFieldA.setValue(NativeLibGmw3dtlc.Pun_GetDato1(vert));
			distFieldA.setValue(NativeLibGmw3dtlc.Pun_GetDato0(vert));
			double prismh = NativeLibGmw3dtlc.Pun_GetAltPrisma(vert);
			// A stored prism height outside the limits is replaced on screen by the current stick
			// and offset height from the archive. The vertex itself is not changed here.
			if (NativeLibMercurio.isWithinLimit(prismh)){
				altPrismFieldA.setValue(prismh);
			}else{
				altPrismFieldA.setValue(altz);
			}
			
			labelAngleOriginA.setText(R.string.acqtopopfcaligndefpnts_lblAngO_Pun);
			labelAngleVertexA.setText(R.string.acqtopopfcaligndefpnts_lblAngV_Pun);
			labelDistA.setText(R.string.acqtopopfcaligndefpnts_lblDist_Pun);
			
			labelAltPrismA.setVisibility(View.VISIBLE);
			altPrismFieldA.setVisibility(View.VISIBLE);
			
			//expose parametrization button for the prism
			if(!NativeLibGmw9obbp.CAlignOptions_Vector_IsOldV(alignOptionsId, 0)){
				prismHeightButtonA.setVisibility(View.VISIBLE);
			} else {
				prismHeightButtonA.setVisibility(View.INVISIBLE);
			}
		} else {
			//entity with coordinates
			angleOriginFieldA.setStaticType(enumMeasUnitValue.eMuvCoord1);
			angleVertexFieldA.setStaticType(enumMeasUnitValue.eMuvCoord2);
			distFieldA.setStaticType(enumMeasUnitValue.eMuvQuote);
			
			angleOriginFieldA.setMultiTypeLabels(NativeLibGmw2dtgn.Egn_GetCoordX(vert), NativeLibGmw2dtgn.Egn_GetCoordY(vert), 
					angleOriginFieldA, angleVertexFieldA, 
					R.id.acqtopopfcaligndefpnts_lblAngO_A, 
					R.id.acqtopopfcaligndefpnts_lblAngV_A,
					null,
					enumCoordLabelMode.eClmFull);
			
			distFieldA.setValue(NativeLibGmw2dtgn.Egn_GetCoordZ(vert));
			
			// Coordinate entities carry no prism height, so the field is hidden along with its
			// label.
			altPrismFieldA.setValue(1.7E200);
			
			labelAngleOriginA.setText(R.string.acqtopopfcaligndefpnts_lblAngO_Egn);
			labelAngleVertexA.setText(R.string.acqtopopfcaligndefpnts_lblAngV_Egn);
			labelDistA.setText(R.string.acqtopopfcaligndefpnts_lblDist_Egn);
			
			labelAltPrismA.setVisibility(View.INVISIBLE);
			altPrismFieldA.setVisibility(View.INVISIBLE);
			
			prismHeightButtonA.setVisibility(View.INVISIBLE);
			
			// Any coordinate vertex clears allPunctual, which makes the binary button refuse with
			// a toast. The flag is set back to true at the start of every refresh.
			allPunctual = false;
		}
		
		//point B
		vert = NativeLibGmw9obbp.CAlignOptions_Vector_GetVertex(alignOptionsId, 1);
		if (NativeLibGmw2dtgn.Egn_GetEgnType(vert) == enumEgnType.eEtPun.m_iValue){
			//point with polar measures
			angleOriginFieldB.setStaticType(enumMeasUnitValue.eMuvTSAngle);
			angleVertexFieldB.setStaticType(enumMeasUnitValue.eMuvTSAngle);
			distFieldB.setStaticType(enumMeasUnitValue.eMuvTSDist);
			
			angleOriginFieldB.setValue(NativeLibGmw3dtlc.Pun_GetDato2(vert));
			angleVertexFieldB.setValue(NativeLibGmw3dtlc.Pun_GetDato1(vert));
			distFieldB.setValue(NativeLibGmw3dtlc.Pun_GetDato0(vert));
			double prismh = NativeLibGmw3dtlc.Pun_GetAltPrisma(vert);
			if (NativeLibMercurio.isWithinLimit(prismh)){
				altPrismFieldB.setValue(prismh);
			}else{
				altPrismFieldB.setValue(altz);
			}
			
			labelAngleOriginB.setText(R.string.acqtopopfcaligndefpnts_lblAngO_Pun);
			labelAngleVertexB.setText(R.string.acqtopopfcaligndefpnts_lblAngV_Pun);
			labelDistB.setText(R.string.acqtopopfcaligndefpnts_lblDist_Pun);
			
			labelAltPrismB.setVisibility(View.VISIBLE);
			altPrismFieldB.setVisibility(View.VISIBLE);
			
			//expose parametrization button for the prism
			if(!NativeLibGmw9obbp.CAlignOptions_Vector_IsOldV(alignOptionsId, 1)){
				prismHeightButtonB.setVisibility(View.VISIBLE);
			} else {
				prismHeightButtonB.setVisibility(View.INVISIBLE);
			}
		} else {
			//entity with coordinates
			angleOriginFieldB.setStaticType(enumMeasUnitValue.eMuvCoord1);
			angleVertexFieldB.setStaticType(enumMeasUnitValue.eMuvCoord2);
			distFieldB.setStaticType(enumMeasUnitValue.eMuvQuote);
			
			angleOriginFieldB.setMultiTypeLabels(NativeLibGmw2dtgn.Egn_GetCoordX(vert), NativeLibGmw2dtgn.Egn_GetCoordY(vert), 
					angleOriginFieldB, angleVertexFieldB, 
					R.id.acqtopopfcaligndefpnts_lblAngO_B, 
					R.id.acqtopopfcaligndefpnts_lblAngV_B,
					null,
					enumCoordLabelMode.eClmFull);
			
			distFieldB.setValue(NativeLibGmw2dtgn.Egn_GetCoordZ(vert));
			
			altPrismFieldB.setValue(1.7E200);
			
			labelAngleOriginB.setText(R.string.acqtopopfcaligndefpnts_lblAngO_Egn);
			labelAngleVertexB.setText(R.string.acqtopopfcaligndefpnts_lblAngV_Egn);
			labelDistB.setText(R.string.acqtopopfcaligndefpnts_lblDist_Egn);
			
			labelAltPrismB.setVisibility(View.INVISIBLE);
			altPrismFieldB.setVisibility(View.INVISIBLE);
			
			prismHeightButtonB.setVisibility(View.INVISIBLE);
			
			allPunctual = false;
		}
		
		//point labels
		String nameInsert = getResources().getString(R.string.acqtopopfcaligndefpnts_lblPnt);
		String pointName = NativeLibGmw2dtgn.Egn_GetNome(NativeLibGmw9obbp.CAlignOptions_Vector_GetVertex(alignOptionsId, 0));
		labelPntA.setText(nameInsert+pointName);
		pointName = NativeLibGmw2dtgn.Egn_GetNome(NativeLibGmw9obbp.CAlignOptions_Vector_GetVertex(alignOptionsId, 1));
		labelPntB.setText(nameInsert+pointName);
        
        //Bottom
        boolean enabled = true;
        
        //check coordinates validity
        boolean validA = isVertexValid((short) 0);
        boolean validB = isVertexValid((short) 1);
        
        // Continue and binary are enabled only when both vertices pass isVertexValid.
        // validateAlignPoints relies on this enabled state.
        if ((!validA) || (!validB)){
        	enabled = false;
        } 
        
        //accendere i controlli relativi
		binButton.setEnabled(enabled);
		continueButton.setEnabled(enabled);
		
    }
    
    protected boolean isVertexValid(short vertixNumber){
    	long vert = NativeLibGmw9obbp.CAlignOptions_Vector_GetVertex(alignOptionsId, vertixNumber);
    	// Entities other than Pun are judged on their XYZ coordinates. A Pun needs all three
    	// readings within limit, in the order distance, vertical angle, horizontal angle.
    	if (NativeLibGmw2dtgn.Egn_GetEgnType(vert) != enumEgnType.eEtPun.m_iValue){
    		return NativeLibGmw2dtgn.Egn_EstValidoXYZ(vert);
    	}else{
    		if (!NativeLibMercurio.isWithinLimit(NativeLibGmw3dtlc.Pun_GetDato0(vert))){
    			return false;
    		} else if (!NativeLibMercurio.isWithinLimit(NativeLibGmw3dtlc.Pun_GetDato1(vert))){
    			return false;
    		} else if (!NativeLibMercurio.isWithinLimit(NativeLibGmw3dtlc.Pun_GetDato2(vert))){
    			return false;
    		}
    	}
    	return true;
    }
    
    boolean validateAlignPoints(){
    	//riportare l'interfaccia (per punti misti aggiornare i campi)
    	if(!continueButton.isEnabled()){
        	CustomToast.makeErrorToast(JDlgPFCAlign_DefPnts.this, R.string.ToastMsgNoName, Toast.LENGTH_LONG).show();
    	} else {
    		//validare i vertici dei punti d'allineamento (rendere dati tutti assoluti)
        	if (NativeLibGmw9obbp.CAlignOptions_MemorizzaPtOrig(alignOptionsId)){
        		return true;
        	} else {
        		CustomToast.makeErrorToast(JDlgPFCAlign_DefPnts.this, R.string.ToastMsg_NoValidCoord, Toast.LENGTH_LONG).show();			
        		//riportare comando allo stato iniziale
            	refreshUi();
        	}
    	}
    	return false;
    }
    
    //salvataggio stato
    @Override 
    public void onSaveInstanceState(Bundle icicle){ 
    	super.onSaveInstanceState(icicle); 
    	icicle.putLong("pCurSta", stationId);
    	icicle.putLong("pPunPFC", punPfcId);
    	icicle.putLong("pAlignOpt", alignOptionsId);
    	icicle.putString("sThemeName", themeName);
    	icicle.putLong("vCodeTmpdata", tmpDataCode);
    	icicle.putInt("iPendingVertex", pendingVertexIndex);
    }

    //#Internal events
    //Binary data
    public void openBinaryDialog(){
		//open the dialog to manage input of binary codes
        Intent intent = new Intent(this, JDlgPFCAlign_Binario.class);
    	//start the activity
    	intent.putExtra("pAlignOpt", alignOptionsId);
    	// An OK result (16103) cancels both point definitions.
    	startActivityForResult(intent, 16103);
    }
    
    //Points input
    public void openMeasPointsDialog(){
    	Intent intent = new Intent(this, JDlgPFCAlign_MeasPnts.class);
    	intent.putExtra("pAlignOpt", alignOptionsId);
    	intent.putExtra("pCurSta", stationId);
	    intent.putExtra("sThemeName", themeName);
	    intent.putExtra("vCodeTmpdata", tmpDataCode);
	    // The result (16104) decides whether this dialog also closes.
	    startActivityForResult(intent, 16104);
    }

    //#Activity support
    //========================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//call the received action in response to a user click to insert vertex or nothing
        if (intent!=null && requestCode==16101 && resultCode==Activity.RESULT_OK){
        	// Request 16101 is the selection tree and 16102 the last points list. Both hand back
        	// pEgnSel, where 0 means nothing was chosen.
        	setSelectedVertex(intent.getLongExtra("pEgnSel",0));
        } else if (intent!=null && requestCode==16102 && resultCode==Activity.RESULT_OK){
			//contiene il risultato 
			setSelectedVertex(intent.getLongExtra("pEgnSel",0));
        } else if (intent!=null && requestCode==16103 && resultCode==Activity.RESULT_OK){
        	//from binary codes input dialog, delete point definition..
			NativeLibGmw9obbp.CAlignOptions_AnnullaPunti(alignOptionsId);
			refreshUi();
        } else if (intent!=null && requestCode==16104 && resultCode==Activity.RESULT_CANCELED){
        	//from batch acquisition, handle repetition of loop and exit
			if (intent.getBooleanExtra("bExit", false)){
				//return to the previous window passing global parameters acquired locally (if so)
				Intent intent2 = new Intent();
				intent2.putExtra("pPunPFC", punPfcId);
	        	intent2.putExtra("pAlignOpt", alignOptionsId);				
				setResult(Activity.RESULT_OK,intent2);		
				finish();
			}
        } else if (intent!=null && requestCode==5006){
        	//managing of total station commands
        	int result = intent.getIntExtra("iResult", 1);
        	if (result == 0){
        		//command accepted, wait for data..
        		long instr = NativeLibGmw8flce.GetStrumentiTop();
        		NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(instr);
        	}
        } else if (requestCode==16105){
        	//edit del campo
        	updatePrismHeightA();
        	
			//risegnalare il valore della l'altezza prisma A..
			altPrismFieldA.setValue(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
			//reimpostare la variabile di registrazione
			NativeLibGmw3dtlc.Pun_SetAltPrisma(NativeLibGmw9obbp.CAlignOptions_Vector_GetVertex(alignOptionsId, 0), 
				NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
        } else if (requestCode==16106){
        	//edit del campo
        	updatePrismHeightB();
		
			//risegnalare il valore della l'altezza prisma 
			altPrismFieldB.setValue(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
			//reimpostare la variabile di registrazione
			NativeLibGmw3dtlc.Pun_SetAltPrisma(NativeLibGmw9obbp.CAlignOptions_Vector_GetVertex(alignOptionsId, 1), 
				NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
        }
		//manage response from other windows...
		super.onActivityResult(requestCode, resultCode, intent);	
	}
	//========================================
	//activity support#
    
    //point selection
    protected void openLastPointsDialog(){
    	//open the list of the last points
		//start the referred activity
    	Intent intent = new Intent(this, JDlgPFCLastPnts.class);
    	intent.putExtra("pCurSta", stationId);
    	//start the activity
    	startActivityForResult(intent, 16102);
    }
    
    protected void openSelectPointTree(){
    	//open advanced selection tree for Egn
		//start the referred activity
    	Intent intent = new Intent(this, JDlgSelPunTree.class);
    	//start the activity
    	startActivityForResult(intent, 16101);
    }
    
    /**
     * Puts a picked entity into the pending vertex. An id of 0 returns early, leaving the vertex
     * and the pending index unchanged.
     */
    protected void setSelectedVertex(long egnId){
    	if (egnId == 0){
    		//the point has not been selected..
    		return;
    	}
    	
    	//transform the variable index to a point number
    	int index = 0;
    	// Any value other than 0, including -1, selects vertex B.
    	if (pendingVertexIndex == 0){
    		index = 0;
    	} else {
    		index = 1;
    	}
    	
    	//release the old point if it exist
    	if (NativeLibGmw9obbp.CAlignOptions_Vector_IsOldV(alignOptionsId, index) == false){
    		NativeLibGmw3dtlc.Pun_SubReference(NativeLibGmw9obbp.CAlignOptions_Vector_GetVertex(alignOptionsId, index));
    	}
		
		// Marking the vertex old keeps assignVertexNames from renaming a selected point. It also
		// keeps the point from being released the next time it is replaced.
		NativeLibGmw9obbp.CAlignOptions_Vector_SetOldV(alignOptionsId, index, true);
		//set the point just selected into the vertex variable
    	NativeLibGmw9obbp.CAlignOptions_Vector_SetVertex(alignOptionsId, index, egnId);
    	
    	//repaint the interface
    	refreshUi();
    	
    	//reset the pending vertex index
    	pendingVertexIndex = -1;
    }
    
    //acquisition: returns true if the distance request must be sent now
    protected boolean measureWithInstrument(){
		// Runs the instrument's second function when the user profile asks for it. Returns true if
		// the distance request must be sent now.
		boolean success = true;
		// Every branch not taken below leaves success true, so the caller sends the distance
		// request at once.
		if (NativeLibGmw2scom.UserProfile_GetMotorModMisColl(
				NativeLibGmw8flce.GetUserProf()) == 1){

			long instr = NativeLibGmw8flce.GetStrumentiTop();
			
			if (NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(instr)){
				int nFunz = NativeLibGmw6cmsa.CEStrumentiTop_Get2ndFunction(instr);
				
				if ((nFunz == 1) || (nFunz == 3)){
					if (NativeLibGmw6cmsa.CEStrumentiTop_CheckVldt2ndFunction(instr) == 0){
						//wait for data from the instrument, type 2.. (DO command)
						//control activation and show the dialog, if the instrument support command +-
						if (NativeLibGmw6cmsa.CEStrumentiTop_HasWindowsForSearchAndCo(instr)){
							//invio comando di collimazione, la misura viene richiesta al ritorno dalla finestra..
							GeoSearchUtils.startCommandSearch(this, 
									1.7E200, 1.7E200, 
									JDlgCommandSearch.CommandType.eCollimate,
									5006, 
									1);		// coding for measure request						
							success = false;
				        }else{
				        	//execute the command
				        	int ncode = NativeLibGmw6cmsa.CEStrumentiTop_Do2ndFunction(instr);
				        	// Without the window, the second function runs here and the distance
				        	// is requested only if it returns 0. The success or error toast is
				        	// shown only for function 1.
				        	success = (ncode == 0);
				        	if (NativeLibGmw6cmsa.CEStrumentiTop_Get2ndFunction(instr) == 1){
								if (ncode == 0){
									//communicate that the sighting is been executed..
					            	CustomToast.makeInfoToast(JDlgPFCAlign_DefPnts.this, R.string.Search_LblOperation_Co_Ok, 
											  Toast.LENGTH_LONG).show(); 			
					            }	else	{
					            	CustomToast.makeErrorToast(JDlgPFCAlign_DefPnts.this, R.string.Search_LblOperation_Error, 
											  Toast.LENGTH_LONG).show(); 			
					            }		
					        }
				        } 
					}
				}
			}
		}
		
		return success;
    }
    
    /**
     * Accepts only error-free results of data type 1. It fills the pending vertex from the reading
     * and the current prism archive, then refreshes.
     */
    @Override
	public void onEpochProcessed(){
    	super.onEpochProcessed();
    	
		// On an error code the method returns before refreshUi, so the fields cleared by the
		// measure buttons keep the value set there.
		if (m_oEpochData.flags != 0){
			return;
		}
    	
		//evaluate measured data
    	if (m_oEpochData.status == 1 && pendingVertexIndex >= 0){
    		//measure operation has been executed

    		//fill the field
    		switch (pendingVertexIndex){
    		case 0:
    			angleOriginFieldA.setValue(m_oEpochData.altitude);
    			angleVertexFieldA.setValue(m_oEpochData.longitude);
    			distFieldA.setValue(m_oEpochData.latitude);
    			
    			//assign the current height from the stick
    			altPrismFieldA.setValue(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
    			//update the height A
    			updatePrismHeightA();
    			
    			break;
    		case 1:
    			angleOriginFieldB.setValue(m_oEpochData.altitude);
    			angleVertexFieldB.setValue(m_oEpochData.longitude);
    			distFieldB.setValue(m_oEpochData.latitude);
    			
    			//assign the current height from the stick
    			altPrismFieldB.setValue(NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
    			//update the height B
    			updatePrismHeightB();

    			break;
    		}
    		
    		
    		//if the vertex refers to an existing point, create a new one
    		if (NativeLibGmw9obbp.CAlignOptions_Vector_IsOldV(alignOptionsId, pendingVertexIndex)){
    			//create a new point
    			NativeLibGmw9obbp.CAlignOptions_Vector_NewVertex(alignOptionsId, pendingVertexIndex);
    			NativeLibGmw9obbp.CAlignOptions_Vector_SetOldV(alignOptionsId, pendingVertexIndex, false);
    		}
    		
    		//registro il punto
    		long vertex = NativeLibGmw9obbp.CAlignOptions_Vector_GetVertex(alignOptionsId, pendingVertexIndex);
    		// Argument order is distance, vertical angle, horizontal angle. refreshUi reads them
    		// back as Dato0, Dato1 and Dato2.
    		NativeLibGmw3dtlc.Pun_SetDtIntAng(vertex, m_oEpochData.latitude, m_oEpochData.longitude, m_oEpochData.altitude);
    		NativeLibGmw3dtlc.Pun_SetPrismType(vertex, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismType());
    		NativeLibGmw3dtlc.Pun_SetPrismOffset(vertex, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismOffset());
    		NativeLibGmw3dtlc.Pun_SetPrismAperture(vertex, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismAperture());
    		NativeLibGmw3dtlc.Pun_SetAltPrisma(vertex, NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH());
    		
    		//reset transient variables
    		pendingVertexIndex = -1;
    		
    		//play the "sound" provided as confirmation of point capture
    		soundPlayer.playAcqPoint();
    	}
    	
    	//update interface
    	refreshUi();
    }
    
    /**
     * The button label shows the stick height without offset, while the field and the vertex use
     * stick plus offset.
     */
    private void updatePrismHeightA(){
    	//get the current prism height
    	double dHPrisma = NativeLibGmw6cmsa.PrismArchive_GetCurrAstaHeight();
    	
    	String STmp;
		//dist
	    STmp = NativeLibGdk0lang.MeasUnitUtils_DistToString(dHPrisma, enumDistType.eDtDist.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
	        
	    //set string into the button label
		prismHeightButtonA.setText(STmp);
    }

    private void updatePrismHeightB(){
    	//get the current prism height
    	double dHPrisma = NativeLibGmw6cmsa.PrismArchive_GetCurrAstaHeight();
    	
    	String STmp;
		//dist
	    STmp = NativeLibGdk0lang.MeasUnitUtils_DistToString(dHPrisma, enumDistType.eDtDist.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
	        
	    //set string into the button label
		prismHeightButtonB.setText(STmp);
    }
}
