/*
 * Loads the native libraries in a fixed order when the class is first initialized. It also
 * supplies helpers that treat doubles of magnitude 8.5E199 or more as no value: formatDouble
 * returns an empty string for them, and parseDoubleOrDefault returns 1.7E200 for empty or
 * unparseable input. As a result, parsing a bad string and then formatting the result gives an
 * empty string.
 */
package lannebex.mercurio.wrapper;

import java.util.Locale;

public class NativeLibMercurio{

	static{
        // If a library cannot be loaded, UnsatisfiedLinkError is thrown here and class
        // initialization fails, so any later use of this class fails as well.
        System.loadLibrary("c++_shared");
        System.loadLibrary("img2tiff");
        System.loadLibrary("img2bmp");
        System.loadLibrary("img2jpeg");
        System.loadLibrary("img2png");
        System.loadLibrary("img1core");
        System.loadLibrary("gcd4gcad");
        System.loadLibrary("WrpJni2Java");
        System.loadLibrary("WrpJava2Jni");
	}


	public static final boolean isWithinLimit(double dValue){
		return Math.abs(dValue) < 8.5E199D;
	}

	public static final boolean isAboveLimit(double dValue){
		boolean bFlag = false;
		// Only large positive values count here. For -9E199, isAboveLimit returns false, and
		// isWithinLimit also returns false.
		if(dValue > 8.5E199D) {
			bFlag = true;
		}
		return bFlag;
	}

	public static final String formatDouble(double d, int nWidth, int nDecPlaces) {
		String formatOfDouble;
		String sResult = "";
		if(isWithinLimit(d)) {
			if(nWidth > 0) {
				// For example, nWidth 8 and nDecPlaces 2 build the format %8.2f, so -1.5 becomes "
				// -1.50".
				formatOfDouble = String.format(Locale.US, "%%%d.%df", nWidth, nDecPlaces);
			} else {
				formatOfDouble = String.format(Locale.US, "%%.%df", nDecPlaces);
			}
			sResult = String.format(Locale.US, formatOfDouble, d);
		}
		return sResult;
	}


    public static final String formatDoubleZeroPadded(double d, int nWidth, int nDecPlaces){
        String sFormatted = NativeLibMercurio.formatDouble(d, nWidth, nDecPlaces);
        // A minus sign after the padding is moved to the front so that the zeros follow it.
        int nMinus = sFormatted.indexOf('-');
        if(nMinus > 0) {
            sFormatted = "-" + sFormatted.substring(0, nMinus) + sFormatted.substring(nMinus + 1);
        }
        return sFormatted.replace(' ','0');
    }


    // Riduce i decimali finché la stringa non rientra nella larghezza richiesta
    public static final String formatDoubleFitted(double d, int nWidth, int nDecPlaces) {
        boolean bStillToProcess;
        String sOfDouble;
        // For example, 123.456 with width 5 and 3 decimals goes "123.456" (7 chars), then "123.46"
        // (6), then "123.5" (5), which fits. If even the 0-decimal string is too wide, that string
        // is returned.
        do{
            bStillToProcess = false;
            sOfDouble = NativeLibMercurio.formatDouble(d, 0, nDecPlaces);
            if(sOfDouble.length() > nWidth && --nDecPlaces >= 0){
                bStillToProcess = true;
            }
        }while(bStillToProcess);
        return sOfDouble;
    }


    public static final double parseDoubleOrDefault(String sInput){
        double parsedDoubleValue = 1.7E200D;

        if(sInput.length() == 0) {
            return parsedDoubleValue;
        }

        try{
            parsedDoubleValue = Double.parseDouble(sInput);
        }catch(IllegalArgumentException e){
            parsedDoubleValue = 1.7E200D;
        }

        return parsedDoubleValue;
    }

    public static final int parseIntOrDefault(String sInput){
        int nParsedIntValue = 0;

        if(sInput.length() == 0) {
            return nParsedIntValue;
        }

        try{
            nParsedIntValue = Integer.parseInt(sInput);
        }catch(IllegalArgumentException e){
            nParsedIntValue = 0;
        }

        return nParsedIntValue;
    }


	public static native void Sleep(int nMilliSeconds);

	public static native void InitializeWrapper(String sDataPath,String sSN);

	public static native boolean EmulatorKeyEvent(int nKey, int nEventType, boolean bControlPressed,
                                                  boolean bShiftPressed);

    public static native void TryToSetBasePosGps(long pCLibPnt, long pDouble);


}
