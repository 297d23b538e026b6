package lannebex.mercurio.basesupport;

import android.content.Context;
import android.content.Intent;

import lannebex.mercurio.libcommonbase.MeasureActivity;
import lannebex.mercurio.topbase.JDlgCommandSearch;
import lannebex.mercurio.topmeasure.JDlgPFCAlign_DefPnts;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import org.acra.ACRA;

/**
 * Static helpers over the native libraries; every lookup that returns a long handle returns 0 when
 * nothing matches.
 */
public class JInterfaceActivityMethod {
	
	/**
	 * Values for the a_iParent argument of showDlgCommandSearch; each one selects the activity
	 * type that the Context is cast to.
	 */
	public static final int ID_PARENT_STRUMBAR = 0;
	public static final int ID_PARENT_PFCALIGN = 1;
	
	// Restituisce il nome successivo (incrementato di a_nIncr) partendo dall'ultimo punto
	// del gruppo GPS corrente il cui nome sia incrementabile; "100" altrimenti.
	public static String getEgnName(boolean a_bIsGps, boolean a_bIsSta, int a_nIncr) {
		// Non-GPS requests, a current group with a negative index, and a group where no point name
		// changes all fall back to "100".
		if (a_bIsGps) {
			long l_pLibGps = NativeLibGmw8flce.GetLibGps();
			long l_pCurrGrp = NativeLibGmw3dtgp.LibGps_GetCurrGrp(l_pLibGps);
			int[] l_iArIndex = new int[1];
			NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp(l_pLibGps, l_pCurrGrp, l_iArIndex);
			
			if (l_iArIndex[0] >= 0) {
				int l_iNoPun = NativeLibGmw3dtgp.LibGps_GetPunArSize(l_pLibGps, l_iArIndex[0]);
				// Scans from the last point backwards, so the most recent incrementable name wins.
				for (int l_iPun = l_iNoPun - 1; l_iPun >= 0; l_iPun--) {
					long l_pPunAtt = NativeLibGmw3dtgp.LibGps_GetPunAt(l_pLibGps, l_iArIndex[0], l_iPun);
					String l_sNomePun = NativeLibGmw2dtgn.Egn_GetNome(l_pPunAtt);
					// A result that differs from the name only in letter case counts as unchanged,
					// because the test below ignores case.
					String l_sRet = NativeLibGdk0lang.IncrementaNuProg(l_sNomePun, a_bIsSta, a_nIncr);
					// Se il nome è stato effettivamente incrementato lo restituisco
					if (l_sNomePun.compareToIgnoreCase(l_sRet) != 0)
						return l_sRet;
				}
			}
		}
		return "100";
	}
	
	// Imposta provincia e comune temporanei Pregeo della conversione coordinate corrente,
	// leggendoli dall'ini (sezione CATASTO), solo se tra le Oriz è presente una PF.
	public static void setPregeoProvTemp() {
		boolean l_bPfExist = false;
		// 1)
		// Controllo se c'è una PF nel cdEgn delle Oriz
		long l_pLibGps = NativeLibGmw8flce.GetLibGps();
		// Fetched before the check, but used only when a PF is found.
		long l_pConvCoord = NativeLibGmw3dtgp.LibGps_GetCurrConvCoord(l_pLibGps);
		long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		int l_nPnts = NativeLibGmw3dtlc.LibCmp_GetOriArSize(l_pLibCmp);
		for(int l_nOri = 0; l_nOri < l_nPnts; l_nOri++)
		{
			long l_pCurrOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(l_pLibCmp, l_nOri);
			String l_sNomeOri = NativeLibGmw3dtlc.Ori_GetNome(l_pCurrOri);
			// Matches names like "PF12/...". The length test guarantees that charAt(4) exists.
			// Only the first two letters and the slash at index 4 are checked, so indices 2 and 3
			// may hold anything.
			if (l_sNomeOri.length() > 4 && l_sNomeOri.charAt(0) == 'P' && l_sNomeOri.charAt(1) == 'F' && l_sNomeOri.charAt(4) == '/')
			{
				l_bPfExist = true;
				break;
			}
		}
		
		// Without a PF among the Oriz nothing is written, so any earlier temporary province and
		// municipality stay in place.
		if (l_bPfExist)
		{
			// 2)
			// Leggo provincia e comune dall'ini (sezione CATASTO)
			String l_sProvin = NativeLibGdk1io.GetStringValueFromIni("CATASTO", "TAF_PROVINCIA", "");
			String l_sComune = NativeLibGdk1io.GetStringValueFromIni("CATASTO", "TAF_COMUNE", "");
			
			// Example: "BG - Bergamo" becomes "BG", while "Bergamo" stays whole. An empty ini
			// value is passed on as an empty string.
			int jPro = l_sProvin.indexOf(" - ");
			int jCom = l_sComune.indexOf(" - ");
			
			// Se è presente una stringa del tipo "BG - bergamo", tolgo tutto quello dopo il " - " (compreso).
			// Altrimenti (ho solo "Bergamo") lascio tutto il contentuo di l_sProvin e l_sComune.
			if (jPro > 0)
				l_sProvin = l_sProvin.substring(0, jPro);
			// The test is "> 0", so a value that starts with " - " is kept unchanged.
			if (jCom > 0)
				l_sComune = l_sComune.substring(0, jCom);
			
			NativeLibGmw2cogr.ConvCoord_SetPregeoProvTemp(l_pConvCoord, l_sProvin, l_sComune);
		}
	
	}

