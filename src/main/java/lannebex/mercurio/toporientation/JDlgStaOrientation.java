/*
 * Lets the user review a topographic station's name, instrument height, coordinates and
 * orientation, then confirm or cancel. Subclasses must supply applyOrientation and
 * cancelAcquisition, and they can override the empty click hooks. The station comes from the
 * native handle in the "pStazToOri" extra. Edits to the name and the height go straight into that
 * station and are followed by applyOrientation. How confirmation proceeds depends on
 * azFromPntMode: an instrument angle handled in onEpochProcessed, or the circle-reset screen
 * (request 100) whose result feeds confirmOrientation. Completion runs saveStation, which stores
 * the job and the station and pushes coordinates and heights to the instrument.
 */
package lannebex.mercurio.toporientation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.basesupport.component.label.GStaticRotAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.JDlgAzzCerchio;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public abstract class JDlgStaOrientation extends BaseCommActivity {
	
	// Elementi grafici della videata
	ImageButton altStrumButton, orientButton;
	Button azimuthCircleButton, gpsMeasureButton, infoButton,
		measureButton, confirmButton;
	
	protected TableFixHeaders pointTable;
	protected String[] labels;
	protected int highlightColor;
	
	TextView coord1Label, coord2Label;
	GEditTxt nameEdit;
	GEditDist altStrumEdit;
	GStaticCoord1 coord1View;
	GStaticCoord2 coord2View;
	GStaticQuote quoteView;
	GStaticRotAngle rotAngleView;
	
	/**
	 * Passed to coord1View.setCoordValues and then overwritten with what the view reports. It is
	 * not part of the saved instance state.
	 */
	boolean resultCoord1East=false;

	// Handle degli strumenti topografici e della libreria di calcolo
	long strumentiTop = 0;
	long libCmp = 0;
	
	// Handle della stazione da orientare
	long stationHandle = 0;

	// Se e' true, il nome della stazione e' modificabile
	boolean nameEditable = false;

	// E' true se la stazione corrente non ha punti misurati
	boolean emptyStation = false;

	// Flag di redirect salvato con lo stato della videata
	boolean redirect = false;

	// Modalita' di acquisizione azimut (AzFromPnt), 20: azzeramento cerchio
	int azFromPntMode = 0;

	// Codice di errore passato alla videata degli scarti
	int errorCode = 0;

	// Azimut della stazione
	double azimuthValue = 1.7E200;

	// Quota della stazione
	double quotaValue = 1.7E200;

	// Nord della stazione
	double coord2Value = 1.7E200;

	// Est della stazione
	double coord1Value = 1.7E200;
	
	// Sqm dell'angolo
	double sqmAngle = 1.7E200;
	
	// Errore quota
	double sqmQuota = 1.7E200;
	
	// Errore coordinata Nord
	double sqmNorth = 1.7E200;
	
	// Errore coordinata Est
	double sqmEast = 1.7E200;
	
	// Azimuth correction value
	double azimuthCorrection = 1.7E200;
	
	// Scale value
	double scale = 1.7E200;
	
	// Punto di acquisizione, creato solo con profilo GPS e topografia
	long acquisPtHandle = 0;
	
	// Offset angolare e flag di angolo impostato sullo strumento
	double angleOffset = 0;
	/**
	 * Both are reset at the start of each status-2 epoch and are set only on the mode-10 path.
	 * There, angleOffset receives the normalized angle sent to the instrument. confirmOrientation
	 * uses them to decide whether the station's points are corrected.
	 */
	boolean angleSet = false;

	@Override
	protected void onCreate(Bundle titolo2) {
		super.onCreate(titolo2);
		
		setContentView(R.layout.lto_activity_mercurio_orientstaz);

		// Keep keyboard hidden when the activity starts
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Fetched again on every creation, including recreation, instead of being saved in the
		// bundle. Every later instrument and library call in this class goes through these two
		// handles.
		strumentiTop = NativeLibGmw8flce.GetStrumentiTop();
		libCmp = NativeLibGmw8flce.GetLibCmp();
		
		pointTable = (TableFixHeaders) findViewById(R.id.orientstaz_tablePnt);
		highlightColor = getResources().getColor(R.color.custbtn_blue25);
		
		coord1Label		= (TextView) findViewById(R.id.orientstaz_lblCoord1);
		coord2Label 	= (TextView) findViewById(R.id.orientstaz_lblCoord2);
		nameEdit 		= (GEditTxt) findViewById(R.id.orientstaz_edtName);
		altStrumEdit 	= (GEditDist) findViewById(R.id.orientstaz_edtAltStrum);
		coord1View 		= (GStaticCoord1) findViewById(R.id.orientstaz_txtCoord1);
		coord2View 		= (GStaticCoord2) findViewById(R.id.orientstaz_txtCoord2);
		quoteView 		= (GStaticQuote) findViewById(R.id.orientstaz_txtQuota);
		rotAngleView 	= (GStaticRotAngle) findViewById(R.id.orientstaz_txtCoAz);
		altStrumButton 	= (ImageButton) findViewById(R.id.orientstaz_btnAltStum);
		orientButton 	= (ImageButton) findViewById(R.id.orientstaz_btnOrient);
		azimuthCircleButton 	= (Button) findViewById(R.id.orientstaz_btnAzzCerchio);
		gpsMeasureButton 		= (Button) findViewById(R.id.orientstaz_btnMisGps);
		infoButton 		= (Button) findViewById(R.id.orientstaz_btnInfo);
		measureButton 	= (Button) findViewById(R.id.orientstaz_btnMis);
		confirmButton 	= (Button) findViewById(R.id.orientstaz_btnConf);
		
		coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("",
				NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
		coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("",
				NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
		
		// Add listeners
		nameEdit.addTextChangedListener(nameWatcher);
		altStrumEdit.addTextChangedListener(altStrumWatcher);
		
		altStrumButton.setOnClickListener(altStrumClickListener);
		orientButton.setOnClickListener(orientClickListener);
		azimuthCircleButton.setOnClickListener(getAngleListener);
		gpsMeasureButton.setOnClickListener(gpsMeasureListener);
		infoButton.setOnClickListener(scartiListener);
		measureButton.setOnClickListener(measureListener);
		confirmButton.setOnClickListener(confirmListener);
		
		// A fresh start reads values from the native station. A recreation restores the strings
		// saved in onSaveInstanceState, so fields come back exactly as they were displayed rather
		// than being re-read.
		if (titolo2 == null) {
			
			stationHandle = getIntent().getLongExtra("pStazToOri", 0);
			long userProf = NativeLibGmw8flce.GetUserProf();
			
			
			// The acquisition point is created only here, on a fresh start with a
			// GPS-and-topography profile. Each exit path in this class deletes it when the handle
			// is nonzero.
			if(NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(userProf)) {
				acquisPtHandle = NativeLibGmw5ucsa.AcquisPtEx_New();
			}
				
			String staName = NativeLibGmw3dtlc.Sta_GetNome(stationHandle);
			double altStrum = NativeLibGmw3dtlc.Sta_GetAltStr(stationHandle);
			
			double coord2 = NativeLibGmw3dtlc.Sta_GetCoordY(stationHandle);
			double coord1 = NativeLibGmw3dtlc.Sta_GetCoordX(stationHandle);
			double quota = NativeLibGmw3dtlc.Sta_GetCoordZ(stationHandle);
			
			double rotAngle = NativeLibGmw3dtlc.Sta_GetAnCoAz(stationHandle);
			
			nameEdit.setText(staName);
			altStrumEdit.setValue(altStrum);
			// setCoordValues fills both coord1View and coord2View. resultCoord1East is read back
			// afterwards so that it holds the view's decision.
			coord1View.setCoordValues(coord1, coord2, coord1View, coord2View, resultCoord1East);
			resultCoord1East = coord1View.getResultCoord1East();
			quoteView.setValue(quota);
			rotAngleView.setValue(rotAngle);
			
		} else {
			
			// These getLong and getBoolean calls have no default, so a missing key gives 0 or
			// false.
			stationHandle 	= titolo2.getLong("pStazToOri");
			acquisPtHandle  = titolo2.getLong("pAcquisPt");
			redirect 		= titolo2.getBoolean("bRedirect");
			
			nameEdit.setTextValue(titolo2.getString("sNome"));
			altStrumEdit.setTextValue(titolo2.getString("dAltPrisma"));
			
			coord1View.setText(titolo2.getString("dNord"));
			coord2View.setText(titolo2.getString("dEst"));
			quoteView.setText(titolo2.getString("dQuota"));
			rotAngleView.setText(titolo2.getString("dCorAz"));
			
		}
		
		orientButton.setVisibility(View.INVISIBLE);

		// The name can be edited only while Sta_EstValidoXY reports that the station has no valid
		// XY coordinates.
		nameEditable = !NativeLibGmw3dtlc.Sta_EstValidoXY(stationHandle);
		nameEdit.setEnabled(nameEditable);

		// Pulsante di misura GPS visibile solo con profilo GPS e topografia
		long userProf = NativeLibGmw8flce.GetUserProf();
		gpsMeasureButton.setVisibility(NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(userProf) 
				? View.VISIBLE : View.INVISIBLE);

		// emptyStation is computed once, from the library's current station rather than from
		// stationHandle. The confirm listener uses it to decide whether the station's progressive
		// string also takes the name.
		long currSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(libCmp);
		
		// Nessun punto misurato dalla stazione corrente
		emptyStation = NativeLibGmw3dtlc.LibCmp_GetPunArSize(libCmp, currSta) == 0;
		// Defaults to 10 when the entry is missing. Only mode 20 shows the circle-reset button,
		// and onEpochProcessed, confirmOrientation and the confirm listener also branch on this value.
		azFromPntMode = NativeLibGdk1io.GetIntValueFromIni("CALC-DSOR", "AzFromPnt", 10);
		
		if (azFromPntMode != 20)
			azimuthCircleButton.setVisibility(View.INVISIBLE);


	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// These keys must match the ones read in onCreate's restore branch. Coordinate, quota and
		// angle fields are saved as displayed text, not as numbers.
		outState.putLong("pStazToOri", stationHandle);
		outState.putLong("pAcquisPt", acquisPtHandle);
		outState.putBoolean("bRedirect", redirect);
		
		outState.putString("sNome", nameEdit.getTextValue());
		outState.putString("dAltPrisma", altStrumEdit.getTextValue());
		
		outState.putString("dNord", coord1View.getText().toString());
		outState.putString("dEst", coord2View.getText().toString());
		outState.putString("dQuota", quoteView.getText().toString());
		outState.putString("dCorAz", rotAngleView.getText().toString());
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Values that fail isWithinLimit become "-". Otherwise the native formatter is called with
	 * medium unit size, with -1 and false passed through as they are.
	 */
	public String formatDistance(double value, NativeLibGdk0lang.enumDistType distType) {
		
		if (NativeLibMercurio.isWithinLimit(value)) {
			
			return NativeLibGdk0lang.MeasUnitUtils_DistToString(value, distType.m_iValue, 
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
			
		} else return "-";
		
	}
	
	/**
	 * Same "-" rule as formatDistance, applied to a rotation angle at medium unit size.
	 */
	public String formatRotAngle(double value) {
		
		if (NativeLibMercurio.isWithinLimit(value)) {
			
			return NativeLibGdk0lang.MeasUnitUtils_RotAngleToString(value, 
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue);
			
		} else return "-";
		
	}
	
	/**
	 * Same "-" rule, applied to a position angle.
	 */
	public String formatPosAngle(double value) {
		
		if (NativeLibMercurio.isWithinLimit(value)) {
			
			return NativeLibGdk0lang.MeasUnitUtils_PosAngleToString(value, 
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue);
			
		} else return "-";
		
	}
	
	/**
	 * Both inputs must pass isWithinLimit, or the result is "-". The native call fills one-element
	 * arrays as out-parameters. eMuvCoord1 selects the first string and any other value selects
	 * the second. The east flag written to resultEst_pbA is discarded.
	 */
	public String formatCoords(double west, double south, NativeLibGdk0lang.enumMeasUnitValue coordType) {
		
		if (NativeLibMercurio.isWithinLimit(west) && NativeLibMercurio.isWithinLimit(south)) {
			
			String[] xStr = new String[1];
			String[] yStr = new String[1];
			
			boolean[] resultEst_pbA = new boolean[1];
			
			NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(west, south, xStr, yStr, resultEst_pbA);
			
			if (coordType == NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1) return xStr[0];
			else return yStr[0];
			
		} else 
			return "-";
		
	}
	
	/**
	 * Request code 100 routes the circle-reset result to onActivityResult, which turns it into an
	 * orientation offset.
	 */
	public void openAzzCerchio() {
		
		Intent toAzzCerchio = new Intent(this, JDlgAzzCerchio.class);
		startActivityForResult(toAzzCerchio, 100);
		
	}
	
	/**
	 * Corrects the station's points only when an angle was set. In any mode other than 20 it then
	 * saves and finishes. In mode 20 it calls applyOrientation when an angle was set, and
	 * otherwise does nothing and leaves the screen open.
	 */
	public void confirmOrientation(boolean azAngleSet, double offset) {
		
		if (azAngleSet) {
			
			// Corregge i punti della stazione con l'offset
			long mS = NativeLibGmw4uclc.DuplicaStaz_New(stationHandle);
			NativeLibGmw4uclc.DuplicaStaz_CorreggiSoloPunti(mS, offset);
			NativeLibGmw4uclc.DuplicaStaz_Delete(mS);
			
		}

		// Se posso tornare in edita immediatamente
		if (azFromPntMode != 20) {
			
			// Salva i dati
			saveStation();
			
			if (acquisPtHandle != 0)
				NativeLibGmw5ucsa.AcquisPtEx_Delete(acquisPtHandle);
			
			setResult(RESULT_OK, null);
			finish();

		} else if (azAngleSet) {
			
			// Procedi all orientamento
			applyOrientation();
			
		}
		
	}
	/**
	 * Locates the station in the library and takes the job at the first returned index. It stores
	 * temporary copies of that job and the station and marks the library modified. Only then does
	 * it send the station's coordinates and heights to the instrument.
	 */
	public void saveStation() {
		
		int[] picIxy_a = new int[2];
		NativeLibGmw3dtlc.LibCmp_GetIndiciDiSta(libCmp, stationHandle, picIxy_a);
		long job = NativeLibGmw3dtlc.LibCmp_GetJobAt(libCmp, picIxy_a[0]);
		NativeLibGmw3dtlc.LibCmp_SaveTmpJobLcm(libCmp, job);
		NativeLibGmw3dtlc.LibCmp_SaveTmpStaLcm(libCmp, stationHandle);
		
		// Segna la libreria come modificata
		NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(libCmp, true);
		
		double coord1 = NativeLibGmw3dtlc.Sta_GetCoordX(stationHandle);
		double coord2 = NativeLibGmw3dtlc.Sta_GetCoordY(stationHandle);
		double coordZ = NativeLibGmw3dtlc.Sta_GetCoordZ(stationHandle);
		
		// Sostituisci con zero se la quota non e' valida
		if (NativeLibMercurio.isAboveLimit(coordZ))	coordZ = 0;
		
	    double altStrum = NativeLibGmw3dtlc.Sta_GetAltStr(stationHandle);
	    // The instrument receives both the station's instrument height and the current prism
	    // height from the prism archive.
	    double prismHeight = NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH();
		
		NativeLibGmw6cmsa.CEStrumentiTop_SetStationCoord(strumentiTop, coord1, coord2, coordZ);
		NativeLibGmw6cmsa.CEStrumentiTop_SetStationHeight(strumentiTop, altStrum, prismHeight);
		
	}

	@Override
	public void onEpochProcessed() {
		
		super.onEpochProcessed();
		
		// Only epochs with flags equal to 0 are handled, and among those only status 2.
		if (m_oEpochData.flags != 0) return;

		// Gestione eventi da misura
		if (m_oEpochData.status == 2) {
			
			angleOffset = 0;
			angleSet = false;
			
			boolean openDialog = false;

			// Mode 10 rotates the instrument's horizontal angle, mode 15 hands off to
			// startTopogAcquisition, and mode 20 opens the circle reset. Any other value skips the
			// switch and goes straight to confirmOrientation with no angle.
			switch (azFromPntMode) {
				
				case 10:
				case 15:
					
					if (azFromPntMode == 15) {
						
						startTopogAcquisition();
						
					} else {
						
						// 1) Get the measured angle
						double azToSto = m_oEpochData.altitude;
						double prevAngle = NativeLibGmw3dtlc.Sta_GetAnCoAz(stationHandle);
						
						// 2) Change the measured angle to new angle for the station and set instrument compass to new angle 
						double newAngle = azToSto + prevAngle;
						// For example, a measured 350 plus a previous correction of 80 gives 430,
						// which passes through LimiteAng0_400 before being sent and kept as
						// angleOffset.
						newAngle = NativeLibGdk0lang.LimiteAng0_400(newAngle);
						
						NativeLibGmw6cmsa.CEStrumentiTop_SendSetHAngle(strumentiTop, newAngle);
						angleOffset = newAngle;
						angleSet = true;
					
					}
					
					break;
				
				case 20:
					
					// Se si puo' attivare la rotazione strumento
					if (!NativeLibGmw6cmsa.CEStrumentiTop_OrizAngleCanBeSet(strumentiTop)) {
						
						CustomToast.makeErrorToast(this, R.string.ToastMsgAzzCerchioErr, Toast.LENGTH_LONG).show();
						
						break;
						
					}
					
					long currSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(libCmp);

					// With no current station, neither the dialog nor the reset screen opens. With
					// measured points, the user must first answer Yes before openAzzCerchio runs.
					if (currSta != 0) {
						
						//  Se sono state eseguite misure
						if (NativeLibGmw3dtlc.LibCmp_GetPunArSize(libCmp, currSta) > 0)
							openDialog = true;

						// Messaggio di conferma
						if (openDialog) {
							
							AlertDialog.Builder alert = new AlertDialog.Builder(this);
							alert.setCancelable(false);
							alert.setTitle(R.string.app_name);
							alert.setIcon(android.R.drawable.ic_dialog_alert);
							alert.setPositiveButton(R.string.MsgResYes,
									
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
											dialog.dismiss();
											openAzzCerchio();
											
										}
										
									});
							
							alert.setNegativeButton(R.string.MsgResNo,
									
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
											dialog.dismiss();
											
										}
										
									});
							
							alert.setMessage(R.string.ToastQstAzzCerchioSure);
							
							AlertDialog confirmDialog = alert.create();
							confirmDialog.show();
							
						} else {
							
							// Apri l'azzeramento del cerchio
							openAzzCerchio();
							
						}
					}
					
					break;
				}
			
			// Conferma l'orientamento con l'eventuale angolo impostato
			confirmOrientation(angleSet, angleOffset);
			
		}

	}

	// Risultati delle videate chiamate
	@Override
	protected void onActivityResult(int RequestCode, int ResultCode, Intent returnIntent) {
		
		switch (RequestCode) {
			
			case 100:
				
				// The offset combines the returned difference with the epoch angle and the
				// station's current correction. For example, dAngOriz 5, altitude 120 and
				// Sta_GetAnCoAz 30 give -5 + 120 + 30 = 145. Because azAngleSet is true, the
				// points are corrected, and in mode 20 applyOrientation follows.
				if (ResultCode == RESULT_OK) {
					
					// Get the difference between desired angle (custom) and needed angle
					double difference = returnIntent.getDoubleExtra("dAngOriz", 0);
					
					// Set the compass to new angle
					double azToSto = m_oEpochData.altitude;
					double prevAngle = NativeLibGmw3dtlc.Sta_GetAnCoAz(stationHandle);
					
					confirmOrientation(true, -difference + azToSto + prevAngle);
					
				}
			
			break;
			
			case 101:
				
				// Request 101 comes from the instrument-height calculator started by
				// altStrumClickListener. The returned height replaces the field value.
				if (ResultCode == RESULT_OK) {
					
					double currentVal = returnIntent.getDoubleExtra("sAltStrum", 0);

					// Set the value into the box
					altStrumEdit.setValue(currentVal);
					
				}
			
			break;
			
		}
		
		super.onActivityResult(RequestCode, ResultCode, returnIntent);
		
	}
	
	TextWatcher nameWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Every text change writes the whole current name to the native station and recomputes
			// the orientation, so the station always carries the displayed name.
			NativeLibGmw2dtgn.Egn_SetNome(stationHandle, nameEdit.getTextValue());
			applyOrientation();
			
		}
		
	};
	
	TextWatcher altStrumWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Pick the new altStrum
			double altStrum = altStrumEdit.getValue();
			// The station receives the new height before applyOrientation runs, so the
			// recomputation uses it.
			NativeLibGmw3dtlc.Sta_SetAltStr(stationHandle, altStrum);
			
			applyOrientation();
			
		}
		
	};
	
	ThrottledClickListener altStrumClickListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			
			Intent intent = new Intent(JDlgStaOrientation.this, JDlgCalcAltStrum.class);
			// The calculator gets the station handle as "sStaz", and its result returns through
			// onActivityResult under request code 101.
			intent.putExtra("sStaz", stationHandle);
			startActivityForResult(intent, 101);
			
		}
		
	};
	
	ThrottledClickListener orientClickListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			
			onOrientClick();
			
		}
		
	};
	
	ThrottledClickListener getAngleListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			
			// Se e' possibile la rotazione orizzontale
			if (NativeLibGmw6cmsa.CEStrumentiTop_OrizAngleCanBeSet(strumentiTop) && azFromPntMode == 20) 
				// Richiede l'angolo allo strumento
				NativeLibGmw6cmsa.CEStrumentiTop_SendGetAngle(strumentiTop);

		}
		
	};
	
	ThrottledClickListener gpsMeasureListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			
			onGpsMeasureClick();
			
		}
		
	};
	
	ThrottledClickListener scartiListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			
			// The results screen is started without expecting a result. It receives the current
			// scale, azimuth correction, standard deviations and errorCode as extras.
			Intent intent = new Intent(JDlgStaOrientation.this, JDlgOriScarti.class);
			
			intent.putExtra("bQuota", true);
			intent.putExtra("dScala", scale);
			intent.putExtra("dCorAz", azimuthCorrection);
			intent.putExtra("dSqmNord", sqmNorth);
			intent.putExtra("dSqmEst", sqmEast);
			intent.putExtra("dSqmQuota", sqmQuota);
			intent.putExtra("dSqmAng", sqmAngle);
			intent.putExtra("iError", errorCode);
			
			startActivity(intent);
			
		}
		
	};
	
	ThrottledClickListener measureListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			
			onMeasureClick();
			
		}
		
	};
	
	ThrottledClickListener confirmListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {

			// The quota counts as missing only when LibCmp_GetOpzElaQuCalc returns 1. The value
			// fields start at 1.7E200 in this class, and confirmation is refused with a toast
			// while the name is empty or isAboveLimit holds for any required value.
			boolean quotaErr = NativeLibGmw3dtlc.LibCmp_GetOpzElaQuCalc(libCmp) == 1 
					&& NativeLibMercurio.isAboveLimit(quotaValue);
			
			// Non valido
			if (nameEdit.isTextEmpty() || NativeLibMercurio.isAboveLimit(coord1Value) || NativeLibMercurio.isAboveLimit(coord2Value)
					|| quotaErr || NativeLibMercurio.isAboveLimit(azimuthValue)) {
				
				CustomToast.makeErrorToast(JDlgStaOrientation.this, R.string.ToastMsgErrNoDataForOri, Toast.LENGTH_LONG)
					.show();
				
				return;
				
			}
			
			// Salva il nome della stazione
			NativeLibGmw2dtgn.Egn_SetNome(stationHandle, nameEdit.getTextValue());
			
			// A station with no measured points also takes the name as its progressive string. The
			// parent job always takes it.
			if (emptyStation) NativeLibGmw3dtlc.Sta_SetStrProgr(stationHandle, nameEdit.getTextValue());
				
			int[] picIxy_a = new int[2];
			NativeLibGmw3dtlc.LibCmp_GetIndiciDiSta(libCmp, stationHandle, picIxy_a);
			long job = NativeLibGmw3dtlc.LibCmp_GetJobAt(libCmp, picIxy_a[0]);
			
			// Set Station Name to parent Job
			NativeLibGmw3dtlc.Job_SetStrProgr(job, nameEdit.getTextValue());

			// Se l'angolo orizzontale e' impostabile, lo richiede allo strumento
			if (NativeLibGmw6cmsa.CEStrumentiTop_OrizAngleCanBeSet(strumentiTop) && azFromPntMode != 20)
				NativeLibGmw6cmsa.CEStrumentiTop_SendGetAngle(strumentiTop);
			
			else {
				
				saveStation();

				if (acquisPtHandle != 0)
					NativeLibGmw5ucsa.AcquisPtEx_Delete(acquisPtHandle);
				
				setResult(RESULT_OK, null);
				finish();
				
			}
			
		}
		
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Safety => Cancel the acquisition
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// The cancel result is set before cancelAcquisition runs, and the acquisition point is
			// deleted before finish. The home button repeats the same steps.
			setResult(RESULT_CANCELED, null);
			cancelAcquisition();
			
			if (acquisPtHandle != 0)
				NativeLibGmw5ucsa.AcquisPtEx_Delete(acquisPtHandle);
			
			finish();
			
			return false;
			
		}

		return super.onKeyDown(keyCode, event);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == android.R.id.home) {

			setResult(RESULT_CANCELED, null);
			cancelAcquisition();
			
			if (acquisPtHandle != 0)
				NativeLibGmw5ucsa.AcquisPtEx_Delete(acquisPtHandle);
			
			finish();

			return true;

		}

		return super.onOptionsItemSelected(item);

	}
	
	// Abstract methods
	public abstract boolean applyOrientation();
	
	/**
	 * This hook and the three below it serve the orient, GPS measure and measure buttons and mode
	 * 15. They do nothing unless a subclass overrides them.
	 */
	public void onOrientClick() { }
	
	public void onGpsMeasureClick() { }

	public void onMeasureClick() { }
	
	/**
	 * Called from both cancel paths, the back key and the home button, before the activity
	 * finishes.
	 */
	public abstract void cancelAcquisition();
	
	public void startTopogAcquisition() { }
	
}
