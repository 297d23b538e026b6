/*
 * Lets the user edit the name and second description of a point whose native handle arrives in the
 * launching intent, using a JFragCodePFC fragment loaded with the GIS theme name of the point's
 * vertex source, if there is one. Confirm writes the two texts into the point and returns
 * RESULT_OK; Cancel returns RESULT_CANCELED. Both return the point handle, the cloud handle and
 * the fragment's code data. The BACK key and the ActionBar home item do not close the dialog.
 */
package lannebex.mercurio.toppick;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.JFragCodePFC;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgSmartTopPickPoint extends BaseCommActivity
{
    protected TextView titleText;
    JFragCodePFC codeFragment;

    protected Button confirmButton;
    protected Button cancelButton;

    // click listeners
    ThrottledClickListener confirmListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // When commitNewCode returns true, the dialog stays open and none of the steps below
            // run.
            if (codeFragment.commitNewCode())
                return;

            // The texts are read before saveFormText and validateCodeName run, and these read
            // values are the ones written into the point.
            String pointName = codeFragment.getNameText();
            String secondScript = codeFragment.getDescrText();

            // salvataggio variabili codice e ritorno alla dlg principale del rilievo
            codeFragment.saveFormText();
            codeFragment.validateCodeName();

            NativeLibGmw2dtgn.Egn_SetNome(topPoint, pointName);
            NativeLibGmw2dtgn.Egn_SetSecScri(topPoint, secondScript);

            // build intent and return the accept result
            Intent data = new Intent();

            data.putExtra("pPunTop", topPoint);
            data.putExtra("pPunTopCloud", topPointCloud);
            data.putExtra("pCodeTmpData", codeFragment.getCodeTmpData());

            setResult(RESULT_OK, data);
            finish();
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // build intent and return the cancel result
            Intent data = new Intent();

            // Sends the same three extras as confirm, so the caller can read the handles whichever
            // result it gets.
            data.putExtra("pPunTop", topPoint);
            data.putExtra("pPunTopCloud", topPointCloud);
            data.putExtra("pCodeTmpData", codeFragment.getCodeTmpData());

            setResult(RESULT_CANCELED, data);
            finish();
        }
    };

    // altri campi
    protected long topPoint = 0;
    /**
     * Native handles of the point and of its cloud; they stay 0 until onCreate reads them from the
     * intent or from the saved state.
     */
    protected long topPointCloud = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // base gui setup
        setContentView(R.layout.ltp_activity_mercurio_smarttoppickpoint);
        // The keyboard stays closed when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        titleText = (TextView) findViewById(R.id.dlgsmarttoppick_txtTitle);
        confirmButton = (Button) findViewById(R.id.dlgsmarttoppick_btnConferma);
        cancelButton = (Button) findViewById(R.id.dlgsmarttoppick_btnAnnulla);

        confirmButton.setOnClickListener(confirmListener);
        cancelButton.setOnClickListener(cancelListener);

        // ---------- lettura dati passati come extra ----------
        long tmpCodeData = 0;

        // On first creation all values come from the intent, and a missing extra gives 0. On
        // recreation only the two handles come back, since onSaveInstanceState saves nothing else,
        // so tmpCodeData stays 0 and the title is not set here.
        if (savedInstanceState == null)
        {
            Intent intent = getIntent();

            topPoint = intent.getLongExtra("pPunTop", 0);
            topPointCloud = intent.getLongExtra("pPunTopCloud", 0);            
            tmpCodeData = intent.getLongExtra("pCodeTmpData", 0); 

            // imposto il titolo
            titleText.setText(getResources().getString(R.string.SmartTopPick_TitlePick));
        }
        else 
        {
        	topPoint = savedInstanceState.getLong("pSavedPunTop");
        	topPointCloud = savedInstanceState.getLong("pSavedPunTopCloud");
        }
         
        // local gis handle query
        long hLib = NativeLibGmw8flce.GetLibGis();
        // When the vertex source is 0, the three GIS lookups are skipped and the theme name is
        // empty.
        long puntoEFontePunGis = NativeLibGmw2dtgn.Egn_GetEntVert(topPoint);

        // nome del tema GIS del vertice, se presente
        String nomeLayer = puntoEFontePunGis != 0
                ? NativeLibGmw2dtgis.LibGis_GetThemeNameFromTheme(hLib,
                        NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(hLib, NativeLibGmw2dtgis.LibGis_GetEnt(hLib, puntoEFontePunGis)))
                : "";

        // The fragment must already exist in the layout under this id; loadPoint runs after the
        // handles are set above, so it receives their current values.
        codeFragment = (JFragCodePFC) getFragmentManager().findFragmentById(R.id.dlgsmarttoppick_fragmentCode);
        codeFragment.loadPoint(false, topPoint, nomeLayer, tmpCodeData, 0, 0);
    }    

    @Override
    public void onSaveInstanceState(Bundle saveData)
    {    	
    	// These keys must match the ones read back in onCreate.
    	saveData.putLong("pSavedPunTop", topPoint);
    	saveData.putLong("pSavedPunTopCloud", topPointCloud);
    	
    	super.onSaveInstanceState(saveData);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e)
    {
        // For BACK the method returns before super.onKeyDown, so the default key handling is
        // skipped.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back disabilitato, usare Annulla.
            return false;
        }
        else
            return super.onKeyDown(keyCode, e);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	int itemid = item.getItemId();
    	
        if(itemid == android.R.id.home)
        {
            // Back disabilitato dalla ActionBar, usare Annulla.
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }
}
