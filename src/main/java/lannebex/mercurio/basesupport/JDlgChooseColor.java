/*
 * Lets the user pick a drawing colour as a palette index and returns it to the caller as the short
 * extra "iColorOut". The index can come from the preset buttons, from the ByLayer and ByBlock
 * buttons, or from the free colour picker, whose RGB value the native library converts to an
 * index. Each change stores the index in colorIndex and then calls updatePreview, which asks the
 * native library for the swatch colour and name. The index and the enabled flag survive recreation
 * through the saved-instance bundle.
 */
package lannebex.mercurio.basesupport;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgChooseColor extends ActionBarActivity {

    /**
     * Current selection, read by every path. Presets give 1–9 and 250–255, ByLayer gives 256 and
     * ByBlock gives 0, while the picker gives whatever the native RGB-to-index call returns.
     */
    private short colorIndex;
    /**
     * When false, onCreate disables the ByLayer and ByBlock buttons, so only concrete palette
     * indexes can be chosen from the buttons.
     */
    private boolean colorEnabled;
    private JColorPickerView colorPicker;
    /**
     * onCreate clamps this into the range 3–30, so the starting value 1.0f becomes 3.
     */
    private float zoomLevel = 1.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lbs_activity_mercurio_choosecolor);
        colorPicker = (JColorPickerView) findViewById(R.id.choosecolor_jcolorView);
        btnOk = (Button) findViewById(R.id.choosecolor_btnOk);
        btnColor1 = (Button) findViewById(R.id.choosecolor_btnColor1);
        btnColor2 = (Button) findViewById(R.id.choosecolor_btnColor2);
        btnColor3 = (Button) findViewById(R.id.choosecolor_btnColor3);
        btnColor4 = (Button) findViewById(R.id.choosecolor_btnColor4);
        btnColor5 = (Button) findViewById(R.id.choosecolor_btnColor5);
        btnColor6 = (Button) findViewById(R.id.choosecolor_btnColor6);
        btnColor7 = (Button) findViewById(R.id.choosecolor_btnColor7);
        btnColor8 = (Button) findViewById(R.id.choosecolor_btnColor8);
        btnColor9 = (Button) findViewById(R.id.choosecolor_btnColor9);
        btnColor250 = (Button) findViewById(R.id.choosecolor_btnColor250);
        btnColor251 = (Button) findViewById(R.id.choosecolor_btnColor251);
        btnColor252 = (Button) findViewById(R.id.choosecolor_btnColor252);
        btnColor253 = (Button) findViewById(R.id.choosecolor_btnColor253);
        btnColor254 = (Button) findViewById(R.id.choosecolor_btnColor254);
        btnColor255 = (Button) findViewById(R.id.choosecolor_btnColor255);
        btnByLayer = (Button) findViewById(R.id.choosecolor_btnByLayer);
        btnByBlock = (Button) findViewById(R.id.choosecolor_btnByBlock);
        btnColorPreview = (Button) findViewById(R.id.choosecolor_btnColor);
        txtSelectedColor = (TextView) findViewById(R.id.choosecolor_colSelez);
        // One shared listener serves every preset and special button and tells them apart by view
        // id, so a new button needs its field, its lookup here, its registration below and a
        // branch in colorButtonListener.
        colorPicker.setOnColorChangedListener(colorChangeListener);
        btnOk.setOnClickListener(okListener);
        btnColor1.setOnClickListener(colorButtonListener);
        btnColor2.setOnClickListener(colorButtonListener);
        btnColor3.setOnClickListener(colorButtonListener);
        btnColor4.setOnClickListener(colorButtonListener);
        btnColor5.setOnClickListener(colorButtonListener);
        btnColor6.setOnClickListener(colorButtonListener);
        btnColor7.setOnClickListener(colorButtonListener);
        btnColor8.setOnClickListener(colorButtonListener);
        btnColor9.setOnClickListener(colorButtonListener);
        btnColor250.setOnClickListener(colorButtonListener);
        btnColor251.setOnClickListener(colorButtonListener);
        btnColor252.setOnClickListener(colorButtonListener);
        btnColor253.setOnClickListener(colorButtonListener);
        btnColor254.setOnClickListener(colorButtonListener);
        btnColor255.setOnClickListener(colorButtonListener);
        btnByLayer.setOnClickListener(colorButtonListener);
        btnByBlock.setOnClickListener(colorButtonListener);

        // A saved bundle takes precedence over the intent, so a choice made before recreation is
        // not reset to the caller's value. Without either source the index defaults to 1 and the
        // flag to false.
        if (savedInstanceState != null) {
            colorIndex = savedInstanceState.getShort("iSavedColor");
            colorEnabled = savedInstanceState.getBoolean("iSavedEnabled");
        } else {
            colorIndex = getIntent().getShortExtra("iColorIn", (short) 1);
            colorEnabled = getIntent().getBooleanExtra("bColorEnable", false);
        }

        if (!colorEnabled) {
            btnByLayer.setEnabled(false);
            btnByBlock.setEnabled(false);
        }

        if (zoomLevel < 3) {
            zoomLevel = 3;
        }
        if (zoomLevel > 30) {
            zoomLevel = 30;
        }

        // Of the preset buttons, only button 7 gets its background computed here, from the native
        // palette.
        int color = indexToArgb((short) 7);
        btnColor7.setBackgroundColor(color);
        // Must run after colorIndex is set above, because the preview and label are derived from
        // it.
        updatePreview();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the ones read in onCreate, or the restore falls back to zero and
        // false.
        savedInstanceState.putShort("iSavedColor", colorIndex);
        savedInstanceState.putBoolean("iSavedEnabled", colorEnabled);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the dialog with RESULT_CANCELED and no intent, so the caller keeps its
        // previous colour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The picker reports a full ARGB int. Its alpha is dropped and the remaining 0xRRGGBB value is
     * handed to the native library to get an index.
     */
    JColorPickerView.ColorChangedListener colorChangeListener = new JColorPickerView.ColorChangedListener() {
        @Override
        public void onColorChanged(int fullRgb) {
            int rgbOnly = packRgb(fullRgb);
            colorIndex = NativeLibGcd6cden.GcadEng_RGB_to_Index(rgbOnly);
            updatePreview();
        }

        private int packRgb(int argb) {
            int blue = blueOf(argb);
            int green = greenOf(argb);
            int red = redOf(argb);
            // For example, 0xFF123456 yields red 0x12, green 0x34 and blue 0x56, which repack to
            // 0x123456 with the alpha byte gone.
            return (red << 16) | (green << 8) | blue;
        }

        int redOf(int color) {
            return (color & 0x00FF0000) >> 16;
        }

        int greenOf(int color) {
            return (color & 0x0000FF00) >> 8;
        }

        int blueOf(int color) {
            return color & 0x000000FF;
        }
    };

    /**
     * Converts an index to an opaque colour for the swatches. Indexes 0 (ByBlock) and 256
     * (ByLayer) have no palette colour of their own here, so both are drawn with index 255's
     * colour before the native lookup.
     */
    protected int indexToArgb(short colorIdx) {
        if (colorIdx == 0 || colorIdx == 256) {
            colorIdx = 255;
        }

        // The native result is split with the extract helpers below, which read it as 0xRRGGBB.
        int rgb = NativeLibGcd6cden.GcadEng_Index_to_RGB(colorIdx);
        int red = extractRed(rgb);
        int green = extractGreen(rgb);
        int blue = extractBlue(rgb);
        return 0xFF000000 | (blue << 16) | (green << 8) | red;
    }

    /**
     * A click on an id not listed below leaves colorIndex unchanged but still refreshes the
     * preview.
     */
    ThrottledClickListener colorButtonListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            int clickedId = v.getId();
            if (clickedId == R.id.choosecolor_btnColor1) {
                colorIndex = 1;
            } else if (clickedId == R.id.choosecolor_btnColor2) {
                colorIndex = 2;
            } else if (clickedId == R.id.choosecolor_btnColor3) {
                colorIndex = 3;
            } else if (clickedId == R.id.choosecolor_btnColor4) {
                colorIndex = 4;
            } else if (clickedId == R.id.choosecolor_btnColor5) {
                colorIndex = 5;
            } else if (clickedId == R.id.choosecolor_btnColor6) {
                colorIndex = 6;
            } else if (clickedId == R.id.choosecolor_btnColor7) {
                colorIndex = 7;
            } else if (clickedId == R.id.choosecolor_btnColor8) {
                colorIndex = 8;
            } else if (clickedId == R.id.choosecolor_btnColor9) {
                colorIndex = 9;
            } else if (clickedId == R.id.choosecolor_btnColor250) {
                colorIndex = 250;
            } else if (clickedId == R.id.choosecolor_btnColor251) {
                colorIndex = 251;
            } else if (clickedId == R.id.choosecolor_btnColor252) {
                colorIndex = 252;
            } else if (clickedId == R.id.choosecolor_btnColor253) {
                colorIndex = 253;
            } else if (clickedId == R.id.choosecolor_btnColor254) {
                colorIndex = 254;
            } else if (clickedId == R.id.choosecolor_btnColor255) {
                colorIndex = 255;
            } else if (clickedId == R.id.choosecolor_btnByLayer) {
                // 256 is the value this dialog uses for ByLayer, and the button is disabled unless
                // the caller enabled it.
                colorIndex = 256;
            } else if (clickedId == R.id.choosecolor_btnByBlock) {
                // 0 is the value used for ByBlock, and indexToArgb previews it like 256.
                colorIndex = 0;
            }
            updatePreview();
        }
    };

    /**
     * Refreshes both the swatch and its label from colorIndex. The name comes from the native
     * engine handle, so the native engine must be available whenever this runs.
     */
    private void updatePreview() {
        int color = indexToArgb(colorIndex);
        String colorName = NativeLibGcd6cden.GcadEng_GetColorName(NativeLibGmw8flce.GetCadEng(), colorIndex);
        btnColorPreview.setBackgroundColor(color);
        txtSelectedColor.setText(colorName);
    }

    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Intent intent = new Intent();
            // colorIndex is a short, so the caller must read the extra as a short.
            intent.putExtra("iColorOut", colorIndex);
            setResult(RESULT_OK, intent);
            finish();
        }
    };


    /**
     * Takes bits 16–23, so 0x123456 gives 0x12.
     */
    protected int extractRed(int rgb) {
        return (rgb & 0x00FF0000) >> 16;
    }

    protected int extractGreen(int rgb) {
        return (rgb & 0x0000FF00) >> 8;
    }

    /**
     * Takes the low byte, so 0x123456 gives 0x56.
     */
    protected int extractBlue(int rgb) {
        return rgb & 0x000000FF;
    }

    /**
     * View references filled in onCreate. They are null before setContentView runs, so
     * updatePreview cannot be called earlier.
     */
    TextView txtSelectedColor;
    Button btnColor1;
    Button btnColor2;
    Button btnColor3;
    Button btnColor4;
    Button btnColor5;
    Button btnColor6;
    Button btnColor7;
    Button btnColor8;
    Button btnColor9;
    Button btnColor250;
    Button btnColor251;
    Button btnColor252;
    Button btnColor253;
    Button btnColor254;
    Button btnColor255;
    Button btnByLayer;
    Button btnByBlock;
    Button btnColorPreview;
    Button btnOk;

}
