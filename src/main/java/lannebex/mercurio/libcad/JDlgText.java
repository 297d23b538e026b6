/*
 * Collects text to place at a position given by the launching intent: content, height, width
 * scale, rotation, oblique angle, style, justification and two flags. Height and width scale start
 * from the engine's current text style, and the style spinner lists every engine style with the
 * current one selected. Saved instance state overrides these starting values. Fields hold the
 * state, and transferData copies it to or from the widgets. OK validates the numeric editors and
 * returns everything as extras on the launching intent, with the text split into lines, while Back
 * cancels.
 */
package lannebex.mercurio.libcad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditPosGeomAngle;
import lannebex.mercurio.basesupport.component.edit.GEditScale;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgText extends ActionBarActivity {

    GEditTxt textEdit;
    GEditDist altEdit;

    GEditScale widthEdit;
    GEditPosGeomAngle rotEdit;
    GEditPosGeomAngle angleEdit;
    Button okButton;
    /**
     * Insertion point received in dTextX, dTextY and dTextZ and passed back unchanged in the
     * result.
     */
    double posX, posY, posZ;
    ArrayAdapter<String> styleAdapter;
    Spinner styleSpinner;
    Spinner justifySpinner;
    CheckBox capCheck;
    CheckBox indCheck;

    // stato
    String text;
    double height;
    double widthScale;
    double rotate;
    double oblique;
    /**
     * Spinner position of the chosen style, -1 until the current engine style is found.
     */
    int style;
    int curJustify;
    boolean textCap;
    boolean textInd;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcad_activity_mercurio_text);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        textEdit = findViewById(R.id.text_editText);
        altEdit = findViewById(R.id.text_editAlt);
        rotEdit = findViewById(R.id.text_editRot);
        widthEdit = findViewById(R.id.text_editLarg);
        angleEdit = findViewById(R.id.text_editAng);
        styleSpinner = findViewById(R.id.text_spnStyle);
        justifySpinner = findViewById(R.id.text_spnGiu);
        capCheck = findViewById(R.id.text_chkCap);
        indCheck = findViewById(R.id.text_chkInd);
        okButton = findViewById(R.id.text_btnOk);
        okButton.setOnClickListener(okListener);

        styleAdapter = new ArrayAdapter<String>(this, R.layout.lcad_listrow);

        posX = posY = posZ = 1.7E200;
        Intent intent = getIntent();
        // Missing extras read as 0, replacing the value assigned just above.
        posX = intent.getDoubleExtra("dTextX", 0);
        posY = intent.getDoubleExtra("dTextY", 0);
        posZ = intent.getDoubleExtra("dTextZ", 0);
        long hCadEng = NativeLibGmw8flce.GetCadEng();
        long hCurStyle = NativeLibGcd6cden.GcadEng_GetCurStyle(hCadEng);
        // A fresh dialog starts with the height and width scale of the engine's current style.
        height = NativeLibGcd6cden
                .GcadEng_GetStyleHeight(hCurStyle);
        widthScale = NativeLibGcd6cden
                .GcadEng_GetStyleWidthScale(hCurStyle);

        // A fresh dialog always starts with zero rotation, zero oblique angle, the first
        // justification and both flags off.
        rotate = 0;
        oblique = 0;
        curJustify = 0;
        textCap = false;
        textInd = false;
        style = -1;
        //--- riempie l'elenco degli stili
        int nStyles = NativeLibGcd6cden.GcadEng_GetNoStyles(hCadEng);
        // Adapter order follows engine index order, so style is both a spinner position and an
        // engine style index, and the handle comparison marks the current style. For example,
        // three styles with the current one at index 2 give style = 2.
        for (int i = 0; i < nStyles; i++) {
            long hStyle = NativeLibGcd6cden.GcadEng_GetStyleFromIndex(
                    hCadEng, i);
            String name = NativeLibGcd6cden.GcadEng_GetStyleName(hCadEng, i);
            if (hStyle == hCurStyle)
                style = i;
            styleAdapter.add(name);
        }
        // A restored bundle overrides text, height, style and the rest; on a fresh start text
        // stays null.
        if (savedInstanceState != null) {
            // ripristina lo stato salvato
            text = savedInstanceState.getString("Text");
            curJustify = savedInstanceState.getInt("CurJus");
            height = savedInstanceState.getDouble("Height");
            style = savedInstanceState.getInt("Style");
            widthScale = savedInstanceState.getDouble("WidthScale");
            rotate = savedInstanceState.getDouble("Rotate");
            oblique = savedInstanceState.getDouble("Oblique");
            textCap = savedInstanceState.getBoolean("TextCap");
            textInd = savedInstanceState.getBoolean("TextInd");
        }

        styleSpinner.setAdapter(styleAdapter);
        // No style matched, which includes the case of no styles at all, so position 0 is used.
        if (style == -1)
            style = 0;
        // Runs after the adapter is attached, so setSelection(style) selects among the listed
        // styles.
        transferData(false);
    }

    /**
     * save true reads widgets into fields, and false writes fields into widgets.
     */
    private void transferData(boolean save) {
        NativeLibGmw8flce.GetCadEng();
        if (save) {
            text = textEdit.getText().toString();
            height = altEdit.getValue();
            widthScale = widthEdit.getValue();
            rotate = rotEdit.getValue();
            oblique = angleEdit.getValue();
            curJustify = justifySpinner.getSelectedItemPosition();
            style = styleSpinner.getSelectedItemPosition();
            textCap = capCheck.isChecked();
            textInd = indCheck.isChecked();
        } else {
            textEdit.setText(text);
            altEdit.setValue(height);
            widthEdit.setValue(widthScale);
            rotEdit.setValue(rotate);
            angleEdit.setValue(oblique);
            justifySpinner.setSelection(curJustify);
            styleSpinner.setSelection(style);
            capCheck.setChecked(textCap);
            indCheck.setChecked(textInd);
        }
    }

    View.OnClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            String msg = getResources().getString(R.string.AlertMsgEmptyData);
            // All four numeric editors must be non-empty, otherwise the dialog stays open.
            // Checking stops at the first empty one.
            if (rotEdit.checkNotEmpty(msg) && altEdit.checkNotEmpty(msg) && angleEdit.checkNotEmpty(msg) && widthEdit.checkNotEmpty(msg)) {
                transferData(true);
                // The result reuses the launching intent, so its original extras travel back along
                // with the new ones.
                Intent intent = getIntent();
                // dati posizione ricevuti in ingresso
                intent.putExtra("dTextX", posX);
                intent.putExtra("dTextY", posY);
                intent.putExtra("dTextZ", posZ);
                //--- dati jdlgtext
                //elenco righe del testo inserito
                String[] TextCreated = textEdit.getText().toString().split("\n");
                // Java's split drops trailing empty strings. "A\nB" and "A\nB\n" both give 2
                // lines, while an empty text gives one empty line.
                intent.putExtra("iNoTexts_Intent", TextCreated.length);
                intent.putExtra("TextCreated_Intent", TextCreated);
                intent.putExtra("IntentCurJus_Intent", curJustify);
                intent.putExtra("Height_Intent", height);
                intent.putExtra("WidthScale_Intent", widthScale);
                intent.putExtra("Rotate_Intent", rotate);
                intent.putExtra("Oblique_Intent", oblique);
                // Style is the spinner position, which matches the engine style index.
                intent.putExtra("Style_Intent", style);
                intent.putExtra("TextCap_Intent", textCap);
                intent.putExtra("TextInd_Intent", textInd);

                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    /*
     * Metodo che viene chiamato quando l'activty riprende il controllo dopo una pausa
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /*
     * Metodo che viene chiamato quando si cambia orientamento
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Widgets are read into the fields before the fields are written to the bundle.
        transferData(true);
        bundle.putString("Text", text);
        bundle.putInt("CurJus", curJustify);
        bundle.putDouble("Height", height);
        bundle.putInt("Style", style);
        bundle.putDouble("WidthScale", widthScale);
        bundle.putDouble("Rotate", rotate);
        bundle.putDouble("Oblique", oblique);
        bundle.putBoolean("TextCap", textCap);
        bundle.putBoolean("TextInd", textInd);
    }

    @Override
    public boolean onKeyDown(int nKeyCode, KeyEvent event) {
        boolean bRet;
        // Back ends the dialog with RESULT_CANCELED and returns false; other keys get the default
        // handling.
        switch (nKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                //------ Termine del Dialog
                setResult(RESULT_CANCELED);
                finish();
                bRet = false;
                break;

            default:
                bRet = super.onKeyDown(nKeyCode, event);
                break;
        }
        return bRet;
    }

}
