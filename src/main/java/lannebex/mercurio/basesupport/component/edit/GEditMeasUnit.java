/*
 * Edit control whose text stands for a measured value of the kind given by getEditType(). Native
 * unit routines convert it to and from text using the display and internal sizes, the decimal
 * count and exactMode. Values enter through applyValue() or setTextValue() and are read back with
 * parseValue(). The check methods validate the parsed value and, on failure, show a toast and
 * select the text. onActivated() opens a dialog input activity when getKeybType() picks a dialog
 * keyboard for the current unit system, and static helpers fill pairs of coordinate edits
 * together.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Class: GEditMeasUnit
 * Measure/Unit edit control
 */
public class GEditMeasUnit extends GEditActivityText {

    /**
     * Filled by loadCoords() and returned by the getters; until then they hold the Java defaults 0
     * and false.
     */
    private double resultEast;
    private double resultNorth;
    private boolean resultCoord1East;

    /**
     * Id of a TextView in the host Activity that formatView() rewrites with a unit label. 0 means
     * no view, and refreshOnSet decides whether setting the id formats the view at once.
     */
    protected int viewId;
    protected boolean refreshOnSet;

    protected boolean autoSelect = false;

    protected boolean changed = false;
    protected int minInt = Integer.MAX_VALUE;
    protected int maxInt = Integer.MAX_VALUE;

    /**
     * Last value stored by applyValue(). isTextChanged() compares the text against it, and
     * GEditNumeric returns it while the text still matches.
     */
    protected double currentValue = 1.7E200;
    /**
     * Decimal count handed to the native formatter only; setNumDec() changes it and reformats.
     */
    protected int numDecimals = -1;
    protected boolean exactMode = false;
    /**
     * Bound labels for the range error message, written by isInRange() on failure and cleared by
     * checkInRange() before and after each use.
     */
    private String minLabel = "";
    private String maxLabel = "";

    public GEditMeasUnit(Context context) {
        super(context);
        // Assigned after the super constructor, so these assignments run after setup() and any
        // override of it.
        viewId = 0;
        refreshOnSet = false;
    }

    public GEditMeasUnit(Context context, AttributeSet attrs){
        super(context, attrs);
        viewId = 0;
        refreshOnSet = false;
    }

    /**
     * Overridden by subclasses to choose the value kind. Every conversion, label and keyboard
     * choice in this class switches on it, and the text kind makes reformat() do nothing.
     */
    public NativeLibGdk0lang.enumMeasUnitValue getEditType() {
        return NativeLibGdk0lang.enumMeasUnitValue.eMuvTxt;
    }

    /**
     * Display and internal size codes are passed as m_iValue to every native conversion;
     * subclasses may override them.
     */
    public NativeLibGdk0lang.enumMeasUnitSize getDisplaySize()
    {
        return NativeLibGdk0lang.enumMeasUnitSize.eMusMedium;
    }
    public NativeLibGdk0lang.enumMeasUnitSize getInternalSize()
    {
        return NativeLibGdk0lang.enumMeasUnitSize.eMusMedium;
    }

    public boolean isTextEmpty()
    {
        String s = getText().toString();
        return s.isEmpty();
    }

    /**
     * Each check method follows the same path: test the text and return true on success. Otherwise
     * it shows psMsg, or a default string when psMsg is empty, selects all text and returns false.
     * psMsg must not be null.
     */
    public boolean checkNotEmpty(String psMsg)
    {
        if (!isTextEmpty())
            return true;
        String lsError = psMsg.isEmpty() ? getResources().getString(R.string.MeasUnitEmptyValue) : psMsg;
        showError(lsError);
        return false;
    }

    public boolean checkPositive(String psMsg)
    {
        // The text is parsed with the control's unit settings first, so the test is on the
        // converted value. A value outside the native limit also fails.
        double v = parseValue(getText().toString());
        if (isPositive(v))
            return true;
        String lsError = psMsg.isEmpty() ? getResources().getString(R.string.MeasUnitPositiveValue) : psMsg;
        showError(lsError);
        return false;
    }