	// Metodo che, dato un Nome di un EGN lo cerca nella lib e qualora lo trovasse
	// ne restituisce un puntatore a quel EGN.
	public static long getEgnFromName(String a_sEgnNome, long a_pStaSel, long a_pGrpGpsSel) {
		// Search order is Oriz, Orig, valid stations with their points, GPS points, then RIFPA
		// points. The first exact, case-sensitive match wins, so a name found in several places
		// resolves to the earliest one.
		long l_pEgn = 0;
		long l_pSta = 0;
		
		long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		
		// Cerco nelle Oriz...
		int l_iNoOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize(l_pLibCmp);
		int l_iOri;
		String l_sNameEgn;
		for (l_iOri = 0; l_iOri < l_iNoOri; l_iOri++) {
			l_pEgn =  NativeLibGmw3dtlc.LibCmp_GetOriAt(l_pLibCmp, l_iOri);
			l_sNameEgn = NativeLibGmw2dtgn.Egn_GetNome(l_pEgn);
			if (l_sNameEgn.equals(a_sEgnNome))
				return l_pEgn;
		}
		
		// Cerco nelle Orig...
		int l_iNoOcm = NativeLibGmw3dtlc.LibCmp_GetOcmArSize(l_pLibCmp);
		int l_iOcm;
		for (l_iOcm = 0; l_iOcm < l_iNoOcm; l_iOcm++) {
			l_pEgn =  NativeLibGmw3dtlc.LibCmp_GetOcmAt(l_pLibCmp, l_iOcm);
			l_sNameEgn = NativeLibGmw2dtgn.Egn_GetNome(l_pEgn);
			if (l_sNameEgn.equals(a_sEgnNome))
				return l_pEgn;
		}
		
		// Cerco nei Lib Cmp (solo quelle che ce le hanno analogiche)...
		int l_iNoJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize(l_pLibCmp);
		int l_iJob;
		long l_pJob;
		int l_iStaz, l_iNoStaz;
		for (l_iJob = 0; l_iJob < l_iNoJob; l_iJob++) {
			
			l_pJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(l_pLibCmp, l_iJob);
			
			l_iNoStaz = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(l_pLibCmp, l_pJob);
			for (l_iStaz = 0; l_iStaz < l_iNoStaz; l_iStaz++) {
				l_pSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(l_pLibCmp, l_pJob, l_iStaz);
				
				// Escludo la stazione correntemente selezionata e quelle senza coordinate valide.
				if (a_pStaSel != l_pSta && NativeLibGmw3dtlc.Sta_EstValidoXY(l_pSta)) {
					// Se il punto ha coordinate analogiche...
					l_sNameEgn = NativeLibGmw2dtgn.Egn_GetNome(l_pSta);
					// A station that is excluded or lacks valid XY also hides its own points from
					// the search.
					if (l_sNameEgn.equals(a_sEgnNome))
						return l_pSta;
			
					int l_iNoPun = NativeLibGmw3dtlc.LibCmp_GetPunArSize(l_pLibCmp, l_pSta);
					int l_iPun;
					long l_pPun;
					for (l_iPun = 0; l_iPun < l_iNoPun; l_iPun++) {
						l_pPun = NativeLibGmw3dtlc.LibCmp_GetPunAt(l_pLibCmp, l_pSta, l_iPun);
						String l_sNameEgn1 = NativeLibGmw2dtgn.Egn_GetNome(l_pPun);
						if (l_sNameEgn1.equals(a_sEgnNome))
							return l_pPun;
					}
					
				}
			
			}
		}
		
		// Cerco nei GPS (no nelle geodetiche)...
		long l_pLibGps = NativeLibGmw8flce.GetLibGps();
		int l_iNoGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(l_pLibGps);
		int l_iGrp;
		for (l_iGrp = 0; l_iGrp < l_iNoGrp; l_iGrp++) {
			
			long l_pGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps, l_iGrp);
			
			// Escludo il gruppo GPS correntemente selezionato e quelli senza elaborazione valida.
			if (a_pGrpGpsSel != l_pGrp) {
				if ( NativeLibGmw3dtgp.GrpGps_IsCdElabValid(l_pGrp))
				{
					// Only the group's points are compared here; the group's own name is not.
					int l_iNoPun = NativeLibGmw3dtgp.LibGps_GetPunArSize(l_pLibGps, l_iGrp);
					int l_iPun;
					long l_pPunGps;
					for (l_iPun = 0; l_iPun < l_iNoPun; l_iPun++) {
						l_pPunGps = NativeLibGmw3dtgp.LibGps_GetPunAt(l_pLibGps, l_iGrp, l_iPun);
						String l_sNameEgnGps = NativeLibGmw2dtgn.Egn_GetNome(l_pPunGps);
						if (l_sNameEgnGps.equals(a_sEgnNome))
							return l_pPunGps;
					}
				}
			}
		}
		
