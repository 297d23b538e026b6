/*
 * Runs a wizard activity that prepares a station for orientation and chains the dialogs that carry
 * it out. onCreate takes a station handle from the intent, or creates a new station in the current
 * job when that handle is zero. startOrientation then classifies the station into an oriType code
 * and opens the type selection screen. Each dialog is started for a result under its own request
 * code. onActivityResult then moves to the next dialog, reopens the type selection, ends with
 * RESULT_OK through applyProgrAndFinish, or ends with RESULT_CANCELED after undoing any station
 * this wizard added. staToOri, oriType, staCreated, isNewSta and the three point lists are shared
 * by all steps and survive recreation through the saved bundle.
 */
package lannebex.mercurio.toporientation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.libcommonbase.JDlgSelPunOriMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.Vector;

public class JWizardOriSta extends ActionBarActivity {

	/**
	 * Library handle used by every native call here; it is set at construction and again in
	 * onCreate.
	 */
	long cmpHandle = NativeLibGmw8flce.GetLibCmp();	
	
	/**
	 * Orientation type code, -1 while none is chosen. classifyStation, openOrientTypeSelection and
	 * the type selection result set it, and confirmReset and dispatchOriType switch on it.
	 */
	int  oriType  = -1;
			
	/**
	 * Set once this activity has added a station, through createStation or relinkSta;
	 * undoCreatedStation deletes a station only when it is true.
	 */
	boolean staCreated = false;
	
	/**
	 * Current job index and current station in the library. classifyStation and
	 * openOrientTypeSelection compare staToOri with currSta to decide whether the station is
	 * handled directly or as a duplicate.
	 */
	int  currJobIndex = NativeLibGmw3dtlc.LibCmp_GetCurrJobIndex(cmpHandle);
	long currSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(cmpHandle);	
	
	/**
	 * Handle of the station being oriented, 0 until it is read from the intent or created;
	 * relinkSta replaces it with the copy it makes.
	 */
	long staToOri  = 0L;
	boolean isNewSta = false;
	
	/**
	 * Points of the station sorted by code in classifyStation: code 2 into poList, 1 into orList,
	 * 0 into quList. A point carrying several codes lands in several lists. confirmReset asks
	 * before going on when the chosen type meets a non-empty list.
	 */
	Vector<Long> poList = new Vector<Long>();
	Vector<Long> orList = new Vector<Long>();
	Vector<Long> quList = new Vector<Long>();

	/**
	 * Station setup and the first dialog run only on a fresh start. After recreation the restored
	 * fields are enough, because the dialog that was open still delivers its result to
	 * onActivityResult.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Refreshes the three library values; they are not in the saved bundle, so after
		// recreation they come from the library again.
		cmpHandle      = NativeLibGmw8flce.GetLibCmp();	
		currJobIndex   = NativeLibGmw3dtlc.LibCmp_GetCurrJobIndex(cmpHandle);
		currSta        = NativeLibGmw3dtlc.LibCmp_GetCurrSta(cmpHandle);			
		if (savedInstanceState == null) {
			// leggi idSta passato
			Intent intent = getIntent();
			staToOri = intent.getLongExtra("pStaToOri", 0);
			// A missing or zero extra means a new station is created in createStation.
			isNewSta = (staToOri == 0);
		} else {
			// leggi idSta da salvataggio
			oriType  = savedInstanceState.getInt("iOriType");
			staCreated = savedInstanceState.getBoolean("bStaCreated");			
			staToOri  = savedInstanceState.getLong("pStaToOri");
			isNewSta  = savedInstanceState.getBoolean("bIsNewSta");
			// The arrays are read without a null check, so every key must be present;
			// onSaveInstanceState always writes all three, possibly empty.
			long tVI[] = savedInstanceState.getLongArray("vVectPO");
			for (int i = 0; i < tVI.length; i++) poList.add(tVI[i]);
			long tVT[] = savedInstanceState.getLongArray("vVectOR");		
			for (int i = 0; i < tVT.length; i++) orList.add(tVT[i]);			
			long tVC[] = savedInstanceState.getLongArray("vVectQU");		
			for (int i = 0; i < tVC.length; i++) quList.add(tVC[i]);											
		}
		if (savedInstanceState == null) {
			createStation();		
			startOrientation();			
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("iOriType", oriType);
		outState.putBoolean("bStaCreated", staCreated);		
		outState.putLong("pStaToOri", staToOri);
		outState.putBoolean("bIsNewSta", isNewSta);
		// Each Vector<Long> is copied into a long array because the bundle stores primitive
		// arrays; onCreate rebuilds the vectors in the same order.
		long tVI[] = new long[poList.size()];
		for (int i = 0; i < tVI.length; i++) tVI[i] = poList.get(i);	
		outState.putLongArray("vVectPO", tVI);
		long tVT[] = new long[orList.size()];		
		for (int i = 0; i < tVT.length; i++) tVT[i] = orList.get(i);	
		outState.putLongArray("vVectOR", tVT);		
		long tVC[] = new long[quList.size()];
		for (int i = 0; i < tVC.length; i++) tVC[i] = quList.get(i);		
		outState.putLongArray("vVectQU", tVC);										
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Used for type 0; the station data dialog returns under request 101.
	 */
	public void openStationData() {
		Intent intent = new Intent(this, JDlgOrientInsDati.class);
		intent.putExtra("pTargetSta", staToOri);
		startActivityForResult(intent, 101);			
	}
	
