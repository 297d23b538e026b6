/*
 * Saves a surveyed point in one of two modes, GPS acquisition or station, picked by calling
 * setVars_Pnt or setVars_Sta first. setStaCoords and setPrismValues supply the measurements and
 * prism settings that the station save copies into the new point. savePnt stores the point handle,
 * proposes a name and description and opens JDlgModineInsPnt. The dialog's actions are then routed
 * to onPntNote, onPntCode and onSavePnt, which record the current name and description and branch
 * on the mode. Both save paths build a note text from the point's values with createNotes, and
 * both refuse to save, showing an error toast, when that text comes back empty.
 */
package lannebex.mercurio.libcommonbase.modine;

import static lannebex.mercurio.wrapper.NativeLibGdk0lang.*;
import static lannebex.mercurio.wrapper.NativeLibGmw2dtgn.*;
import static lannebex.mercurio.wrapper.NativeLibGmw3dtgp.*;
import static lannebex.mercurio.wrapper.NativeLibGmw3dtlc.*;
import static lannebex.mercurio.wrapper.NativeLibGmw3dtpf.*;
import static lannebex.mercurio.wrapper.NativeLibGmw3dtsa.*;
import static lannebex.mercurio.wrapper.NativeLibGmw5ucsa.*;
import static lannebex.mercurio.wrapper.NativeLibGmw8flce.*;
import static lannebex.mercurio.wrapper.NativeLibMercurio.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.libcommonbase.JDlgCodeManager;
import lannebex.mercurio.libcommonbase.JDlgExtraPointNotationMain;
import lannebex.mercurio.main.R;

import java.util.Locale;

public class JModineInsPnt
{
	//==================================================================
	//Definizioni
	//==================================================================	
	private static final int STRUMMODE_UNKNWON = 0;
	private static final int STRUMMODE_GPS = 1;
	private static final int STRUMMODE_STA = 2;
	//==================================================================
	//Variabili
	//==================================================================	
	long m_pPnt = 0;
	private long m_pPunNote = 0;
	private long m_pSta = 0;
	private long m_pLibCmp = 0;
	private long m_pLibGps = 0;
	private String m_sOldName;
	private String m_sOldDesc;
	private String m_sCurrName;
	private String m_sCurrDesc;
	private boolean m_bIncrease = false;
	/**
	 * Only GPS is tested, so any other value, including this unknown default, takes the station
	 * branch in savePnt, onPntNote and onSavePnt.
	 */
	private int m_eStrumMode = STRUMMODE_UNKNWON;
	private double m_dDistIncl;
	private double m_dAngVert;	               
	private double m_dAngOriz;
	private double m_dPrismHeight;
	private int    m_iPrismType;
	private double m_dPrismOffset; 
	private double m_dPrismAperture; 
	long m_pAcquisPt;
	long m_pOpzAcquisPt;