		// Cerco nelle RIFPA...
		long l_pLibPnt = NativeLibGmw8flce.GetLibPnt();
		
		l_iNoGrp = NativeLibGmw3dtpn.LibPnt_GetNoGrps(l_pLibPnt);
		for (l_iGrp = 0; l_iGrp < l_iNoGrp; l_iGrp++) {
			
			int l_iNoPun = NativeLibGmw3dtpn.LibPnt_GetNoPtns(l_pLibPnt, l_iGrp);
			int l_iPun;
			long l_pPun;
			for (l_iPun = 0; l_iPun < l_iNoPun; l_iPun++) {
				l_pPun = NativeLibGmw3dtpn.LibPnt_GetPtnAt(l_pLibPnt, l_iGrp, l_iPun);
				String l_sNameEgnPnt = NativeLibGmw2dtgn.Egn_GetNome(l_pPun);
				if (l_sNameEgnPnt.equals(a_sEgnNome))
					return l_pPun;
			}
		}
		
		return 0;
	}
	
	// enum usata dal metodo getGeoEgnFromName.
	public enum enumCoordType {
		eGeograf(0),
		eGeoCen(1);
		
		final int m_iValue;
		
		private enumCoordType(int a_iValue) {
			this.m_iValue = a_iValue;		
		}
		
		/**
		 * Returns null for any value other than 0 or 1.
		 */
		public static enumCoordType ValtoEnum(int val)
		{
			enumCoordType RetVal = null;
			for(enumCoordType tempTab : values()){
				if(tempTab.m_iValue  == val)
				{
					RetVal = tempTab;
					break;
				}
			}
			return RetVal;
		}
		
	}
	
	// Metodo che, dato un Nome di un EGN GEOGRAFICO lo cerca nella lib e qualora lo trovasse
	// ne restituisce un puntatore a quel EGN GEOGRAFICO se le coordinate del tipo richiesto
	// sono significative (e cioè tutte diverse dal valore MISSING).
	// Cerca prima nei gruppi/punti GPS (esclusi il gruppo selezionato e quelli da elaborare),
	// poi nelle Oriz Geografiche.
	public static long getGeoEgnFromName(String a_sName, enumCoordType a_eCoordType, long a_pGrpGpsSel) {
		
		long l_pEgn = 0;

		double[] l_dArCoord = new double[3];
		// Same preset value that getLastCoordGPS uses for MISSING. The array is set once here and
		// reused for every candidate below.
		l_dArCoord[0] = 1.7E200;
		l_dArCoord[1] = 1.7E200;
		l_dArCoord[2] = 1.7E200;
		
		long l_pLibGps = NativeLibGmw8flce.GetLibGps();
		
		// Cerco nei GRUPPI/PUNTI GPS....
		int l_iNoGrps = NativeLibGmw3dtgp.LibGps_GetGrpArSize(l_pLibGps);
		for (int l_iGrp = 0; l_iGrp < l_iNoGrps; l_iGrp++) {
			
			// Se il gruppo non è stato scelto per essere elaborato..
			l_pEgn = NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps, l_iGrp);
			if (a_pGrpGpsSel != l_pEgn) {
				// Groups still to be elaborated are skipped together with all their points. This
				// is a different test from the IsCdElabValid check used by getEgnFromName.
				if (!NativeLibGmw3dtgp.GrpGps_EstDaElab(l_pEgn)) {
					String l_sNameEgn = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(l_pEgn);
					if (l_sNameEgn.equals(a_sName)) {	// Se ho trovato il nome da cercare...
						// A null a_eCoordType throws NullPointerException here, but only once a
						// name matches.
						switch (a_eCoordType) { // Copio 3 coordinate in base al tipo...
							case eGeograf:
								NativeLibGmw3dtgp.GrpGps_GetGrafWgs84(l_pEgn, l_dArCoord);
								break;
					        case eGeoCen:
								NativeLibGmw3dtgp.GrpGps_GetGeocCeFaMis(l_pEgn, l_dArCoord);
								break;
						}
						if (NativeLibMercurio.isWithinLimit(l_dArCoord[0])
								&& NativeLibMercurio.isWithinLimit(l_dArCoord[1]) 
								&& NativeLibMercurio.isWithinLimit(l_dArCoord[2]) ) { // ...se tutte e tre le coordinate sono valide...
							return l_pEgn;
						}
					}
					
					// Se il nome da rintracciare non è stato trovato alla testa di gruppo, lo cerco nei punti propri del gruppo GPS...
					int l_iNumPuns = NativeLibGmw3dtgp.LibGps_GetPunArSize(l_pLibGps, l_iGrp);
					// A matching group head whose coordinates are missing does not end the search;
					// its points and the later sources are still tried.
					for (int l_iPun = 0; l_iPun < l_iNumPuns; l_iPun++) {
						l_pEgn = NativeLibGmw3dtgp.LibGps_GetPunAt(l_pLibGps, l_iGrp, l_iPun);
						String l_sNameEgn1 = NativeLibGmw2dtgn.Egn_GetNome(l_pEgn);
						if (l_sNameEgn1.equals(a_sName)) { // Se ho trovato il nome da cercare tra i punti del gruppo...
							switch (a_eCoordType) { // Copio 3 coordinate in base al tipo...
								case eGeograf:
									NativeLibGmw3dtgp.PunGps_GetGrafWgs84(l_pEgn, l_dArCoord);
									break;
						        case eGeoCen:
									NativeLibGmw3dtgp.PunGps_GetGeocCeFaMis(l_pEgn, l_dArCoord);
									break;
							}
							if (NativeLibMercurio.isWithinLimit(l_dArCoord[0])
									&& NativeLibMercurio.isWithinLimit(l_dArCoord[1]) 
									&& NativeLibMercurio.isWithinLimit(l_dArCoord[2]) ) { // ...se tutte e tre le coordinate sono valide...
								return l_pEgn;
							}
						}
					}
				}
			}
		}
		
		// Cerco nelle Oriz Geografiche...
		long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		// Oriz Geografiche are tried only after every GPS group, so a GPS match with valid
		// coordinates takes precedence.
		int l_iNoOriGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoArSize(l_pLibCmp);
		for (int l_iOri = 0; l_iOri < l_iNoOriGeo; l_iOri++) {
			l_pEgn =  NativeLibGmw3dtlc.LibCmp_GetOriGeoAt(l_pLibCmp, l_iOri);
			String l_sNameEgn = NativeLibGmw2dtgn.Egn_GetNome(l_pEgn);
			if (l_sNameEgn.equals(a_sName)) {
				switch (a_eCoordType) { // Copio 3 coordinate in base al tipo...
					case eGeograf:
						NativeLibGmw3dtlc.OriGeo_GetCoordGeoGraf(l_pEgn, l_dArCoord);
						break;
			        case eGeoCen:
						NativeLibGmw3dtlc.OriGeo_GetCoordGeoCent(l_pEgn, l_dArCoord);
						break;
				}
				if (NativeLibMercurio.isWithinLimit(l_dArCoord[0])
						&& NativeLibMercurio.isWithinLimit(l_dArCoord[1]) 
						&& NativeLibMercurio.isWithinLimit(l_dArCoord[2]) ) { // ...se tutte e tre le coordinate sono valide...
					return l_pEgn;
				}
			}
		}
		
		return 0;
	}


	// Metodo che, dato il puntatore di un EGN, ne cerca il nome nella lib:
	// restituisce false se il nome è di una Oriz o Orig, true se è il nome di una
	// stazione valida diversa da quella correntemente selezionata, false altrimenti.
	// NB: a_pStaSel può essere 0 se non c'è alcuna stazione selezionata da escludere.
	public static boolean getEgnIsSta(long a_pEgn, long a_pStaSel) {
		
		// Matching is by name only, so a_pEgn need not be a station itself. An Oriz or Orig with
		// the same name forces false even when a station shares it. Points of stations are never
		// considered.
		String l_sNameEgnSel = NativeLibGmw2dtgn.Egn_GetNome(a_pEgn);
		
		long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		
		// Cerco nelle Oriz...
		int l_iNoOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize(l_pLibCmp);
		int l_iOri;
		for (l_iOri = 0; l_iOri < l_iNoOri; l_iOri++) {
			long l_pPunOri =  NativeLibGmw3dtlc.LibCmp_GetOriAt(l_pLibCmp, l_iOri);
			String l_sNameEgn = NativeLibGmw2dtgn.Egn_GetNome(l_pPunOri);
			if (l_sNameEgn.equals(l_sNameEgnSel)) {
				return false;
			}
		}
		
		// Cerco nelle Orig...
		int l_iNoOcm = NativeLibGmw3dtlc.LibCmp_GetOcmArSize(l_pLibCmp);
		int l_iOcm;
		for (l_iOcm = 0; l_iOcm < l_iNoOcm; l_iOcm++) {
			long l_pPunOcm =  NativeLibGmw3dtlc.LibCmp_GetOcmAt(l_pLibCmp, l_iOcm);
			String l_sNameEgn = NativeLibGmw2dtgn.Egn_GetNome(l_pPunOcm);
			if (l_sNameEgn.equals(l_sNameEgnSel)) {
				return false;
			}
		}
		
		// Cerco nei Lib Cmp (solo quelle che ce le hanno analogiche)...
		int l_iNoJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize(l_pLibCmp);
		int l_iJob;
		for (l_iJob = 0; l_iJob < l_iNoJob; l_iJob++) {
			
			long l_pJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(l_pLibCmp, l_iJob);
			
			int l_iNoStaz = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(l_pLibCmp, l_pJob);
			int l_iStaz;
			for (l_iStaz = 0; l_iStaz < l_iNoStaz; l_iStaz++) {
				
				long l_pSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(l_pLibCmp, l_pJob, l_iStaz);
				
				// Escludo la stazione correntemente selezionata e quelle senza coordinate valide.
				if (a_pStaSel!= l_pSta && NativeLibGmw3dtlc.Sta_EstValidoXY(l_pSta)) {
					// Se il punto ha coordinate analogiche...
					String l_sNameEgn = NativeLibGmw2dtgn.Egn_GetNome(l_pSta);
					if (l_sNameEgn.equals(l_sNameEgnSel)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	// Funzione che, dato un EGN cerca la stazione (nei LibCmp) che ha stesso nome e stesso valore di coordinate.
	// Ritorna la stazione, se la trova, 0 se non la trova.
	public static long getStaToEgn(long a_pEgn) {
		
		long l_pSta = 0;
		
		String l_sEgnNome 		= NativeLibGmw2dtgn.Egn_GetNome(a_pEgn);
		double l_dEgnCoordX 	= NativeLibGmw2dtgn.Egn_GetCoordX(a_pEgn);
		double l_dEgnCoordY 	= NativeLibGmw2dtgn.Egn_GetCoordY(a_pEgn);
		double l_dEgnCoordZ 	= NativeLibGmw2dtgn.Egn_GetCoordZ(a_pEgn);
		
		long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		
		int l_iNoJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize(l_pLibCmp);
		int l_iJob;
		for (l_iJob = 0; l_iJob < l_iNoJob; l_iJob++) {
			
			long l_pJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(l_pLibCmp, l_iJob);
			
			int l_iNoStaz = NativeLibGmw3dtlc.LibCmp_GetStaArSizeNum(l_pLibCmp, l_iJob);
			int l_iStaz;
			for (l_iStaz = 0; l_iStaz < l_iNoStaz; l_iStaz++) {
				
				// Unlike the other lookups, stations here are not filtered by Sta_EstValidoXY.
				l_pSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(l_pLibCmp, l_pJob, l_iStaz);
				
				String l_sStaNome 		= NativeLibGmw3dtlc.Sta_GetNome(l_pSta);
				double l_dStaCoordX 	= NativeLibGmw3dtlc.Sta_GetCoordX(l_pSta);
				double l_dStaCoordY 	= NativeLibGmw3dtlc.Sta_GetCoordY(l_pSta);
				double l_dStaCoordZ 	= NativeLibGmw3dtlc.Sta_GetCoordZ(l_pSta);
					
				// Exact comparison: the name is case-sensitive and the coordinates have no
				// tolerance, so any rounding difference gives no match.
				if (l_sEgnNome.compareTo(l_sStaNome) == 0 && l_dEgnCoordX == l_dStaCoordX && 
					l_dEgnCoordY == l_dStaCoordY && l_dEgnCoordZ == l_dStaCoordZ)
						return l_pSta;
			}
				
		}
		
		// Reset because l_pSta still holds the last station examined.
		l_pSta = 0;
		
		return l_pSta;
	}
	
	//////////////////////////////////////////
	// Conversione
	///////////////////////////////////////////
	
	public static boolean tasfCoordPoint(long l_pEgn)
	{
		// Reads l_pEgn as an OriGeo and converts its geographic coordinates with the current valid
		// conversion, passing l_dHAnt as 0.0. The planar result is written back into the same Egn.
		// Returns false and leaves the Egn untouched when there is no valid conversion or any
		// converted coordinate is missing.
		boolean bRet = false;
		double[] l_dArCoordGeoGraf = new double[3];
		double	 l_dHAnt 		   = 0.0;

		//
		// Acquisisco la currValidConvCoord dalla lib gps
		long l_pLibGps 		= NativeLibGmw8flce.GetLibGps();
		long l_pConvCoord	= NativeLibGmw3dtgp.LibGps_GetCurrValidConvCoord(l_pLibGps);
		
		if (l_pConvCoord != 0)
		{
			// Ottengo le coordinate geografiche... 
			NativeLibGmw3dtlc.OriGeo_GetCoordGeoGraf(l_pEgn, l_dArCoordGeoGraf);
			
			// Converto le coordinate ottenute...
			double l_dArCoordPlanAtt[] = new double[3];
			
			NativeLibGmw2cogr.ConvCoord_GrafGpsToPlanAtt(l_pConvCoord, l_dArCoordGeoGraf[0], l_dArCoordGeoGraf[1], l_dArCoordGeoGraf[2], l_dHAnt, l_dArCoordPlanAtt, false);

			if (   !NativeLibMercurio.isAboveLimit(l_dArCoordPlanAtt[0])
				&& !NativeLibMercurio.isAboveLimit(l_dArCoordPlanAtt[1])
				&& !NativeLibMercurio.isAboveLimit(l_dArCoordPlanAtt[2])){
					// imposto il risultato dell'operazione
					NativeLibGmw2dtgn.Egn_SetCoord(l_pEgn, l_dArCoordPlanAtt[0], l_dArCoordPlanAtt[1], l_dArCoordPlanAtt[2]);
					bRet = true;
				}
		}	
		
		return bRet;
	}
	
	// Carica in un vettore di due elementi (passato in input e riempito in
	// output) le coordinate wgs84 dell'ultimo punto ricevuto da uno strumento GPS.
	// Restituisce false se le coordinate non vengono settate (i due elementi
	// restano uguali a MISSING), vero se riesce a settare il vettore in input
	// con le due coordinate dell'ultima ricezione.  
	public static boolean getLastCoordGPS(long a_pStrumentiGps, double[] a_vLastCoord) {

		// a_vLastCoord needs at least two elements. Both are preset first, so every false return
		// leaves them at MISSING. On success index 0 holds the latitude and index 1 the longitude.
		a_vLastCoord[0] = 1.7E200;
		a_vLastCoord[1] = 1.7E200;
		
		// Controllo se è presente una Capacità Strumenti Gps che sia stata
		// progettata con un protocollo valido....
		if (a_pStrumentiGps != 0
				&& NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(a_pStrumentiGps)) {

			// Creo il recipiente ISatAllGpsData nel quale ricevere l'ultima
			// comunicazione...
			long pGpsData = NativeLibGmw3dtsa.ISatAllGpsData_New();
			
			// Carico l'ISatAllGpsData con l'ultima ricezione...
			NativeLibGmw4cmsa.CEStrumentiGps_GetLastGpsDataReceived(a_pStrumentiGps, pGpsData);
			
			// Controllo se le coordinate sono significative...
			if (NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(pGpsData)) {
				
				a_vLastCoord[0] = NativeLibGmw3dtsa.ISatAllGpsData_GetLatMis(pGpsData);
				a_vLastCoord[1] = NativeLibGmw3dtsa.ISatAllGpsData_GetLongitMis(pGpsData);
				
				return true;
			}
		}
	
		
		return false;
	}
	
	
	// TO DO: Da mettere, al posto dei 4, una costante...
	public static int getLatNumDec(int a_iLatNumDecType) {
		// Maps type 0, 1 and 2 to 3, 4 and 5 decimals; any other type gets the default of 4.
		int l_iNumDec = 4;
		switch (a_iLatNumDecType) {
	        case 0: l_iNumDec = 3; break;
	        case 1: l_iNumDec = 4; break;
	        case 2: l_iNumDec = 5; break;
		}
		return l_iNumDec;
	}


	// Confronti tra valori con tolleranza relativa e assoluta pari ad a_dDelta:
	// greaterEqual verifica a_dVal1 >= a_dVal2 - (|a_dVal2| * a_dDelta + a_dDelta),
	// less verifica a_dVal1 < a_dVal2 - (|a_dVal2| * a_dDelta + a_dDelta).
	// Entrambi restituiscono false se uno dei due valori è MISSING.
	public static boolean greaterEqual(double a_dVal1, double a_dVal2, double a_dDelta){
		// Example: with a_dVal2 = 100 and a_dDelta = 0.001 the threshold is 100 - (0.1 + 0.001) =
		// 99.899. With a_dVal2 = 0 it is -0.001, and with a_dVal2 = -100 it is -100.101.
		boolean l_bRet = false;
		if (NativeLibMercurio.isWithinLimit(a_dVal1) && NativeLibMercurio.isWithinLimit(a_dVal2)){
			// NB. Il termine "+a_dDelta" di sotto evita errori quando
			//     "a_dVal2" è (circa) zero e la sola tolleranza relativa sarebbe nulla.
			if (a_dVal1 >= (a_dVal2 - (Math.abs(a_dVal2) * a_dDelta + a_dDelta))) {
					l_bRet = true;
			}		
		}
		return l_bRet;
	}
	public static boolean less(double a_dVal1, double a_dVal2, double a_dDelta){
		boolean l_bRet = false;
		if (NativeLibMercurio.isWithinLimit(a_dVal1) && NativeLibMercurio.isWithinLimit(a_dVal2)){
			// For non-missing inputs this is exactly the negation of greaterEqual. With a missing
			// input both methods return false.
			if (a_dVal1 < (a_dVal2 - (Math.abs(a_dVal2) * a_dDelta + a_dDelta))) {// Vedi sopra per il "+a_dDelta"...
					l_bRet = true;
			}		
		}
		return l_bRet;
	}
	
	// a_iReqCode indica un intero, passato a startActivityForResult, utile sul
	// ricevimento del risultato della Activity JDlgCommandSearch.
    public static void showDlgCommandSearch(Context a_pParent, double a_dHAngle, double a_dVAngle,
    		JDlgCommandSearch.CommandType a_eType, int a_iReqCode, int a_iParent) { 
        // These extra keys form the contract with JDlgCommandSearch, so renaming one on this side
        // alone breaks it.
        Intent l_DlgSearch = new Intent(a_pParent,JDlgCommandSearch.class);
        l_DlgSearch.putExtra("iTypeCmd", a_eType.code);
        l_DlgSearch.putExtra("dAngOriz", a_dHAngle);
        l_DlgSearch.putExtra("dAngVert", a_dVAngle);

        // a_pParent must really be the activity type chosen by a_iParent, otherwise the cast
        // throws ClassCastException. Any other a_iParent value starts nothing.
        switch (a_iParent) {
			case ID_PARENT_STRUMBAR:
				((MeasureActivity) a_pParent).startActivityForResult(l_DlgSearch, a_iReqCode);	
				break;
			case ID_PARENT_PFCALIGN:
				((JDlgPFCAlign_DefPnts) a_pParent).startActivityForResult(l_DlgSearch, a_iReqCode);	
				break;
        }
	}
    
    // Metodo per racchiudere la gestione delle eccezioni e la 
    // messaggistica ACRA...
    public static void myException(Exception a_Exception, String a_sDescription) {

    	String sException = "LANNEBEX EXCEPTION : " + a_sDescription + "\n";
    	
        Exception toReport = null;
    	// The wrapper takes the original's cause rather than the original itself. Its stack trace
    	// is copied below, so the report points at the original throw site. A null message is
    	// appended as "null". With a null exception the trace is that of this call.
    	if(a_Exception != null)
    		toReport = new Exception(sException + a_Exception.getMessage(), a_Exception.getCause());
    	else
    		toReport = new Exception(sException);
        
        if(a_Exception != null)
	        toReport.setStackTrace(a_Exception.getStackTrace());
        // Reported silently, so the app keeps running.
        ACRA.getErrorReporter().handleSilentException(toReport);            
    }
    
    /** * Metodo per verificare se due Oriz/Orig/PUN proprie con nome e descrizione completa uguali hanno le medesime coordinate.
     * Restituisce vero se Nome e Descrizioni sono uguali e ogni coordinata di a_pEgn coincide
     * con quella di a_pEgnToFind entro una tolleranza di 0.001 in entrambi i versi (vedi greaterEqual);
     */
    public static boolean isTheSame(long a_pEgn, long a_pEgnToFind) {
   
        // Acquisisco i dati sull'Egn da comparare
        String sName = NativeLibGmw2dtgn.Egn_GetNome(a_pEgn);
        // Name and description are compared exactly and case-sensitively. Any missing coordinate
        // makes the result false.
        String sDescr = NativeLibGmw2dtgn.Egn_GetSecScri(a_pEgn);
        double dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(a_pEgn);
        double dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(a_pEgn);
        double dCoordZ = NativeLibGmw2dtgn.Egn_GetCoordZ(a_pEgn);

        // Acquisisco i dati sull'egn da cercare
        String sNameToFind = NativeLibGmw2dtgn.Egn_GetNome(a_pEgnToFind);
        String sDescrToFind = NativeLibGmw2dtgn.Egn_GetSecScri(a_pEgnToFind);
        double dCoordXToFind = NativeLibGmw2dtgn.Egn_GetCoordX(a_pEgnToFind);
        double dCoordYToFind = NativeLibGmw2dtgn.Egn_GetCoordY(a_pEgnToFind);
        // Both a lower and an upper bound are applied. Example: a coordinate of 1000 to find
        // accepts values from 998.999 up to about 1001.002.
        double dCoordZToFind = NativeLibGmw2dtgn.Egn_GetCoordZ(a_pEgnToFind);
		
    	// Ritorna risultato dell'operazione
		return (sName.equals(sNameToFind) && sDescr.equals(sDescrToFind) && 
				greaterEqual(dCoordX, dCoordXToFind, .001) && greaterEqual(dCoordXToFind, dCoordX, .001) && 
				greaterEqual(dCoordY, dCoordYToFind, .001) && greaterEqual(dCoordYToFind, dCoordY, .001) &&
				greaterEqual(dCoordZ, dCoordZToFind, .001) && greaterEqual(dCoordZToFind, dCoordZ, .001));
        
	}

    /**
     * Metodo per cercare un Egn proprio con nome e descrizione completa uguali
     * e medesime coordinate (vedi isTheSame). 
     * Se trovato un riferimento all'Egn interno, ritorna il valore trovato. 0 altrimenti.
     */
    public static long findEquals(long a_pEgnToFind) {

    	// Search order is Oriz, Orig, OriGeo, valid stations with their points, GPS points, then
    	// RIFPA; the first match is returned. Unlike getEgnFromName, no selected station or group
    	// is excluded and OriGeo are included. GPS groups must have a valid elaboration and must
    	// not still be waiting to be elaborated.
    	long pPunzAtt = 0;
    	long pLibCmp = 0;

		// Acquisisco l'oggetto Cmp per cercare gli Egn delle stazioni
		pLibCmp = NativeLibGmw8flce.GetLibCmp();
		
		// Controllo se trovare l'egn tra le Oriz
		int iNoOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize(pLibCmp);
		for (int iOri = 0; iOri < iNoOri; iOri++) {
			pPunzAtt = NativeLibGmw3dtlc.LibCmp_GetOriAt(pLibCmp, iOri);
			if (isTheSame(pPunzAtt, a_pEgnToFind))
				return pPunzAtt;
		}

		// Controllo se trovare l'egn tra le Orig
		int iNoOcm = NativeLibGmw3dtlc.LibCmp_GetOcmArSize(pLibCmp);
		for (int iOcm = 0; iOcm < iNoOcm; iOcm++) {
			pPunzAtt = NativeLibGmw3dtlc.LibCmp_GetOcmAt(pLibCmp, iOcm);
			if (isTheSame(pPunzAtt, a_pEgnToFind))
				return pPunzAtt;
		}

		// Controllo se trovare l'egn tra le OriGeo
		int iNoOriGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoArSize(pLibCmp);
		for (int iOri = 0; iOri < iNoOriGeo; iOri++) {
			pPunzAtt = NativeLibGmw3dtlc.LibCmp_GetOriGeoAt(pLibCmp, iOri);
			if (isTheSame(pPunzAtt, a_pEgnToFind))
				return pPunzAtt;
		}
		
		// Controllo se trovare l'egn tra le Stazioni e i punti propri
		int iNoJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize(pLibCmp);
		for (int iJob = 0; iJob < iNoJob; iJob++) {
			
			long pJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(pLibCmp, iJob);
			
			int iNoSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr( pLibCmp, pJob);
			for (int iSta = 0; iSta < iNoSta; iSta++) {
				
				long pSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(pLibCmp, pJob, iSta);
				if (NativeLibGmw3dtlc.Sta_EstValidoXY(pSta)) {
					
					if (isTheSame(pSta, a_pEgnToFind))
						return pSta;
					
					int iNoPun = NativeLibGmw3dtlc.LibCmp_GetPunArSize(pLibCmp, pSta);
					for (int iPun = 0; iPun < iNoPun; iPun++) {
						pPunzAtt = NativeLibGmw3dtlc.LibCmp_GetPunAt(pLibCmp, pSta, iPun);
						if (isTheSame(pPunzAtt, a_pEgnToFind))
							return pPunzAtt;
					}
				}
			}
		}
		
		// Cerco tra i GPS
		long pLibGps = NativeLibGmw8flce.GetLibGps();
		int iNoGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(pLibGps);
		for (int iGrp = 0; iGrp < iNoGrp; iGrp++) {

			long pGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(pLibGps, iGrp);
			if (	NativeLibGmw3dtgp.GrpGps_IsCdElabValid(pGrp)
				&&	!NativeLibGmw3dtgp.GrpGps_EstDaElab(pGrp)){
				
				int iNoPun = NativeLibGmw3dtgp.LibGps_GetPunArSize(pLibGps, iGrp);
				for (int iPun = 0; iPun < iNoPun; iPun++) {
					pPunzAtt = NativeLibGmw3dtgp.LibGps_GetPunAt(pLibGps, iGrp, iPun);
					if (isTheSame(pPunzAtt, a_pEgnToFind))
						return pPunzAtt;
				}
				
			}
		}
		
	    // Se ancora non ho trovato nulla cerco tra i punti della Rifpa...
		long pLibPnt = NativeLibGmw8flce.GetLibPnt();
		iNoGrp = NativeLibGmw3dtpn.LibPnt_GetNoGrps(pLibPnt);
		for (int iGrp = 0; iGrp < iNoGrp; iGrp++) {
			
			int iNoPun = NativeLibGmw3dtpn.LibPnt_GetNoPtns(pLibPnt, iGrp);
			for (int iPun = 0; iPun < iNoPun; iPun++) {
				pPunzAtt = NativeLibGmw3dtpn.LibPnt_GetPtnAt(pLibPnt, iGrp, iPun);
				if (isTheSame(pPunzAtt, a_pEgnToFind))
					return pPunzAtt;
			}
		}
		
		// Nessun Egn trovato
		return 0;
	}
}