	/**
	 * Matches only on an equal name and exactly equal X, Y and Z compared with ==, so the same
	 * name with coordinates that differ by any rounding is not a match.
	 */
	public boolean isSameAsSta(long po) {
		String nomStaToOri = NativeLibGmw2dtgn.Egn_GetNome(staToOri);
		double xStaToOri   = NativeLibGmw2dtgn.Egn_GetCoordX(staToOri);
		double yStaToOri   = NativeLibGmw2dtgn.Egn_GetCoordY(staToOri);
		double zStaToOri   = NativeLibGmw2dtgn.Egn_GetCoordZ(staToOri);	
		
		String nomPun = NativeLibGmw2dtgn.Egn_GetNome(po);
		double xPun   = NativeLibGmw2dtgn.Egn_GetCoordX(po);
		double yPun   = NativeLibGmw2dtgn.Egn_GetCoordY(po);
		double zPun   = NativeLibGmw2dtgn.Egn_GetCoordZ(po);	
					
		return (nomStaToOri.compareTo(nomPun) == 0) && (xPun == xStaToOri) && (yPun == yStaToOri) && (zPun == zStaToOri);		
	}
	
	/**
	 * Reports whether staToOri coincides, through isSameAsSta, with a point from the orientation
	 * list, the ocm list, the job stations, the GPS groups or the point groups, and returns at the
	 * first match. For the last three sources only points with code 4 are compared.
	 */
	public boolean matchesOrientedPoint() {
		// orientazioni
		int dim = NativeLibGmw3dtlc.LibCmp_GetOriArSize(cmpHandle);
		for (int i = 0; i < dim; i++) {
			long po = NativeLibGmw3dtlc.LibCmp_GetOriAt(cmpHandle, i);
			if (isSameAsSta(po)) {
				return true;
			}
		}		
		// ocm
		dim = NativeLibGmw3dtlc.LibCmp_GetOcmArSize(cmpHandle);
		for (int i = 0; i < dim; i++) {
			long po = NativeLibGmw3dtlc.LibCmp_GetOcmAt(cmpHandle, i);
			if (isSameAsSta(po)) {
				return true;
			}
		}		
		// visuali		
		int nCicli = NativeLibGmw3dtlc.LibCmp_GetJobArSize(cmpHandle);	
		// In each job the stations are scanned in order up to staToOri itself or the first station
		// without valid XY. The break ends only that job's scan, and the next job is still
		// scanned.
		for (int c = 0; c < nCicli; c++) {
			dim =  NativeLibGmw3dtlc.LibCmp_GetStaArSizeNum(cmpHandle, c);
			for (int i = 0; i < dim; i++) {
				long job = NativeLibGmw3dtlc.LibCmp_GetJobAt(cmpHandle, c);
				long sta = NativeLibGmw3dtlc.LibCmp_GetStaAt(cmpHandle, job, i);
				// si ferma alla stazione da orientare o alla prima stazione non valida
				if (sta == staToOri) break;
				if (!NativeLibGmw3dtlc.Sta_EstValidoXY(sta)) break;	
				int dim2 = NativeLibGmw3dtlc.LibCmp_GetPunArSize(cmpHandle, sta);
				for (int j = 0; j < dim2; j++) {
					long pu = NativeLibGmw3dtlc.LibCmp_GetPunAt(cmpHandle, sta, j);
					if (NativeLibGmw2dtgn.Egn_IsCoded(pu, 4)) {
						if (isSameAsSta(pu)) return true;
					}
				}
			}
		}
		// gps
		long iGps    = NativeLibGmw8flce.GetLibGps();
		int  nTopics = NativeLibGmw3dtgp.LibGps_GetGrpArSize(iGps);
		for (int t = 0; t < nTopics; t++) {
			int  nPuns = NativeLibGmw3dtgp.LibGps_GetPunArSize(iGps, t);
			for (int p = 0; p < nPuns; p++) {
				long pGps = NativeLibGmw3dtgp.LibGps_GetPunAt(iGps, t, p);
				if (NativeLibGmw2dtgn.Egn_IsCoded(pGps, 4)) {
					if (isSameAsSta(pGps)) return true;
				}
			}
		}		
		// pnt
		long iPnt = NativeLibGmw8flce.GetLibPnt();	
		nTopics = NativeLibGmw3dtpn.LibPnt_GetNoGrps(iPnt);
		for (int t = 0; t < nTopics; t++) {
			int  nPuns = NativeLibGmw3dtpn.LibPnt_GetNoPtns(iPnt, t);
			for (int p = 0; p < nPuns; p++) {
				long pPnt = NativeLibGmw3dtpn.LibPnt_GetPtnAt(iPnt, t, p);
				if (NativeLibGmw2dtgn.Egn_IsCoded(pPnt, 4)) {
					if (isSameAsSta(pPnt)) return true;
				}
			}
		}				
		return false;
	}
	