    public boolean checkNotNegative(String psMsg)
    {
        double v = parseValue(getText().toString());
        if (isNotNegative(v))
            return true;
        String lsError = psMsg.isEmpty() ? getResources().getString(R.string.MeasUnitNotNegativeValue) : psMsg;
        showError(lsError);
        return false;
    }

    public boolean checkValid(String psMsg)
    {
        double v = parseValue(getText().toString());
        if (NativeLibMercurio.isWithinLimit(v))
            return true;
        String lsError = psMsg.isEmpty() ? getResources().getString(R.string.MeasUnitValidValue) : psMsg;
        showError(lsError);
        return false;
    }

    public boolean isValid()
    {
        return checkValid("");
    }

    public boolean checkInRange(double dMin, double dMax, String psMsg)
    {
        // Clearing the labels first means only labels set by this call's failed isInRange() reach
        // the message. Example: bounds 0 and 10 with text parsing to 12 make isInRange() format
        // both bounds through formatValue(), and those strings fill the MeasUnitValueBetween
        // format.
        double v = parseValue(getText().toString());
        minLabel = "";
        maxLabel = "";
        if (isInRange(v, dMin, dMax))
            return true;
        String lsError = psMsg.isEmpty() ? String.format(getResources().getString(R.string.MeasUnitValueBetween),
                minLabel, maxLabel) : psMsg;
        minLabel = "";
        maxLabel = "";
        showError(lsError);
        return false;
    }

    //////////////////////////////////////////////////////////////////////////

    public Activity findActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * Formats the given view at once when bRefreshOnSet is true; the view itself is not stored.
     */
    public void setViewFormatting(TextView tv, boolean bRefreshOnSet)
    {
        refreshOnSet = bRefreshOnSet;
        if(refreshOnSet && tv != null)
        {
            String s = tv.getText().toString();
            formatText(tv, s);
        }
    }
    /**
     * Stores the id and formats that view immediately when bRefreshOnSet is true.
     */
    public void setViewId(int id, boolean bRefreshOnSet)
    {
        viewId = id;
        refreshOnSet = bRefreshOnSet;
        formatView();
    }

    void formatView()
    {
        if(viewId == 0)
            return;

        if(refreshOnSet)
        {
            // findActivity() must find an Activity here, otherwise the lookup throws; a missing
            // view is skipped.
            TextView tv = (TextView)findActivity(getContext()).findViewById(viewId);
            if (tv != null) {
                String s = tv.getText().toString();
                formatText(tv, s);
            }
        }
    }

    /**
     * Replaces sText with the native label for the edit type at the display size, then writes the
     * result into tv. The text, integer and plain double kinds keep the text as it is.
     */
    public void formatText(TextView tv, String sText)
    {
        NativeLibGdk0lang.enumMeasUnitSize eDispSize = getDisplaySize();
        NativeLibGdk0lang.enumMeasUnitValue eType = getEditType();

        String s = sText;

        switch(eType) {

            case eMuvTxt:
            case eMuvInt:
            case eMuvDouble:
                break;

            case eMuvDist:
            case eMuvQuote:
            case eMuvSimpleCoord:
            case eMuvCoord1:
            case eMuvCoord2:
                s = NativeLibGdk0lang.MeasUnitUtils_GetDistLabel(s, eDispSize.m_iValue, true);
                break;
            case eMuvTSDist:
                s = NativeLibGdk0lang.MeasUnitUtils_GetTSDistLabel(s, eDispSize.m_iValue);
                break;
            case eMuvArea:
                s = NativeLibGdk0lang.MeasUnitUtils_GetAreaLabel(s, eDispSize.m_iValue, true);
                break;
            case eMuvVolume:
                s = NativeLibGdk0lang.MeasUnitUtils_GetVolumeLabel(s, eDispSize.m_iValue, true);
                break;
            case eMuvSpeed:
                s = NativeLibGdk0lang.MeasUnitUtils_GetSpeedLabel(s, eDispSize.m_iValue);
                break;


            case eMuvPosGeomAngle:
            case eMuvPosAngle:
            case eMuvRotGeomAngle:
            case eMuvRotAngle:
            case eMuvLenAngle:
            case eMuvLenGeomAngle:
                s = NativeLibGdk0lang.MeasUnitUtils_GetAngleLabel(s, eDispSize.m_iValue, true);
                break;


            case eMuvTSAngle:
                s = NativeLibGdk0lang.MeasUnitUtils_GetTSAngleLabel(s, eDispSize.m_iValue);
                break;
            case eMuvLat:
            case eMuvLon:
                s = NativeLibGdk0lang.MeasUnitUtils_GetLatLonLabel(s, eDispSize.m_iValue);
                break;

            // With assertions disabled, these kinds fall through and keep the text unchanged.
            case eMuvVolPerDist:
            case eMuvPress:
            case eMuvTemp:
            default:
                assert(false);
        }
        tv.setText(s);
    }