	public JModineInsPnt()
	{
		
	}
	/**
	 * Builds a fresh options object, resets it, sets the acquisition method and asks for a valid
	 * GPS name. It then creates a new GPS point in the library's current group and attaches it as
	 * the options' point data. handleGpsNote and saveGpsPnt later read that same attached point
	 * back.
	 */
	public void setVars_Pnt(long a_pAcquisPnt)
	{
		m_pAcquisPt = a_pAcquisPnt;
		m_pOpzAcquisPt = OpzAcquisPt_New(false);
		OpzAcquisPt_RisettaOpz(m_pOpzAcquisPt);
		OpzAcquisPt_SetAcqPtMethod(m_pOpzAcquisPt, 100);
		AcquisPtEx_GetValidPunGpsName(m_pAcquisPt,m_pOpzAcquisPt);
		m_pLibGps = GetLibGps();		
		long pCurrGrpGps = LibGps_GetCurrGrp(m_pLibGps);
		long pPun = PunGps_New(0, false, pCurrGrpGps, 0);
		OpzAcquisPt_SetPointPData(m_pOpzAcquisPt,pPun);
		m_eStrumMode = STRUMMODE_GPS;
	}
	/**
	 * Creates a blank point that holds only the notes, sketch, photos and code entered before
	 * saving. saveStaPnt copies these into the real point.
	 */
	public void setVars_Sta(long a_pSta)
	{
		m_pLibCmp = GetLibCmp();
		m_pSta = a_pSta;
		m_pPunNote = Pun_New(0, false, 0, 0);
		m_eStrumMode = STRUMMODE_STA;
	}
	/**
	 * The stored values are only copied into the new point by saveStaPnt, so they must be set
	 * before onSavePnt; otherwise they stay at zero.
	 */
	public void setStaCoords(double a_dDistIncl,double a_dAngVert,double a_dAngOriz)
	{
		m_dDistIncl = a_dDistIncl;        
		m_dAngVert = a_dAngVert;                       
		m_dAngOriz = a_dAngOriz;    
	}
	public void setPrismValues(double a_dPrismHeight,int a_iPrismType,double a_dPrismOffset,double a_dPrismAperture)
	{
		m_dPrismHeight = a_dPrismHeight;
		m_iPrismType = a_iPrismType;
		m_dPrismOffset = a_dPrismOffset;
		m_dPrismAperture = a_dPrismAperture;
	}
	
	/**
	 * In GPS mode the proposed name and code come from the acquisition options. In station mode
	 * the name is the station's progressive string passed through IncrementaNuProg, and the
	 * description is empty. m_sOldName is kept because saveGpsPnt compares it with the name that
	 * was finally used.
	 */
	public void savePnt(Activity a_rActivity,long a_pPnt)
	{
		m_pPnt = a_pPnt;
		
		if(m_eStrumMode == STRUMMODE_GPS)
		{
			m_sOldName = OpzAcquisPt_GetNomePunGps(m_pOpzAcquisPt);
			m_sOldDesc = OpzAcquisPt_GetCodePunGps(m_pOpzAcquisPt);
		}
		else
		{
			m_sOldName = IncrementaNuProg(Sta_GetStrProgr(m_pSta),false, 1);
			m_sOldDesc = "";
		}
			
		Intent rInsPntIntent = new Intent(a_rActivity,JDlgModineInsPnt.class);
		rInsPntIntent.putExtra("sName", m_sOldName);
		rInsPntIntent.putExtra("sDesc", m_sOldDesc);
		rInsPntIntent.putExtra("pSavingPnt", m_pPnt);
		// The calling activity receives this dialog's result in onActivityResult under request
		// code 2748.
		a_rActivity.startActivityForResult(rInsPntIntent,2748);
	}
	
	public void onPntNote(Context a_rContext,String a_sCurrName,String a_sCurrDesc)
	{		
		m_sCurrName = a_sCurrName;
		m_sCurrDesc = a_sCurrDesc;

		if(m_eStrumMode == STRUMMODE_GPS)
			handleGpsNote(a_rContext);
		else
			handleStaNote(a_rContext);
	}
	
	public void onPntCode(Activity a_rActivity,String a_sCurrName,String a_sCurrDesc)
	{
		m_sCurrName = a_sCurrName;
		m_sCurrDesc = a_sCurrDesc;
		
		handleCode(a_rActivity);
	}
	
	public void onSavePnt(Context a_rContext,String a_sCurrName,String a_sCurrDesc)
	{
		m_sCurrName = a_sCurrName;
		m_sCurrDesc = a_sCurrDesc;
		
		if(m_eStrumMode == STRUMMODE_GPS)
			saveGpsPnt(a_rContext);
		else
			saveStaPnt(a_rContext);		
	}

