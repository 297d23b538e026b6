/*
 * Answers property queries by name and registers itself with native code on construction. A few
 * fixed names are answered from telephony identifiers, some of them joined with the secure Android
 * ID. Any other name is looked up through android.os.SystemProperties by reflection. Any exception
 * in any branch makes the result null.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class JGenericFunctions {

    private long sessionId;
    private Context context;

    /**
     * The native registration is keyed by this object's hashCode, and the returned value is stored
     * as sessionId.
     */
    public JGenericFunctions(Context context) {
        this.context = context;
        this.sessionId = RegMySelf(hashCode());
    }

    public String sysPropr(String propName) {
        String retVal = null;
        try {
            if (propName.equals("TM_ID_ANDROID_ID")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String tmDevice = tm.getDeviceId();
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // String concatenation turns a null part into the text "null" rather than failing.
                retVal = tmDevice + androidId;
            } else if (propName.equals("TM_IM_ANDROID_ID")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String tmImei = tm.getImei(0);
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                retVal = tmImei + androidId;
            } else if (propName.equals("TM_IMEI_1")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                retVal = tm.getDeviceId(0) + " - " + tm.getImei(0);
            } else if (propName.equals("TM_IMEI_2")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId1 = tm.getDeviceId(1);
                int numSim = tm.getPhoneCount();
                // The answer depends on the reported slot count: "0", the slot-1 id with the
                // suffix " 1", two ids with the suffix " 2", or "ERRORE" for more than two slots.
                if (numSim == 0) {
                    retVal = "0";
                } else if (numSim == 1) {
                    retVal = deviceId1 + " 1";
                } else if (numSim == 2) {
                    String deviceId2 = tm.getImei(1);
                    retVal = deviceId1 + " - " + deviceId2 + " 2";
                } else {
                    retVal = "ERRORE";
                }
            } else {
                // The class is not public API, so it is reached by reflection. A missing class or
                // method, or a denied call, lands in the catch and yields null.
                Class<?> props = Class.forName("android.os.SystemProperties");
                Method method = props.getMethod("get", new Class[]{String.class});
                retVal = (String) method.invoke(props, propName);
            }
        } catch (Exception ex) {
            // Erroraccio
            retVal = null;
        }
        return retVal;
    }

    // Dichiarazione funzioni native
    public native long RegMySelf(int oggetto);
}