    /**
     * Reformats right away so the shown text uses the new precision; for the text kind nothing
     * changes.
     */
    public void setNumDec(int iDec)
    {
        numDecimals = iDec;
        reformat();
    }

    boolean isTextChanged()
    {
        return isTextDifferent(currentValue);
    }

    /**
     * Difference is judged on strings, not numbers. If dValue formats to exactly the current text,
     * the two count as equal, so precision beyond numDecimals is invisible here.
     */
    boolean isTextDifferent(double dValue)
    {
        String s = getText().toString();
        return !formatValue(dValue).equals(s);
    }

    void applyValue(double dValue)
    {
        // When the text already equals the formatted value, neither the text nor currentValue is
        // touched.
        if (!isTextDifferent(dValue))
            return;

        currentValue = dValue;
        // The selection is saved before setText() and restored if it still fits. For example, a
        // caret at 4 survives when the new text has 4 or more characters, but a new text of length
        // 1 selects everything. getSelectionStart() is -1 when there is no selection, which also
        // leads to selectAll().
        int start = getSelectionStart(), end = getSelectionEnd();
        String s = formatValue(dValue);
        setText(s);
        if (start >= 0 && end <= s.length())
            setSelection(start, end);
        else
            selectAll();
    }

    /**
     * Parsing and formatting both depend on edit type, sizes and exactMode. Only formatting uses
     * numDecimals, so a round trip through text can lose digits.
     */
    double parseValue(String text)
    {
        return NativeLibGdk0lang.MeasUnitUtils_StringToValue(text, getEditType().m_iValue, getDisplaySize().m_iValue, getInternalSize().m_iValue, exactMode);
    }
    String formatValue(double dValue)
    {
        return NativeLibGdk0lang.MeasUnitUtils_ValueToString(dValue, getEditType().m_iValue, numDecimals, getDisplaySize().m_iValue, getInternalSize().m_iValue, exactMode);
    }

    /**
     * Normalizes typed text: it is parsed and written back in canonical form through applyValue(),
     * which keeps the selection where possible.
     */
    void reformat()
    {
        if (getEditType() == NativeLibGdk0lang.enumMeasUnitValue.eMuvTxt)
            return;

        double d = parseValue(getText().toString());
        applyValue(d);
    }

    //! returns true if dValue gt 0, and within limit
    boolean isPositive(double dValue)
    {
        // if there is a limit, isPositive(x) ==> x is within limits
        return NativeLibMercurio.isWithinLimit(dValue) && (NativeLibGdk0lang.ML_GTZERO(dValue));
    }

    //! returns true if dValue ge 0, and within limit
    boolean isNotNegative(double dValue)
    {
        return NativeLibMercurio.isWithinLimit(dValue) && (NativeLibGdk0lang.ML_GEZERO(dValue));
    }

    //! returns true if in range, otherwise sets the min and max labels
    boolean isInRange(double dValue, double dMin, double dMax) {
        // Bounds are compared with the native comparison helpers. A value outside the native limit
        // is out of range whatever the bounds.
        if (NativeLibMercurio.isWithinLimit(dValue) && NativeLibGdk0lang.ML_GE(dValue, dMin) && NativeLibGdk0lang.ML_LE(dValue, dMax)) {
            return true;
        }

        minLabel = formatValue(dMin);
        maxLabel = formatValue(dMax);
        return false;
    }