	private void handleGpsNote(Context a_rContext)
	{
		// The current name and description are written into the attached GPS point before the
		// dialog opens. The notes dialog therefore edits the same native object that saveGpsPnt
		// later reads the note from. It is started without a result.
		long pPunGps = OpzAcquisPt_GetPointPData(m_pOpzAcquisPt);
		
		Egn_SetNome(pPunGps,m_sCurrName);
		Egn_SetSecScri(pPunGps,m_sCurrDesc);    
		long pPunGps_CloudItem = PunGps_CloudItem(pPunGps);
        String sThemeName = a_rContext.getString(R.string.ThemeName_HideGisPage);
        
        Intent extraNoteDlgIntent = new Intent(a_rContext,JDlgExtraPointNotationMain.class);
		extraNoteDlgIntent.putExtra("pNoteEgn", pPunGps);
		extraNoteDlgIntent.putExtra("pNoteCloudItem", pPunGps_CloudItem);
		extraNoteDlgIntent.putExtra("sThemeName", sThemeName);
		extraNoteDlgIntent.putExtra("nStartPage", 0);
		a_rContext.startActivity(extraNoteDlgIntent);
	}
				
	private void handleStaNote(Context a_rContext)
	{
		// The holder may already have been deleted and set to zero by a previous saveStaPnt, so it
		// is created again here. If creation fails, the method returns without opening any dialog.
		if(m_pPunNote == 0)
		{
			m_pPunNote = Pun_New(0, false, 0, 0);
			if(m_pPunNote == 0)
				return;
		}

		Egn_SetNome(m_pPunNote,m_sCurrName);
		Egn_SetSecScri(m_pPunNote,m_sCurrDesc);    
		long pPunNote_CloudItem = Pun_CloudItem(m_pPunNote);
        String sThemeName = a_rContext.getString(R.string.ThemeName_HideGisPage);
        
        Intent extraNoteDlgIntent = new Intent(a_rContext,JDlgExtraPointNotationMain.class);
		extraNoteDlgIntent.putExtra("pNoteEgn", m_pPunNote);
		extraNoteDlgIntent.putExtra("pNoteCloudItem", pPunNote_CloudItem);
		extraNoteDlgIntent.putExtra("sThemeName", sThemeName);
		extraNoteDlgIntent.putExtra("nStartPage", 0);
		a_rContext.startActivity(extraNoteDlgIntent);
	}
	
	private void handleCode(Activity a_rActivity)
	{
		Intent dlgCodeManager = new Intent(a_rActivity,JDlgCodeManager.class);
		dlgCodeManager.putExtra("sCodeSel",m_sCurrDesc);
		// The current description is passed as the preselected code, and the result comes back to
		// the activity under request code 1000.
		a_rActivity.startActivityForResult(dlgCodeManager,1000);
	}
	
	private void saveGpsPnt(Context a_rContext)
	{
		long pPunGps = OpzAcquisPt_GetPointPData(m_pOpzAcquisPt);

		String sOldNote = Egn_GetNote(pPunGps);					
		String sNote = createNotes(sOldNote);
		// An empty string from createNotes means some value failed the limit check; only the toast
		// is shown, and neither the point nor the options change.
		if(sNote.isEmpty())
		{                   
			String sMessage = a_rContext.getString(R.string.modine_note_tit) + "\n" + a_rContext.getString(R.string.modine_note_err);
	        GToast.makeTextErr(a_rContext, sMessage, Toast.LENGTH_LONG).show();
		}
		else
		{						
			Egn_SetNote(pPunGps, sNote);			
			OpzAcquisPt_SetPunHasData(m_pOpzAcquisPt, true);
			OpzAcquisPt_SetNomePunGps(m_pOpzAcquisPt,m_sCurrName);            
			OpzAcquisPt_SetCodePunGps(m_pOpzAcquisPt,m_sCurrDesc);            		

			// The increment flag is true only when the saved name equals the proposed one exactly,
			// case included. For example, keeping "P12" gives true, while typing "P20" gives
			// false.
			m_bIncrease = false;          
			if(m_sCurrName.compareTo(m_sOldName)==0)
				m_bIncrease = true;
			OpzAcquisPt_SetIsPunEvent(m_pOpzAcquisPt, false);
			OpzAcquisPt_SetIncremenPt(m_pOpzAcquisPt, m_bIncrease);	            
			OpzAcquisPt_SetIdentDescr(m_pOpzAcquisPt, -1);

			// If the acquisition fails, only the increment flag is set back to true. On success, a
			// name the user changed is replaced by the proposed one, the code always reverts to
			// the proposed one, and the increment flag is set to true.
			if (!AcquisPtEx_AcquisisciDett(m_pAcquisPt, m_pOpzAcquisPt))
			{
				OpzAcquisPt_SetIncremenPt(m_pOpzAcquisPt,true);
			}
			else
			{					
				if(!m_bIncrease)
					OpzAcquisPt_SetNomePunGps(m_pOpzAcquisPt, m_sOldName);	

				OpzAcquisPt_SetCodePunGps(m_pOpzAcquisPt, m_sOldDesc);	
				OpzAcquisPt_SetIncremenPt(m_pOpzAcquisPt, true);
			}
		}
	}
				