	/**
	 * Only a station that is the current one and not a duplicate is classified by its points; any
	 * other station gets 5. Example: with two points coded 2, oriType is 4. With no point coded 2,
	 * 1 or 0 it is 0. With points coded 1 or 0 it is 1, or 2 when matchesOrientedPoint finds the
	 * station among known points.
	 */
	public void classifyStation() {
        if ((staToOri == currSta) && !NativeLibGmw3dtlc.Sta_EstDupp(staToOri)) {
        	// 0) leggi punti 
        	int nFlags = NativeLibGmw3dtlc.LibCmp_GetPunArSize(cmpHandle, staToOri);
        	for (int j = 0; j < nFlags; j++) {        
        		long p = NativeLibGmw3dtlc.LibCmp_GetPunAt(cmpHandle, staToOri, j);
        		// The lists are appended to and never cleared here, so any entries already present
        		// stay in them.
        		if (NativeLibGmw2dtgn.Egn_IsCoded(p, 2)) poList.add(p);
        		if (NativeLibGmw2dtgn.Egn_IsCoded(p, 1)) orList.add(p);
        		if (NativeLibGmw2dtgn.Egn_IsCoded(p, 0)) quList.add(p);
        	}
        	if ((poList.size() > 0))
        		oriType = 4;
        	else
        	if ((orList.size() <= 0) && (quList.size() <= 0))
        		oriType = 0;
        	else {
        		// la stazione coincide con un punto gia' usato per orientare?
        		oriType = !matchesOrientedPoint() ? 1 : 2;
        	}
        } else 																																						
        	oriType = 5;
	}	
	
	/**
	 * With a progressive string on the current job, returns that string incremented by
	 * IncrementaNuProg. Without one, it increments staToOri's name when the job already has
	 * stations and staToOri is set, and otherwise returns "100". createStation calls it while
	 * staToOri is still 0, so an empty progressive gives "100" there.
	 */
	public String nextStationName() {
		long currJob   = NativeLibGmw3dtlc.LibCmp_GetJobAt(cmpHandle, currJobIndex);			
		String sNoProg = NativeLibGmw3dtlc.Job_GetStrProgr(currJob); 
		if (sNoProg.length() == 0) {
			// P1: calcola numero progressivo dell'ultima sosta
			int nRilNum = NativeLibGmw3dtlc.LibCmp_GetStaArSizeNum(cmpHandle, currJobIndex);
			if ((nRilNum > 0) && (staToOri != 0)) {
				String nomTemp = NativeLibGmw2dtgn.Egn_GetNome(staToOri);
				return NativeLibGdk0lang.IncrementaNuProg(nomTemp, true, 1);
			}
			sNoProg = "100";
		} else {
			// P5: propone incremento coerente con l'ultima sticazione
			sNoProg = NativeLibGdk0lang.IncrementaNuProg(sNoProg, true, 1);
		}
		return sNoProg;		
	}
	