    /**
     * Selecting all text after the long toast lets the next keystroke replace the rejected value.
     */
    void showError(String error)
    {
        CustomToast.makeInfoTextToast(this.getContext(),error, Toast.LENGTH_LONG).show();
        selectAll();
    }

    @Override
    public void onActivated() {
        // Only the two dialog keyboard types act here; the numeric and text keyboards leave input
        // to the field itself.
        NativeLibGdk0lang.enumKeybType keybType = getKeybType();

        switch (keybType) {
            case eKeybDistFI: {
                // activity comes from setup(), so the field must live in an Activity context for
                // this start to work. The text, edit type, display size and view id go as extras,
                // and request code 66000 tells this JDlgInputDistInch result apart from the angle
                // dialog's 65000.
                Intent i = new Intent(activity, lannebex.mercurio.basesupport.component.JDlgInputDistInch.class);
                i.putExtra("sText", getText().toString());
                i.putExtra("iEditType", getEditType().m_iValue);
                i.putExtra("iDispType", getDisplaySize().m_iValue);
                i.putExtra("iEditText", getId());
                // use the same activity
                activity.startActivityForResult(i, 66000);
            } break;

            case eKeybAngDMS: {
                NativeLibGdk0lang.enumMeasUnitValue eMUValue = getEditType();
                // The angle dialog is told whether the value is a latitude or a longitude; other
                // angle kinds send eLltNone.
                NativeLibGdk0lang.enumLatLonType eLltType = NativeLibGdk0lang.enumLatLonType.eLltNone;
                if(eMUValue == NativeLibGdk0lang.enumMeasUnitValue.eMuvLat)
                    eLltType = NativeLibGdk0lang.enumLatLonType.eLltLat;
                else if (eMUValue == NativeLibGdk0lang.enumMeasUnitValue.eMuvLon)
                    eLltType = NativeLibGdk0lang.enumLatLonType.eLltLon;

                Intent i = new Intent(activity,
                        lannebex.mercurio.basesupport.component.JDlgInputAngle.class);
                i.putExtra("sText", getText().toString());
                i.putExtra("iEditType", getEditType().m_iValue);
                i.putExtra("iLatLonType", eLltType.m_iValue);
                i.putExtra("iEditText", getId());
                // use the same activity
                activity.startActivityForResult(i, 65000);
            } break;

            default:
            case eKeybTxt:
            case eKeybNum: {
                // do nothing here
            }
        }
    }
    /**
     * Asks the current unit system which keyboard suits the edit type. Numeric entry is chosen
     * when the matching MeasUnitUtils_IsDouble*Units test passes for the configured units.
     * Otherwise distance, area and volume kinds get eKeybDistFI and angles get eKeybAngDMS.
     */
    public NativeLibGdk0lang.enumKeybType getKeybType()
    {
        NativeLibGdk0lang.enumKeybType eRet = NativeLibGdk0lang.enumKeybType.eKeybTxt;

        // The native handle is created and filled with the current settings. Every branch reaches
        // MeasUnitSystem_Delete at the end, so an early return would leave the handle undeleted.
        long lMeasUnitSystem = NativeLibGdk0lang.MeasUnitSystem_New();
        NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(lMeasUnitSystem);

        NativeLibGdk0lang.enumMeasUnitValue eType = getEditType();

        switch (eType)
        {
            case eMuvDist:
            case eMuvQuote:
            case eMuvSimpleCoord:
            case eMuvCoord1:
            case eMuvCoord2: {
                if (NativeLibGdk0lang.MeasUnitUtils_IsDoubleDistUnits(NativeLibGdk0lang.MeasUnitSystem_GetDistUnits(lMeasUnitSystem)))
                    eRet = NativeLibGdk0lang.enumKeybType.eKeybNum;
                else
                    eRet = NativeLibGdk0lang.enumKeybType.eKeybDistFI;
            } break;

            case eMuvTSDist: {
                if (NativeLibGdk0lang.MeasUnitUtils_IsDoubleDistUnits(NativeLibGdk0lang.MeasUnitSystem_GetTSDistUnits(lMeasUnitSystem)))
                    eRet = NativeLibGdk0lang.enumKeybType.eKeybNum;
                else
                    eRet = NativeLibGdk0lang.enumKeybType.eKeybDistFI;
            } break;

            case eMuvArea: {
                if (NativeLibGdk0lang.MeasUnitUtils_IsDoubleAreaUnits(NativeLibGdk0lang.MeasUnitSystem_GetAreaUnits(lMeasUnitSystem)))
                    eRet = NativeLibGdk0lang.enumKeybType.eKeybNum;
                else
                    eRet = NativeLibGdk0lang.enumKeybType.eKeybDistFI;
            } break;

            case eMuvVolume: {
                if (NativeLibGdk0lang.MeasUnitUtils_IsDoubleVolumeUnits(NativeLibGdk0lang.MeasUnitSystem_GetVolumeUnits(lMeasUnitSystem)))
                    eRet = NativeLibGdk0lang.enumKeybType.eKeybNum;
                else
                    eRet = NativeLibGdk0lang.enumKeybType.eKeybDistFI;
            } break;

            case eMuvSpeed: {
                eRet = NativeLibGdk0lang.enumKeybType.eKeybNum;
            } break;

            case eMuvVolPerDist: {
                assert false;
            } break;

            case eMuvPosGeomAngle:
            case eMuvPosAngle:
            case eMuvRotGeomAngle:
            case eMuvRotAngle:
            case eMuvLenAngle:
            case eMuvLenGeomAngle: {
                if (NativeLibGdk0lang.MeasUnitUtils_IsDoubleAngleUnits(NativeLibGdk0lang.MeasUnitSystem_GetAngleUnits(lMeasUnitSystem)))
                    eRet = NativeLibGdk0lang.enumKeybType.eKeybNum;
                else
                    eRet = NativeLibGdk0lang.enumKeybType.eKeybAngDMS;
            } break;

            case eMuvLat:
            case eMuvLon: {
                if (NativeLibGdk0lang.MeasUnitUtils_IsDoubleAngleUnits(NativeLibGdk0lang.MeasUnitSystem_GetLatLonAngleUnits(lMeasUnitSystem)))
                    eRet = NativeLibGdk0lang.enumKeybType.eKeybNum;
                else
                    eRet = NativeLibGdk0lang.enumKeybType.eKeybAngDMS;
            } break;

            case eMuvTSAngle: {
                if (NativeLibGdk0lang.MeasUnitUtils_IsDoubleAngleUnits(NativeLibGdk0lang.MeasUnitSystem_GetTSAngleUnits(lMeasUnitSystem)))
                    eRet = NativeLibGdk0lang.enumKeybType.eKeybNum;
                else
                    eRet = NativeLibGdk0lang.enumKeybType.eKeybAngDMS;
            } break;

            case eMuvTxt:
                eRet = NativeLibGdk0lang.enumKeybType.eKeybTxt;
                break;

            case eMuvInt :
                eRet = NativeLibGdk0lang.enumKeybType.eKeybNum;
                break;

            case eMuvDouble:
            case eMuvTemp:
            case eMuvPress:
                eRet = NativeLibGdk0lang.enumKeybType.eKeybNum;
                break;

            // Kinds that reach the assertions, including eMuvVolPerDist, return eKeybTxt when
            // assertions are disabled.
            default: assert false;
        }

        NativeLibGdk0lang.MeasUnitSystem_Delete(lMeasUnitSystem);
        return eRet;
    }