	private void saveStaPnt(Context a_rContext)
	{
		long pPun = LibCmp_AddPunFromSta(m_pLibCmp, m_pSta, true);

		// Zero means no point was added; the method returns before the sentinel exists, so there
		// is nothing to release.
		if(pPun == 0)
			return;
		// The sentinel is deleted on both exits that follow, the note-error return and the normal
		// end. Any new early return after this line must delete it too.
		long pSentinel = SourceEventSentinel_CreateInstance(LibCmp_GetCmpSourceEvent(m_pLibCmp));				
		Egn_SetNome(pPun, m_sCurrName);
		Egn_SetSecScri(pPun, m_sCurrDesc);
		Pun_SetDtIntAng(pPun,m_dDistIncl,                 
					m_dAngVert,                       
					m_dAngOriz);
		
		Pun_SetAltPrisma(pPun,m_dPrismHeight);
		Pun_SetPrismType(pPun,m_iPrismType);
		Pun_SetPrismOffset(pPun,m_dPrismOffset);
		Pun_SetPrismAperture(pPun,m_dPrismAperture);
			
		// The coordinates come from m_pPnt, which only savePnt sets, so savePnt must run before
		// onSavePnt.
		Pun_SetCoord(pPun, ModinePnt_GetEst(m_pPnt), ModinePnt_GetNord(m_pPnt), ModinePnt_GetQuote(m_pPnt));
			
		if(m_pPunNote == 0)
			m_pPunNote = Pun_New(0, false, 0, 0);
		// If the holder still could not be created, the point is saved without a note and without
		// the holder's data, and the limit check is skipped.
		if(m_pPunNote !=0 )
		{
			String sOldNote = Egn_GetNote(m_pPunNote);					
			String sNote = createNotes(sOldNote);
			if(sNote.isEmpty())
			{                   
				String sMessage = a_rContext.getString(R.string.modine_note_tit) + "\n" + a_rContext.getString(R.string.modine_note_err);
		        GToast.makeTextErr(a_rContext, sMessage, Toast.LENGTH_LONG).show();
		        SourceEventSentinel_DeleteInstance(pSentinel);
		        return;
			}
			else
			{						
				Egn_SetNote(pPun, sNote);
				
				Egn_SetTerScri(pPun, Egn_GetTerScri(m_pPunNote));
				Egn_SetNomeSchizzo(pPun, Egn_GetNomeSchizzo(m_pPunNote));
				// Photo slots 1 through 5 inclusive are copied.
				for(int iFt=1;iFt<=5;++iFt)          
					Egn_SetNomeFoto(pPun, iFt, Egn_GetNomeFoto(m_pPunNote, iFt));		

				Egn_SetCodeEgn(pPun, Egn_GetCodeEgn(m_pPunNote));
				
				Egn_LinkVert(pPun,Egn_GetEntVert(m_pPunNote));
					
				// The holder is deleted only after its data has been copied. It is set to zero so
				// that the next handleStaNote or saveStaPnt creates a new one.
				Egn_Delete(m_pPunNote);
				m_pPunNote = 0; 
			}
		}

		// The station's progressive becomes the name just used, so the next savePnt proposes the
		// increment of that name.
		Sta_SetStrProgr(m_pSta, m_sCurrName);

		LibCmp_SaveTmpStaLcm(m_pLibCmp, m_pSta);
		LibCmp_SaveTmpPunLcm(m_pLibCmp, pPun);

		SourceEventSentinel_DeleteInstance(pSentinel);    
	}
	