	/**
	 * A station is added to the current job only when isNewSta; for an existing station only the
	 * sentinel is created and deleted. When LibCmp_AddSta returns 0, staToOri stays 0, a toast is
	 * shown and startOrientation then returns false.
	 */
	public void createStation() {			
		// The event sentinel wraps the library changes below and is deleted at the end on every
		// path.
		long tagListener = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(cmpHandle));	
		
		String sNoProg = nextStationName();
		if (isNewSta) {
			// 1) crea la nuvoa stazione 
			long currJob     = NativeLibGmw3dtlc.LibCmp_GetJobAt(cmpHandle, currJobIndex);
			staToOri     = NativeLibGmw3dtlc.LibCmp_AddSta(cmpHandle, currJob, true);
			if (staToOri != 0L) {
				staCreated = true;
				int cicSize = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(cmpHandle, currJob);
				// Code 3 is set only when the new station is the only one in the job.
				// undoCreatedStation resets it to 0 under the same condition.
				if (cicSize == 1) NativeLibGmw3dtlc.Job_SetCodeElab(currJob, 3);			
				// 2) setta il numero progressivo
				String sNoStazio = NativeLibGmw2dtgn.Egn_GetNome(staToOri);
				// The proposed name is written as the name and the station's present name as the
				// second string. Coordinates, instrument height and the value set through
				// Sta_SetAnCoAz all start at zero.
				NativeLibGmw2dtgn.Egn_SetNomCoord(staToOri, sNoProg, sNoStazio, 0.0, 0.0, 0.0);				
				NativeLibGmw3dtlc.Sta_SetAltStr(staToOri, 0.0);		
				NativeLibGmw3dtlc.Sta_SetAnCoAz(staToOri, 0.0);	
			} else {
				CustomToast.makeToastPlain(this, R.string.ToastMsgErrDemoMaxSta, 1).show();				
			}
		} 
		
		NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(tagListener);	
	}
	
	/**
	 * Returns true when the type can proceed at once; otherwise it shows a non-cancelable
	 * confirmation and returns false, leaving the next step to the dialog's buttons. Types 0 and 6
	 * always proceed, 1 to 3 ask only when poList has entries, and 4 asks only when orList or
	 * quList has entries. Any other value returns false and shows nothing. Example: type 4 with
	 * one point in quList shows the OR/QU reset question.
	 */
	public boolean confirmReset(int nType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);				    
	    builder.setTitle(R.string.app_name);
	    builder.setIcon(android.R.drawable.ic_dialog_alert);	 
	    // Yes dispatches the oriType field, not nType; after request 107 this sends type 3 to
	    // startSelOnlySta rather than relinkSta.
	    builder.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
   			@Override
			public void onClick(DialogInterface dialog, int which) {
       			dialog.dismiss();
       			dispatchOriType(oriType);
			}               		
    	});              	
		// No goes back to the type selection instead of proceeding.
		builder.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {
   			@Override
			public void onClick(DialogInterface dialog, int which) {
       			dialog.dismiss();
       			openOrientTypeSelection();
			}               		
	    });	     
    	
     	switch(nType) {
     	case 0:
     		return true;
     	case 1:
     	case 2:
     	case 3:
     		if (poList.size() == 0) return true;
     		builder.setMessage(R.string.AlertQryResetCodePO);	
            builder.show();    	        		
     		break;
     	case 4:
     		if ((orList.size() == 0) && (quList.size() == 0)) return true;
     		builder.setMessage(R.string.AlertQryResetCodeORQU);		
            builder.show();  
     		break;
     	case 6:    	     		
     		return true;
     	}
     	return false;
	}	

	/**
	 * Undoes a station this wizard created, either the new one from createStation or the copy
	 * from relinkSta. The processing code goes back to 0 before the delete because the one-station
	 * check still counts the station being removed.
	 */
	public void undoCreatedStation() {	
		if (staCreated && (staToOri != 0)) {
			long currJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(cmpHandle, currJobIndex);
			// 2) setta codice elaborazione
			int cicSize = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(cmpHandle, currJob);
			if (cicSize == 1) NativeLibGmw3dtlc.Job_SetCodeElab(currJob, 0);	
			// 3) cancella la stazione in creazione
			int triadIndices[] = new int[2];
			NativeLibGmw3dtlc.LibCmp_GetIndiciDiSta(cmpHandle, staToOri, triadIndices);
			NativeLibGmw3dtlc.LibCmp_DelStaAt(cmpHandle, triadIndices[0], triadIndices[1]);
		}
	}
		
	/**
	 * MulteplicitaSta is true when any station in any job has a name other than staToOri's. An
	 * unset type becomes 4 when such stations exist and 0 otherwise, and type 4 falls back to 0
	 * when none exist. An existing station that is not current, or is a duplicate, is sent with
	 * bIsStaDupp under request 107; every other case uses 100.
	 */
	public void openOrientTypeSelection() {	
		boolean MulteplicitaSta = false;
		int nJobs = NativeLibGmw3dtlc.LibCmp_GetJobArSize(cmpHandle);
		for (int nJob = 0; nJob < nJobs; nJob++) {
			int nCurrJobSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizeNum(cmpHandle, nJob);			
			for (int nSta = 0; nSta < nCurrJobSta; nSta++) {
				long job = NativeLibGmw3dtlc.LibCmp_GetJobAt(cmpHandle, nJob);
				long sta = NativeLibGmw3dtlc.LibCmp_GetStaAt(cmpHandle, job, nSta);
				String idStaSel = NativeLibGmw2dtgn.Egn_GetNome(sta);
				String idSta    = NativeLibGmw2dtgn.Egn_GetNome(staToOri);
				if (idStaSel.compareTo(idSta) != 0) {
					MulteplicitaSta = true;
				}
			}
		}	
		if (oriType == -1) {
			if (!MulteplicitaSta)
				oriType = 0;
			else
				oriType = 4;
		} else
		if (oriType == 4) {
			if (!MulteplicitaSta)
				oriType = 0;
		}
				
		Intent intent = new Intent(this, JDlgSelOrientType.class); 	
		intent.putExtra("bIsANewSta", isNewSta);									
		intent.putExtra("nPrevOriSel", oriType);										
		intent.putExtra("bOtherSta", MulteplicitaSta);
		boolean bIsDupp = ((!isNewSta) && ((staToOri != currSta) || NativeLibGmw3dtlc.Sta_EstDupp(staToOri)));
		if (bIsDupp) {
			intent.putExtra("bIsStaDupp", true);
			startActivityForResult(intent, 107);
		} else {
			intent.putExtra("bIsStaDupp", false);	
			startActivityForResult(intent, 100);	
		}
	}
	
	/**
	 * The motorised variant is chosen when the instrument has motor capabilities and is not
	 * remote; startSelPnts, startFromPnt and startSelStaz use the same test. The dialog receives
	 * staToOri and sta, and it returns under 103.
	 */
	public void startStaOrientation(long sta, boolean isDupp) {
		long iStru = NativeLibGmw8flce.GetStrumentiTop();		
		Intent intent = new Intent(this, JDlgStaOrientationNotLast.class);		
		if (NativeLibGmw6cmsa.CEStrumentiTop_HasMotorCapabilities(iStru) && !NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(iStru))
			intent = new Intent(this, JDlgStaOrientationNotLast8000.class);
		intent.putExtra("pStazToOri", staToOri);										
		intent.putExtra("pStazDaDup", sta);
		startActivityForResult(intent, 103);	
	}
	
	public void startSelPnts() {
		Intent intent = new Intent();
		long iStru = NativeLibGmw8flce.GetStrumentiTop();		
		if (NativeLibGmw6cmsa.CEStrumentiTop_HasMotorCapabilities(iStru) && !NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(iStru))						
			intent = new Intent(this, JDlgStaOrientationSelPnts8000.class);
		else
			intent = new Intent(this, JDlgStaOrientationSelPnts.class);				
		intent.putExtra("pStazToOri", staToOri);										
		startActivityForResult(intent, 102);	
	}
	public void startFromPnt() {
		Intent intent = new Intent();
		long iStru = NativeLibGmw8flce.GetStrumentiTop();		
		if (NativeLibGmw6cmsa.CEStrumentiTop_HasMotorCapabilities(iStru) && !NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(iStru))
			intent = new Intent(this, JDlgStaOrientationFromPnt8000.class);
		else
			intent = new Intent(this, JDlgStaOrientationFromPnt.class);
		intent.putExtra("pStazToOri", staToOri);										
		startActivityForResult(intent, 104);	
	}	
	public void startSelStaz() {
		Intent intent = new Intent();
		long iStru = NativeLibGmw8flce.GetStrumentiTop();		
		if (NativeLibGmw6cmsa.CEStrumentiTop_HasMotorCapabilities(iStru) && !NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(iStru))
			intent = new Intent(this, JDlgStaOrientationSelStaz8000.class);
		else
			intent = new Intent(this, JDlgStaOrientationSelStaz.class);
		intent.putExtra("pStazToOri", staToOri);										
		startActivityForResult(intent, 105);	
	}
	/**
	 * For a new station, opens the picker under 200 and allows any point to be chosen; for an
	 * existing one, goes straight to startFromPnt.
	 */
	public void startSelPunSta() {
		if (isNewSta) {
			Intent intent = new Intent(this, JDlgSelPunOriMain.class);
			intent.putExtra("sTitle", getString(R.string.SelPunOri_DlgTitle_SelPunSta));	
			intent.putExtra("bSelOnlySta", false);	
			intent.putExtra("pStaSel", staToOri);			
			intent.putExtra("pGrpSel", 0L);	
			intent.putExtra("bGrpToElab", false);	
			intent.putExtra("eType", JDlgSelPunOriMain.OriType.eOriForSta.code);			
			startActivityForResult(intent, 200);					
		} else {
			startFromPnt();
		}
	}
	/**
	 * Like startSelPunSta, but the picker is limited to stations and uses request 204; for an
	 * existing station it starts nothing.
	 */
	public void startSelOnlySta() {
		if (isNewSta) {
			Intent intent = new Intent(this, JDlgSelPunOriMain.class);
			intent.putExtra("sTitle", getString(R.string.SelPunOri_DlgTitle_SelPunSta));	
			intent.putExtra("bSelOnlySta", true);
			intent.putExtra("pStaSel", staToOri);			
			intent.putExtra("pGrpSel", 0L);	
			intent.putExtra("bGrpToElab", false);	
			intent.putExtra("eType", JDlgSelPunOriMain.OriType.eOriForSta.code);			
			startActivityForResult(intent, 204);								
		}
	}	
	/**
	 * For a new station, opens JDlgSelPun under 203 with type 4; for an existing one, opens the
	 * station selection only when the station's name is not empty.
	 */
	public void startSelPunDlg() {
		if (isNewSta) {
			Intent intent = new Intent(this, JDlgSelPun.class);
			intent.putExtra("sTitle", getString(R.string.SelPunOri_DlgTitle_SelPunSta));	
			intent.putExtra("pSta", staToOri);			
			intent.putExtra("iOriType", 4);		
			startActivityForResult(intent, 203);
		} else {
			String sPuntoDiCodice = NativeLibGmw2dtgn.Egn_GetNome(staToOri);
			if (!sPuntoDiCodice.isEmpty()) 
				startSelStaz();
		}
	}
	/**
	 * Used for type 6; JDlgResElabMain returns under 106.
	 */
	public void startResElab() {
		Intent intent = new Intent(this, JDlgResElabMain.class);													
		startActivityForResult(intent, 106);	
	}		
	
	/**
	 * duplica la stazione da orientare (oppure cerca la stazione con lo stesso nome)
	 * e ne avvia l'orientamento
	 */
	public void relinkSta() {
		long staDaDup = 0L;
		// When staToOri is not the current station, a copy is added to the current job with its
		// name, coordinates and instrument height. The copy becomes staToOri and the original
		// becomes the source, so undoCreatedStation would delete only the copy.
		if (staToOri != currSta) { 
	        long tagListener = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(cmpHandle));			
			int nLista = NativeLibGmw3dtlc.LibCmp_GetCurrJobIndex(cmpHandle);
			// 1) crea la nuvoa stazione 
			long lis = NativeLibGmw3dtlc.LibCmp_GetJobAt(cmpHandle, nLista);
			long staCreata = NativeLibGmw3dtlc.LibCmp_AddSta(cmpHandle, lis, true);
			if (staCreata != 0L) {
				// 2) copia nome, coordinate e altezza strumento
				String sNoStazio = NativeLibGmw3dtlc.Sta_GetNome(staToOri);
				double axSta = NativeLibGmw2dtgn.Egn_GetCoordX(staToOri);
				double aySta = NativeLibGmw2dtgn.Egn_GetCoordY(staToOri);
				double azSta = NativeLibGmw2dtgn.Egn_GetCoordZ(staToOri);
				double aaSta = NativeLibGmw3dtlc.Sta_GetAltStr(staToOri);			
				NativeLibGmw2dtgn.Egn_SetNomCoord(staCreata, sNoStazio, "", axSta, aySta, azSta);				
				NativeLibGmw3dtlc.Sta_SetAltStr(staCreata, aaSta);						
				// memorizza stazione creata
				staDaDup = staToOri;
				staToOri = staCreata;
				staCreated = true;
		        NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(tagListener);					
			} else {
				CustomToast.makeToastPlain(this, R.string.ToastMsgErrDemoMaxSta, 1).show();				
			}
		} else {
			// confronta con tutte le stazioni del progetto
			int nCicli = NativeLibGmw3dtlc.LibCmp_GetJobArSize(cmpHandle);
			staDaDup = 0L;
			for (int c = 0; c < nCicli; c++) {
				long lis = NativeLibGmw3dtlc.LibCmp_GetJobAt(cmpHandle, c);
				// Once a match is found this check skips the remaining jobs, since the break
				// leaves only the inner loop.
				if (staDaDup == 0L) {
					int dim = NativeLibGmw3dtlc.LibCmp_GetStaArSizeNum(cmpHandle, c);
					for (int i = 0; i < dim; i++) {
						long staInd = NativeLibGmw3dtlc.LibCmp_GetStaAt(cmpHandle, lis, i);
						if (NativeLibGmw3dtlc.Sta_GetNome(staInd).compareTo(NativeLibGmw3dtlc.Sta_GetNome(staToOri)) == 0) {
							staDaDup = staInd;
							break;
						}
					}
				}
			}
			if (staDaDup == 0L) return;
		}	
		// collega 
		startStaOrientation(staDaDup, false);
	}		
	
	/**
	 * Returns false without opening anything when there is no station. A new station keeps oriType
	 * at -1, so openOrientTypeSelection turns it into 0 or 4; an existing station is classified
	 * first.
	 */
	public boolean startOrientation() {		
		if (staToOri == 0L) return false;		
		if (!isNewSta) 
			classifyStation();			
		else
			NativeLibGmw2dtgn.Egn_AnnullaCoor(staToOri);
		
		// Type 5 skips openOrientTypeSelection and opens the selection directly under request 107, with
		// 3 preselected.
		if (oriType == 5) {
			Intent intent = new Intent(this, JDlgSelOrientType.class); 	
			intent.putExtra("bIsANewSta", false);									
			intent.putExtra("nPrevOriSel", 3);										
			intent.putExtra("bOtherSta", true);
			intent.putExtra("bIsStaDupp", true);	
			startActivityForResult(intent, 107);					
		} else 
			openOrientTypeSelection();		
		return true;
	}	
	
	/**
	 * Types map as 0 station data, 1 point selection, 2 point or station pick, 3 station-only
	 * pick, 4 point dialog and 6 JDlgResElabMain; 5 and unknown values start nothing.
	 */
	public void dispatchOriType(int t) {		
		switch(t) {
        case 0:
        	openStationData();        	
            break;
		case 1:
			startSelPnts();			
			break;
		case 2:
			startSelPunSta();	
			break;
		case 3:
			startSelOnlySta();
			break;
		case 4:
			startSelPunDlg();
			break;
		case 6:
			startResElab();
			break;
      }
	}
	
	/**
	 * When the station's progressive string equals its name, it takes the progressive of another
	 * station with the same name. The scan keeps the last such station found, and with none the
	 * value written back is unchanged.
	 */
	public void applyProgrAndFinish() {
		String stazName = NativeLibGmw2dtgn.Egn_GetNome(staToOri);
		String stazProg = NativeLibGmw3dtlc.Sta_GetStrProgr(staToOri);
		if (stazName.compareTo(stazProg) == 0) {
			// riprende il progressivo da un'altra stazione con lo stesso nome
			int nCicli = NativeLibGmw3dtlc.LibCmp_GetJobArSize(cmpHandle);
			for (int c = 0; c < nCicli; c++) {
				int dim = NativeLibGmw3dtlc.LibCmp_GetStaArSizeNum(cmpHandle, c);
				for (int i = 0; i < dim; i++) {
					long job = NativeLibGmw3dtlc.LibCmp_GetJobAt(cmpHandle, c);
					long staInd = NativeLibGmw3dtlc.LibCmp_GetStaAt(cmpHandle, job, i);
					if (staInd != staToOri && NativeLibGmw2dtgn.Egn_GetNome(staInd).compareTo(stazName) == 0) {
						stazProg = NativeLibGmw3dtlc.Sta_GetStrProgr(staInd);
					}
				}
			}
			NativeLibGmw3dtlc.Sta_SetStrProgr(staToOri, stazProg);	
		}
        setResult(RESULT_OK, null);
		this.finish();
	}
	
	/**
	 * Request codes are 100 and 107 for type selection, 101 to 106 for orientation dialogs, 200
	 * and 204 for the picker, and 203 for the point dialog. Cancelling a type selection undoes the
	 * created station and ends with RESULT_CANCELED; cancelling a later step returns to the type
	 * selection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == RESULT_OK)	
				oriType = data.getIntExtra("nOriSelected", -1);	
			 else {
				oriType = -1;				
			}			
			if (oriType != -1) {
				// A false result leaves the next step to the buttons of the confirmation dialog,
				// if one was shown.
				if (confirmReset(oriType)) dispatchOriType(oriType);	
			} else {
				// annulla la stazione creata
				undoCreatedStation();
		        setResult(RESULT_CANCELED, null);	
				this.finish();					
			}
		} else 
		if (requestCode == 107) {
			if (resultCode == RESULT_OK)	
				oriType = data.getIntExtra("nOriSelected", -1);	
			 else 				
				oriType = -1;				
			if (oriType != -1) {
				if (confirmReset(oriType)) {
					// Only types 3 and 6 lead anywhere from this selection; other types chosen
					// here start nothing further.
					switch(oriType) {
					case 3:
						relinkSta();
						break;
					case 6:
						startResElab();
						break;
					}
				}		
			} else {
				// annulla la stazione creata
				undoCreatedStation();
		        setResult(RESULT_CANCELED, null);	
				this.finish();					
			}
		} else 			
		if ((requestCode == 200) || (requestCode == 204)) {
			// idSta is passed back as the second string in both renames below, so it is kept.
			String idSta = NativeLibGmw3dtlc.Sta_GetIden(staToOri);
			if (resultCode == RESULT_OK)	{
				long punOri = data.getLongExtra("pOriSel", 0);
				String nomePun = NativeLibGmw2dtgn.Egn_GetNome(punOri);	
				double xSta = NativeLibGmw2dtgn.Egn_GetCoordX(punOri);
				double ySta = NativeLibGmw2dtgn.Egn_GetCoordY(punOri);
				double zSta = NativeLibGmw2dtgn.Egn_GetCoordZ(punOri);					
				NativeLibGmw2dtgn.Egn_SetNomCoord(staToOri, nomePun, idSta, xSta, ySta, zSta);
				boolean isSta  = data.getBooleanExtra("bSelIsSta", false);				
				// A station pick, or any pick from the station-only picker, must resolve to a
				// stored station by name and coordinates; otherwise the same picker reopens after
				// a toast.
				if (isSta || (requestCode == 204)) {
					// trova numero sosta relativo a sticazione selezionata
					long staSel = GeoSearchUtils.findStationByNameAndCoords(punOri);	
					if (staSel != 0) 
						startStaOrientation(staSel, true);
					else {
						CustomToast.makeToastPlain(this, R.string.ToastMsgErrNoSel, Toast.LENGTH_LONG).show();
						if (requestCode == 204)
							startSelOnlySta();
						else
							startSelPunSta();
					}
				} else 
					startFromPnt();
			} else {
				// On cancel the station name reverts to a proposal from nextStationName. With an
				// empty job progressive, that proposal increments staToOri's present name, and the
				// coordinates are zeroed again.
				String curNome = nextStationName();
				NativeLibGmw2dtgn.Egn_SetNomCoord(staToOri, curNome, idSta, 0.0, 0.0, 0.0);
				NativeLibGmw3dtlc.Sta_SetAltStr(staToOri, 0.0);						
				NativeLibGmw3dtlc.Sta_SetAnCoAz(staToOri, 0.0);
				openOrientTypeSelection();
			}
		} else
		if (requestCode == 203) {	
			if (resultCode == RESULT_OK)	{
				long punSel = data.getLongExtra("pPunSel", 0);
				String nomePun = NativeLibGmw2dtgn.Egn_GetNome(punSel);
				// With an empty name nothing further is started.
				if (!nomePun.isEmpty()) {
					NativeLibGmw2dtgn.Egn_SetNome(staToOri, nomePun);
					startSelStaz();
				}
			} else 
				openOrientTypeSelection();					
		} else
		if ((requestCode == 101) || (requestCode == 103) ||
				 (requestCode == 104) || (requestCode == 102) ||	
				 (requestCode == 105) || (requestCode == 106)) {
			// Any orientation dialog that returns OK ends the wizard through applyProgrAndFinish.
			if (resultCode == RESULT_OK)
				applyProgrAndFinish();
			else
			   openOrientTypeSelection();		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}		
	
}