    /**
     * setText() followed by reformat() rewrites numeric input into canonical form; the text kind
     * is stored as given.
     */
    public void setTextValue(String sText)
    {
        setText(sText);
        reformat();
    }

    public String getTextValue() {
        return getText().toString();
    }
    //////////////
    // static methods to set given group of coords

    public static void syncCoords(double dEast, double dNorth, GEditCoord1 coord1, GEditCoord2 coord2, boolean[] bCurrFirstCoordEast)
    {
        // Each edit receives both the east and the north value.
        coord1.setCoords(dEast, dNorth);
        coord2.setCoords(dEast, dNorth);
        // A given one-element array receives whether the first coordinate shown is east.
        if (bCurrFirstCoordEast != null)
        {
            long lMeasUnitSystem = NativeLibGdk0lang.MeasUnitSystem_New();
            NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(lMeasUnitSystem);
            // True only when the current display mode is eCdmEastNorth; the handle is deleted
            // right after the query.
            bCurrFirstCoordEast[0] = NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(lMeasUnitSystem) == NativeLibGdk0lang.enumCoordDisplayMode.eCdmEastNorth.m_iValue? true : false;
            NativeLibGdk0lang.MeasUnitSystem_Delete(lMeasUnitSystem);
        }
    }

    /**
     * Fills both edits as syncCoords() does, then each writes its mode label into its own label
     * view; bUseSlash appends to the existing label text.
     */
    public static void syncCoordsWithLabels(double dEast, double dNorth, GEditCoord1 coord1, GEditCoord2 coord2, int idsCoord1, int idsCoord2,
                                            boolean bUseSlash, boolean[] bEast, NativeLibGdk0lang.enumCoordLabelMode lMode)
    {
        syncCoords(dEast, dNorth, coord1, coord2, bEast);
        coord1.setLabelText(idsCoord1, bUseSlash, lMode);
        coord2.setLabelText(idsCoord2, bUseSlash, lMode);
    }