	/**
	 * Reads ten numeric values and the section name from m_pPnt. Only when isAboveLimit is false
	 * for all ten values does it format them into the note. The result is appended after CRLF to
	 * an existing note, or used alone when the note is null or empty; for example, "abc" becomes
	 * "abc\r\nParametri:...". Otherwise it returns an empty string, which callers treat as a
	 * refusal.
	 */
	private String createNotes(String a_sNotes)
	{
		String sNotes = "";
		
		double dNord = ModinePnt_GetNord(m_pPnt);
		double dEst = ModinePnt_GetEst(m_pPnt);
		double dQuote = ModinePnt_GetQuote(m_pPnt);
		double dProg = ModinePnt_GetProg(m_pPnt);
		double dDiffProg = ModinePnt_GetDiffProg(m_pPnt);
		double dRoadEdgeDiffX = ModinePnt_GetRoadEdgeDiffX(m_pPnt);
		double dEdgeDiffX = ModinePnt_GetEdgeDiffX(m_pPnt);
		double dEdgeDiffY = ModinePnt_GetEdgeDiffY(m_pPnt);
		double dEdgeDist = ModinePnt_GetEdgeDist(m_pPnt);
		double dScarpDiffY = ModinePnt_GetScarpDiffY(m_pPnt);
		String sSectionName = ModinePnt_GetSectionName(m_pPnt);

		if( !isAboveLimit(dNord) &&
			!isAboveLimit(dEst) &&
			!isAboveLimit(dQuote) &&
			!isAboveLimit(dProg) &&
			!isAboveLimit(dDiffProg) &&
			!isAboveLimit(dRoadEdgeDiffX) &&
			!isAboveLimit(dEdgeDiffX) &&
			!isAboveLimit(dEdgeDiffY) &&
			!isAboveLimit(dEdgeDist) &&
			!isAboveLimit(dScarpDiffY)
			)
		{
			// Locale.US keeps a dot as the decimal separator whatever the device locale, and %.3f
			// rounds to three places, so 12.3456 becomes "12.346". The section name is not part of
			// the limit check.
			String sBuffer = String.format(Locale.US,
			"Parametri:\r\n" + 
			"Nord: %.3f\r\n" +
			"Est: %.3f\r\n" +
			"Quota: %.3f\r\n" +
			"Sezione: %s\r\n" + 
			"Progressiva: %.3f\r\n" +
			"Delta progressiva modina: %.3f\r\n" +
			"Dist.Oriz. (ciglio->asse): %.3f\r\n" + 
			"Dist.Oriz. (modina->ciglio): %.3f\r\n" +
			"Dislivello (modina->ciglio): %.3f\r\n" +
			"Dist.Incl. (modina->ciglio): %.3f\r\n" + 
			"Dislivello (chiodo->scarpata): %.3f",dNord,dEst,dQuote,sSectionName,dProg,dDiffProg,dRoadEdgeDiffX,dEdgeDiffX,dEdgeDiffY,dEdgeDist,dScarpDiffY);
			
			if(a_sNotes == null || a_sNotes.isEmpty())
				sNotes = sBuffer;
			else
				sNotes = a_sNotes + "\r\n" + sBuffer;
		}
		return sNotes;
	}

}
