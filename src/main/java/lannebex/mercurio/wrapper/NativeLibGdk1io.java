/*
 * Declares static native entry points for reading and writing INI settings, loading a translation
 * file and returning folder paths, with every body supplied across JNI. Unlike the lang bridge,
 * none of these takes a long handle: CreateIniFileInstance returns a long, but
 * DeleteIniFileInstance and every INI reader and writer take only strings and values.
 */
package lannebex.mercurio.wrapper;

/**
 * Used to call functions from io module
 */
public class NativeLibGdk1io {
    public static native long CreateIniFileInstance();
    public static native void DeleteIniFileInstance();
    /**
     * Each Get…FromIni reader's third argument has the same type as its result, and each
     * Write…InIni writer reports a boolean.
     */
    public static native int GetIntValueFromIni(String sec, String defaultVal, int pian);
    public static native short GetShortValueFromIni(String sec, String defaultVal, short pian);
    public static native boolean GetBoolValueFromIni(String sec, String defaultVal, boolean pian);
    public static native double GetDoubleValueFromIni(String sec, String defaultVal, double pian);
    public static native String GetStringValueFromIni(String sec, String defaultVal, String pian);
    public static native void LoadTranslateFile();
    public static native void UnloadTranslateFile();

    /**
     * Folder getters differ in their NoSlash, WthSlash and WithSlash endings, so check which form
     * a getter returns before appending a file name.
     */
    public static native String GetCalFolderNoSlash();
    public static native String GetJobFolderNoSlash();

    public static native String GetSoundFolderWthSlash();
    public static native String GetComboFolderWthSlash();
    public static native String GetComboUtenteFolderWthSlash();
    public static native String GetProfilePredefFolderWthSlash();
    public static native String GetProfileUserFolderWthSlash();
    public static native String GetProgramFolderNoSlash();
    public static native String GetProgramFilesFolderNoSlash();
    public static native String GetImportFolderWithSlash();
    public static native String GetProgramDataFolderPath(String sSubFolPath);
    public static native String GetProgramDataSupportFolderPath(String sSubFolPath);
    public static native String GetProgramSupportFolderPath(String sSubFolPath);

    public static native void SetNameFolderNoSlash(String sNameFolder);
    public static native void CopyOrigFilesAndFolders();

    public static native boolean WriteBoolValueInIni(String sec, String key, boolean value);
    public static native boolean WriteIntValueInIni(String sec, String key, int value);
    public static native boolean WriteShortValueInIni(String sec,String key, short value);
    public static native boolean WriteDoubleValueInIni(String sec,String key, double value);
    public static native boolean WriteStringValueInIni(String sec,String key, String value);

}