    // useful to query the east and north results when there are two coord edits

    public void loadCoords(GEditCoord1 coord1, GEditCoord2 coord2, Double dEast, Double dNorth, Boolean bCurrFirstCoordEast)
    {
        // call dummy values for getCoords()
        Double dDummyCoord1 = 1.7E200;
        Double dDummyCoord2 = 1.7E200;
        Boolean bVal1 = false;
        Boolean bVal2 = false;
        // setCoord() is called on each edit before its result coordinate and east flag are read
        // back.
        coord1.setCoord(dDummyCoord1, bVal1);
        coord2.setCoord(dDummyCoord2, bVal2);

        Double c1 = coord1.getResultCoord();
        Boolean coord1East = coord1.getResultCoord1East();
        Double c2 = coord2.getResultCoord();
        Boolean coord2East = coord2.getResultCoord2East();

        // check that one must be north an the other east
        assert (coord1East.booleanValue() != coord2East.booleanValue());

        // coord1East true means coord1 holds the east value.
        if (coord1East) {
            // Example: coord1East true with c1 500 and c2 300 gives resultEast 500 and resultNorth
            // 300; false swaps the roles.
            resultEast = c1;
            resultNorth = c2;
        } else {
            resultEast = c2;
            resultNorth = c1;
        }

        resultCoord1East = coord1East;
    }

    public static void syncMultiTypes(double dValue1, double dValue2, GEditMultiType control1, GEditMultiType control2, Boolean bFirstEdit)
    {
        // Only the eMuvCoord1/eMuvCoord2 pair is handled. When bResultFirstEast comes back false,
        // the values swap between the controls: 100 and 200 give control1 200 and control2 100.
        if (control1.getEditType() == NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1 &&
                control2.getEditType() == NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord2) {

            String[] sFirstFormat = new String[1];
            String[] sSecondFormat = new String[1];
            boolean[] bResultFirstEast = {false};

            NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(dValue1, dValue2, sFirstFormat, sSecondFormat, bResultFirstEast);

            // true if current first is really first
            // note swap in double but not strings
            control1.setValue(bResultFirstEast[0]? dValue1 : dValue2);
            control2.setValue(bResultFirstEast[0]? dValue2 : dValue1);
            return;
        }
        assert false;
    }

    /**
     * These getters reflect the last loadCoords() call.
     */
    public double getResultEast()
    {
        return resultEast;
    }
    public double getResultNorth()
    {
        return resultNorth;
    }
    public boolean getResultCoord1East()
    {
        return resultCoord1East;
    }
}
