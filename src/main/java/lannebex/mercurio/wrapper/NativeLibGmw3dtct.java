/*
 * Declares static native entry points for the CtsComuni, Rig, Vrt, Distanza, Riga36, Riga456,
 * Riga76, Riga9 and Cts native objects, each addressed by a long handle. Rig and Vrt handles are
 * made by Rig_New and CtsVrt_New and linked through Rig_AddVrt and the RigaNN AddRig or InsRigAt
 * calls. Distanza and Riga9 handles are obtained from a Cts handle. The class keeps no Java state,
 * so index ranges and the lifetime of every handle are governed entirely by the native code.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw3dtct {
	/*CtsComuni*/
	public static native long CtsComuni_New();
	
	public static native void CtsComuni_Delete(long comuni);

	public static native int CtsComuni_GetNoComuni(long comuni);

	public static native String CtsComuni_GetCodeComune(long comuni, int index);
	
	public static native String CtsComuni_GetNameComune(long comuni, int index);

	public static native void CtsComuni_CaricaElenco(long comuni, String provincia);
	
	/*Rig*/
	public static native long Rig_New ();

	public static native void Rig_Delete(long rig);

	/**
	 * Both arguments are plain longs, so nothing but argument order separates source from dest;
	 * swapping them still compiles and copies in the opposite direction.
	 */
	public static native void Rig_Copy(long source, long dest);
	
	/**
	 * Java char is an unsigned 16-bit UTF-16 unit, passed through JNI as jchar, so this getter and
	 * Rig_SetTipoRiga carry values from 0 to 65535. Rig_GetSpecRiga follows the same rule.
	 */
	public static native char Rig_GetTipoRiga(long rig);

	public static native void Rig_SetTipoRiga(long rig, char value);

	public static native char Rig_GetSpecRiga(long rig);

	public static native void Rig_SetSpecRiga(long rig, char value);

	/**
	 * Both integer fields are short, limited to -32768 through 32767. An int must be cast before
	 * Rig_SetDatoInt1 or Rig_SetDatoInt2, and out-of-range values wrap; for example, (short) 40000
	 * becomes 40000 - 65536 = -25536.
	 */
	public static native short Rig_GetDatoInt1(long rig);

	public static native void Rig_SetDatoInt1(long rig, short value);

	public static native short Rig_GetDatoInt2(long rig);

	public static native void Rig_SetDatoInt2(long rig, short value);

	public static native double Rig_GetDatoRea1(long rig);

	public static native void Rig_SetDatoRea1(long rig, double value);

	public static native double Rig_GetDatoRea2(long rig);

	public static native void Rig_SetDatoRea2(long rig, double value);

	public static native String Rig_GetLblNome1(long rig);

	public static native void Rig_SetLblNome1(long rig, String value);

	public static native String Rig_GetLblNome2(long rig);

	public static native void Rig_SetLblNome2(long rig, String value);

	public static native String Rig_GetLblMater(long rig);

	public static native void Rig_SetLblMater(long rig, String value);

	/**
	 * Returns an int. Rig_GetVrtArSize and Rig_GetVrtAt then give count and int-indexed access to
	 * the vertices added here, and Rig_DelAllVrt removes them in one call.
	 */
	public static native int Rig_AddVrt(long rig, long vrt);

	public static native int Rig_GetVrtArSize(long rig);

	public static native long Rig_GetVrtAt(long rig, int index);

	public static native void Rig_DelAllVrt(long rig);

	/*Vrt*/
	public static native long CtsVrt_New();

	public static native void CtsVrt_Delete(long vrt);
	
	public static native char CtsVrt_GetTln(long vrt);
	
	public static native void CtsVrt_SetTln(long vrt, char value);

	public static native char CtsVrt_GetCol(long vrt);

	public static native void CtsVrt_SetCol(long vrt, char value);

	public static native String CtsVrt_GetLbl(long vrt);

	public static native void CtsVrt_SetLbl(long vrt, String string);

	/*Distanza*/
	public static native double CtsDistanza_GetSqm(long ctsDistanza);

	public static native void CtsDistanza_SetSqm(long ctsDistanza, double value);

	public static native String CtsDistanza_GetNome1(long ctsDistanza);

	public static native void CtsDistanza_SetNome1(long ctsDistanza, String value);

	public static native String CtsDistanza_GetAttoAgg(long ctsDistanza);

	public static native void CtsDistanza_SetAttoAgg(long ctsDistanza, String value);

	public static native void CtsDistanza_SetDist(long ctsDistanza, double value);

	public static native String CtsDistanza_GetNome2(long ctsDistanza);

	public static native void CtsDistanza_SetNome2(long ctsDistanza, String value);

	public static native double CtsDistanza_GetDist(long ctsDistanza);

	/*Riga36*/
	public static native int Riga36_GetRigArSize(long riga);

	public static native long Riga36_GetRigAt(long riga, int index);

	public static native int Riga36_AddRig(long riga, long rig);

	public static native void Riga36_DelRigAt(long riga, int index);

	public static native int Riga36_GetIndiciDiRig(long riga, long rig);

	/*Riga456*/
	public static native int Riga456_GetRigArSize(long riga);

	public static native int Riga456_AddRig(long riga, long rig);

	public static native long Riga456_GetRigAt(long riga, int index);

	/**
	 * Besides appending with Riga456_AddRig, Riga456 can insert at a given int index; both calls
	 * return an int.
	 */
	public static native int Riga456_InsRigAt(long riga, int index, long rig);

	public static native void Riga456_DelRigAt(long riga, int index);

	public static native int Riga456_GetIndiciDiRig(long riga, long rig);

	/**
	 * Reads the row type by container and index instead of by Rig handle, returning the same char
	 * kind as Rig_GetTipoRiga.
	 */
	public static native char Riga456_GetTipoRiga(long riga, int index);

	/*Riga76*/
	public static native int Riga76_GetRigArSize(long riga);

	public static native long Riga76_GetRigAt(long riga, int index);

	public static native int Riga76_GetIndiciDiRig(long riga, long rig);

	public static native char Riga76_GetTipoRiga(long riga, int index);

	public static native void Riga76_DelRigAt(long riga, int index);

	/*Riga9*/
	public static native void Riga9_CheckTipoAgg(long riga, String caso, String utilita_Modo_Ricevente);
	
	public static native String Riga9_GetCaso(long riga);
	
	public static native void Riga9_SetCaso(long riga, String value);
	
	/*Cts*/
	public static native String Cts_GetTcnC(long  cts);
	
	public static native void Cts_SetTcnC(long  cts, String value);
	
	public static native String Cts_GetTcnCF(long  cts);
	
	public static native void Cts_SetTcnCF(long  cts, String value);
	
	public static native String Cts_GetTcnN(long  cts);
	
	public static native void Cts_SetTcnN(long  cts, String value);
	
	public static native String Cts_GetTcnNIscr(long  cts);
	
	public static native void Cts_SetTcnNIscr(long  cts, String value);
	
	public static native String Cts_GetAnno(long  cts);
	
	public static native void Cts_SetAnno(long  cts, String value);
	
	public static native String Cts_GetGior(long  cts);
	
	public static native void Cts_SetGior(long  cts, String value);
	
	public static native String Cts_GetMese(long  cts);
	
	public static native void Cts_SetMese(long  cts, String value);
	
	public static native String Cts_GetFogl(long cts);

	public static native void Cts_SetFogl(long cts, String fogl);

	public static native String Cts_GetMapp(long cts);

	public static native void Cts_SetMapp(long cts, String mapp);

	public static native String Cts_GetProt(long cts);

	public static native void Cts_SetProt(long cts, String prot);

	public static native String Cts_GetCdCm(long cts);

	public static native void Cts_SetCdCm(long cts, String cdCm);

	public static native String Cts_GetProvCm(long cts);

	public static native void Cts_SetProvCm(long cts, String prov);

	public static native String Cts_GetProv(long cts);

	public static native void Cts_SetProv(long cts, String prov);
	
	public static native String Cts_GetQual(long cts);
	
	public static native void Cts_SetQual(long cts, String value);
	
	/**
	 * Returns a boolean, while the IsModestEn option that follows is an int on both get and set,
	 * so it can carry more than two values.
	 */
	public static native boolean Cts_IsCtsInquadramentoCalibrato(long cts);
	
	public static native int Cts_GetOpzIsModestEn(long cts);
	
	public static native void Cts_SetOpzIsModestEn(long cts, int value);
	
	/**
	 * These three return long handles rather than values, meant to be passed on to further native
	 * calls.
	 */
	public static native long Cts_GetOpzListDisEgn(long cts);
	
	public static native long Cts_GetOpzListDisPag(long cts);
	
	public static native long Cts_GetOpzListDisEmp(long cts);
	
	/**
	 * Returns a Distanza handle for the CtsDistanza_ methods. Cts_GetDistanzaArSize and
	 * Cts_GetDistanzaAt later reach the same entries by int index.
	 */
	public static native long Cts_AddDistanza(long cts);
	
	public static native int Cts_GetDistanzaArSize(long cts);
	
	public static native long Cts_GetDistanzaAt(long cts, int index);
	
	/**
	 * Supplies the handle that the Riga9_ methods above take as riga.
	 */
	public static native long Cts_GetRiga9(long cts);
	
	public static native String Cts_GetAllRigComment(long cts);
	
	public static native String Cts_GetNextNomeRiga5(long cts);
}
