/*
 * Declares static native entry points with no Java logic, so each call goes straight to native
 * code and throws UnsatisfiedLinkError unless a loaded library supplies the symbol.
 * GetOnlineActivationManager returns a long handle, and the OnlineActivationManager_ methods that
 * take a manager argument expect that handle back. The other methods read module, key, license,
 * date and device state without any handle. Methods with a String[] or int[] parameter give the
 * native side a caller-owned array it can write into, so the caller must allocate it first.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGdk2supp
{

    public static native long GetOnlineActivationManager();

    /**
     * The boolean return and the String[] are separate channels: the array is a Java reference, so
     * native code can leave text in it whatever the return value is.
     */
    public static native boolean OnlineActivationManager_Connect(long manager, boolean option, String[] result);

    public static native String OnlineActivationManager_GetErrorString();

    public static native int OnlineActivationManager_GetErrorTwoString(long manager, String[] errors);

    public static native boolean OnlineActivationManager_Login(long manager, String user, String password);

    public static native boolean OnlineActivationManager_LoginWithToken(long manager, String token, String[] result);

    public static native boolean OnlineActivationManager_Logout(long manager, String[] result);

    public static native boolean OnlineActivationManager_ResetPassword(long manager, String user);

    public static native boolean OnlineActivationManager_Activate(long manager, boolean option, String first, String second, String third, String[] result);

    public static native int OnlineActivationManager_GetActiveModules(String[] modules);

    public static native boolean IsActivedModGIS();

    public static native boolean IsActivedModGPS();

    public static native boolean IsActivedModMOT();

    public static native boolean IsActivedModST_FU();

    public static native boolean IsActivedModCRASH();

    public static native int CheckKeysUtente();

    public static native boolean ReadFileLic(String path, String[] result);

    public static native void StoreKeyUtente1(String key);

    public static native String GetMachineId();

    public static native String StoreOpzGeneral_GetFileDesc();

    public static native void StoreOpzGeneral_SetFileDesc(String fileDesc);

    public static native String GetKeyUt1();

    public static native String GetKeyUt2();

    public static native String GetKeyPr1();

    /**
     * GetEndDate returns void, so the int array passed in is the only way its result can reach
     * Java.
     */
    public static native void GetEndDate(int[] date);

    public static native String GetDeviceID();
    public static native boolean PalmDevice_IsMoverio();
    public static native boolean PalmDevice_IsTabGetacZ710();
}
