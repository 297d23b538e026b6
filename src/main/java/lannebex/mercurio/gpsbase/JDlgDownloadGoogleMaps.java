/*
 * Lets the user choose a center coordinate and image settings for a map image, then opens
 * JDlgGoogleMaps with them. Coordinates are typed in, taken from the latest GPS fix, or taken from
 * a point picked in JDlgSelPunTree (request 501). The download button checks them before starting
 * the map screen (request 500). Image size, zoom, type and format are read from the "ImageEth" INI
 * section on a fresh start, restored from the saved bundle after recreation, and written back to
 * the INI just before the map opens; a RESULT_OK from the map screen also closes this screen with
 * RESULT_OK.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.RangeInputFilter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.basesupport.component.edit.GEditLat;
import lannebex.mercurio.basesupport.component.edit.GEditLon;
import lannebex.mercurio.libcommonbase.JDlgSelPunTree;
import lannebex.mercurio.libcommonbase.MeasureActivity;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgDownloadGoogleMaps extends MeasureActivity
{
    private Button gpsMeasureButton, pickPointButton, downloadButton;
    private GEditLat latEdit;
    private GEditLon lonEdit;
    private GEditInt widthEdit, heightEdit;
    private Spinner dataFromSpinner, coordTypeSpinner, formatSpinner, zoomSpinner, typeSpinner;
    private TextView limitText;
    /**
     * The measured size of this layout plus its margins becomes the upper bound for the width and
     * height inputs; see layoutChangeListener.
     */
    private RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lgb_activity_mercurio_showgooglemap);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mainLayout = findViewById(R.id.dlgshowgmap_mainLayout);
        dataFromSpinner = findViewById(R.id.dlgshowgmap_spnDataFrom);
        coordTypeSpinner = findViewById(R.id.dlgshowgmap_spnTypeCoord);
        formatSpinner = findViewById(R.id.dlgshowgmap_spnFormat);
        zoomSpinner = findViewById(R.id.dlgshowgmap_spnZoom);
        typeSpinner = findViewById(R.id.dlgshowgmap_spnType);
        widthEdit = findViewById(R.id.dlgshowgmap_edtW);
        heightEdit = findViewById(R.id.dlgshowgmap_edtH);
        limitText = findViewById(R.id.dlgshowgmap_txtLimit);
        latEdit = findViewById(R.id.dlgshowgmap_edtLat);
        lonEdit = findViewById(R.id.dlgshowgmap_edtLon);
        pickPointButton = findViewById(R.id.dlgshowgmap_btnFromPnt);
        gpsMeasureButton = findViewById(R.id.dlgshowgmap_btnGpsMeas);
        downloadButton = findViewById(R.id.dlgshowgmap_btnDownload);

        // default values
        int nDataFrom = 0, nCoordType = 0, nImgDimensW = 1, nImgDimensH = 1, nImgFormat = 1, nImgZoom = 0, nImgType = 2;
        // Without saved state both coordinates start at 1.7E200, the same value the GPS button
        // sets when the last fix has no valid coordinate.
        double dLatitudine = 1.7E200, dLongitudine = 1.7E200;
        // A null bundle means a fresh start, so image settings come from the INI with 320x320 as
        // the default size, while data source, coordinate type and coordinates keep the defaults
        // above. After recreation every value comes from the bundle, under the keys written by
        // onSaveInstanceState.
        if (savedInstanceState == null)
        {
            nImgDimensW = NativeLibGdk1io.GetIntValueFromIni("ImageEth", "DimensioneW", 320);
            nImgDimensH = NativeLibGdk1io.GetIntValueFromIni("ImageEth", "DimensioneH", 320);
            // Zoom is stored as the spinner position, not as the zoom level; openGoogleMap derives
            // the level as 19 minus this position.
            nImgZoom = NativeLibGdk1io.GetIntValueFromIni("ImageEth", "Zoom", nImgZoom);
            nImgType = NativeLibGdk1io.GetIntValueFromIni("ImageEth", "Tipo", nImgType);
            nImgFormat = NativeLibGdk1io.GetIntValueFromIni("ImageEth", "Formato", nImgFormat);
        }
        else
        {
            nDataFrom = savedInstanceState.getInt("nDataFrom", nDataFrom);
            nCoordType = savedInstanceState.getInt("nCoordType", nCoordType);
            nImgDimensW = savedInstanceState.getInt("nImgDimensW", nImgDimensW);
            nImgDimensH = savedInstanceState.getInt("nImgDimensH", nImgDimensH);
            nImgFormat = savedInstanceState.getInt("nImgFormat", nImgFormat);
            nImgZoom = savedInstanceState.getInt("nImgZoom", nImgZoom);
            nImgType = savedInstanceState.getInt("nImgType", nImgType);
            dLatitudine = savedInstanceState.getDouble("dLatitud", dLatitudine);
            dLongitudine = savedInstanceState.getDouble("dLongitud", dLongitudine);
        }
        // Spinner selections are positions, so stored integers must stay within each spinner's
        // entry count.
        dataFromSpinner.setSelection(nDataFrom);
        coordTypeSpinner.setSelection(nCoordType);
        widthEdit.setValue(nImgDimensW);
        heightEdit.setValue(nImgDimensH);

        WindowManager windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        formatSpinner.setSelection(nImgFormat);
        zoomSpinner.setSelection(nImgZoom);
        typeSpinner.setSelection(nImgType);
        setCoordinates(dLatitudine, dLongitudine);

        // listeners
        pickPointButton.setOnClickListener(pickPointListener);
        gpsMeasureButton.setOnClickListener(gpsMeasureListener);
        downloadButton.setOnClickListener(downloadListener);
        // The size limits are filled in after the first layout, because the layout has no measured
        // size yet during onCreate.
        mainLayout.addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // These keys must match the ones read in onCreate; a renamed key there silently falls back
        // to the defaults.
        savedInstanceState.putInt("nDataFrom", dataFromSpinner.getSelectedItemPosition());
        savedInstanceState.putInt("nCoordType", coordTypeSpinner.getSelectedItemPosition());
        // Width and height are truncated to int before they are stored.
        int nImgDimensW = (int)widthEdit.getValue(), nImgDimensH = (int)heightEdit.getValue();
        savedInstanceState.putInt("nImgDimensW", nImgDimensW);
        savedInstanceState.putInt("nImgDimensH", nImgDimensH);
        savedInstanceState.putInt("nImgFormat", formatSpinner.getSelectedItemPosition());
        savedInstanceState.putInt("nImgZoom", zoomSpinner.getSelectedItemPosition());
        savedInstanceState.putInt("nImgType", typeSpinner.getSelectedItemPosition());
        savedInstanceState.putDouble("dLatitud", latEdit.getValue());
        savedInstanceState.putDouble("dLongitud", lonEdit.getValue());

        super.onSaveInstanceState(savedInstanceState);
    }

    private void setCoordinates(double dLatitudine, double dLongitudine)
    {
        latEdit.setValue( dLatitudine);
        lonEdit.setValue(dLongitudine);
    }

    View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            // Only the first layout pass, when the old bounds are all zero, sets the limits; later
            // layout changes leave the first limits in place.
            if ((oldLeft != 0) || (oldTop != 0) || (oldRight != 0) || (oldBottom != 0))
                return;
            // The limit is the measured size plus margins; for example a 1000x600 layout with
            // 16-pixel margins on each side gives a 1032x632 limit.
            int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mainLayout.getLayoutParams();
            w += lp.leftMargin + lp.rightMargin;
            h += lp.topMargin + lp.bottomMargin;
            // RangeInputFilter gets 1 as the lower bound and the computed size as the upper bound
            // for each edit.
            widthEdit.setFilters(new InputFilter[] { new RangeInputFilter(1.0, w) });
            heightEdit.setFilters(new InputFilter[] { new RangeInputFilter(1.0, h) });
            // Locale.US keeps the number formatting of the limit text independent of the device
            // locale.
            String limit = String.format(java.util.Locale.US, getResources().getString(R.string.DwnldGoogleMap_Limit), w, h);
            limitText.setText(limit);
        }
    };

    ThrottledClickListener pickPointListener = new ThrottledClickListener() {
        @Override public void onThrottledClick(View v) {
            Intent intent = new Intent(JDlgDownloadGoogleMaps.this, JDlgSelPunTree.class);
            intent.putExtra( "bSingleSelection", true );
            // Single selection is requested; onActivityResult handles request code 501 and reads
            // the chosen element handle from the "pEgnSel" extra.
            startActivityForResult(intent, 501);
        }
    };

    ThrottledClickListener gpsMeasureListener = new ThrottledClickListener() {
        @Override public void onThrottledClick(View v) {
            // When the GPS instrument's protocol is not valid nothing happens, so the fields keep
            // their values.
            long hStrumentoGPS = NativeLibGmw8flce.GetStrumentiGps();
            if (NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(hStrumentoGPS))
            {
                // The data object is created here and is owned by this listener; it is deleted
                // right after the coordinates are read.
                long hDati = NativeLibGmw3dtsa.ISatAllGpsData_New();
                NativeLibGmw4cmsa.CEStrumentiGps_GetLastGpsDataReceived(hStrumentoGPS, hDati);
                boolean bValidCoord = NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(hDati);
                // If the last fix has no valid coordinate, both fields are set to 1.7E200, the
                // same start value onCreate uses.
                double dLatitud = (bValidCoord ? NativeLibGmw3dtsa.ISatAllGpsData_GetLatMis(hDati) : 1.7E200);
                double dLongitud = (bValidCoord ? NativeLibGmw3dtsa.ISatAllGpsData_GetLongitMis(hDati) : 1.7E200);
                setCoordinates( dLatitud, dLongitud);
                NativeLibGmw3dtsa.ISatAllGpsData_Delete(hDati);
            }
        }
    };

    ThrottledClickListener downloadListener = new ThrottledClickListener() {
        @Override public void onThrottledClick(View v)
        {
            // Coordinates are read before the conversion check, through getLatitude and
            // getLongitude.
            double dLatitudine = getLatitude(), dLongitudine = getLongitude();

            // a valid coordinate conversion is required before opening the map
            long hDatConv = NativeLibGmw3dtgp.LibGps_GetCurrValidConvCoord(NativeLibGmw8flce.GetLibGps());
            // A zero handle means there is no current valid coordinate conversion, so an error
            // toast is shown instead of checking the coordinates.
            if (hDatConv != 0)
            {
                // If either coordinate fails NativeLibMercurio.isWithinLimit, the download stops
                // with an error toast.
                if (!NativeLibMercurio.isWithinLimit(dLatitudine) || !NativeLibMercurio.isWithinLimit(dLongitudine))
                    CustomToast.makeErrorToast(JDlgDownloadGoogleMaps.this, R.string.ToastMsgGMapCoordErr, Toast.LENGTH_LONG).show();
                else
                    openGoogleMap(dLatitudine, dLongitudine);
            }
            else
                CustomToast.makeErrorToast(JDlgDownloadGoogleMaps.this, R.string.ToastMsgGMapDatiErr, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Returns the latitude field's value passed through NativeLibGc2cogr.AngSesdFromRadi;
     * getLongitude applies the same conversion to the longitude field.
     */
    private double getLatitude()
    {
        double dLatitudine = latEdit.getValue();
        return NativeLibGc2cogr.AngSesdFromRadi(dLatitudine);
    }

    private double getLongitude()
    {
        double dLongitudine = lonEdit.getValue();
        return NativeLibGc2cogr.AngSesdFromRadi( dLongitudine );
    }

    private void openGoogleMap(double dLatitudine, double dLongitudine)
    {
        // A result other than 0 (success) from the Play services check stops here with an error
        // toast, before any INI write or intent.
        if (0 != com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getApplicationContext()))
        {
            CustomToast.makeErrorToast(this, R.string.ToastMsgErrNoGoogleService, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, JDlgGoogleMaps.class);
        int nDataFrom = dataFromSpinner.getSelectedItemPosition();
        int nCoordType = coordTypeSpinner.getSelectedItemPosition();
        int nImgFormat = formatSpinner.getSelectedItemPosition();
        // The zoom spinner runs in reverse order: position 0 sends zoom 19, and position 5 sends
        // 14.
        int nImgZoom = 19-zoomSpinner.getSelectedItemPosition();
        int nImgType = typeSpinner.getSelectedItemPosition();
        // The coordinates sent are read again from the fields through the same conversions.
        double dLatitud = getLatitude(), dLongitud = getLongitude();
        int nImgDimensW = (int)widthEdit.getValue(), nImgDimensH = (int)heightEdit.getValue();

        // The settings are saved before the map opens, so the next fresh start shows them. Zoom is
        // saved as the spinner position so that onCreate can select it directly.
        NativeLibGdk1io.WriteIntValueInIni("ImageEth", "DimensioneW", nImgDimensW);
        NativeLibGdk1io.WriteIntValueInIni("ImageEth", "DimensioneH", nImgDimensH);
        NativeLibGdk1io.WriteIntValueInIni("ImageEth", "Zoom", zoomSpinner.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni("ImageEth", "Tipo", nImgType);
        NativeLibGdk1io.WriteIntValueInIni("ImageEth", "Formato", nImgFormat);

        intent.putExtra("nDataFrom", nDataFrom);
        intent.putExtra("nCoordType", nCoordType);
        intent.putExtra("nImgDimensW", nImgDimensW);
        intent.putExtra("nImgDimensH", nImgDimensH);
        intent.putExtra("nImgFormat", nImgFormat);
        intent.putExtra("nImgZoom", nImgZoom);
        intent.putExtra("nImgType", nImgType);
        intent.putExtra("dLatitud", dLatitud);
        intent.putExtra("dLongitud", dLongitud);

        // Request code 500 lets onActivityResult close this screen with RESULT_OK when the map
        // screen succeeds.
        startActivityForResult(intent, 500);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // handle back button
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back finishes with RESULT_CANCELED and returns before the default key handling runs.
            setResult(Activity.RESULT_CANCELED, null);
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The action bar's home button cancels the same way as Back.
        if (id == android.R.id.home)
        {
            setResult(Activity.RESULT_CANCELED, null);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 500)
        {
            // Any result other than OK from the map screen leaves this screen open for another
            // try.
            if (resultCode == Activity.RESULT_OK)
            {
                setResult(Activity.RESULT_OK, null);
                finish();
            }
        }
        else if (requestCode == 501)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The picked element is a native handle, and a missing extra gives 0. An element
                // of the GPS point type supplies latitude and longitude directly.
                long hEgn = data.getLongExtra("pEgnSel", 0);
                if (NativeLibGmw2dtgn.Egn_GetEgnType( hEgn ) == NativeLibGmw2dtgn.enumEgnType.eEtPunGps.m_iValue)
                {
                    double dLat = NativeLibGmw3dtgp.PunGps_GetLat(hEgn);
                    double dLon = NativeLibGmw3dtgp.PunGps_GetLong(hEgn);
                    setCoordinates(dLat, dLon);
                }
                else
                {
                    // Other elements hold plane coordinates. These are converted through the
                    // current valid conversion into a three-element array, and only the first two
                    // entries are used.
                    long hDatConv = NativeLibGmw3dtgp.LibGps_GetCurrValidConvCoord(NativeLibGmw8flce.GetLibGps());
                    double dEst = NativeLibGmw2dtgn.Egn_GetCoordX(hEgn), dNord = NativeLibGmw2dtgn.Egn_GetCoordY(hEgn), dH = NativeLibGmw2dtgn.Egn_GetCoordZ(hEgn);
                    double[] darrGrafCoords= new double[3];
                    NativeLibGc2cogr.ConvCoord_PlanAttToGrafGps(hDatConv, dEst, dNord, dH, 0, darrGrafCoords);
                    double latitudine = darrGrafCoords[0], longitudine = darrGrafCoords[1];
                    setCoordinates(latitudine, longitudine);
                }
            }
        }
        // super is called for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
