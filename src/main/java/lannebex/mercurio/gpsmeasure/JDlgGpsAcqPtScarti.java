/*
 * Read-only dialog that shows the note text of a native item whose handle arrives in the "pPun"
 * intent extra. onCreate reads the note once through the native wrapper into a disabled text
 * field, so it can only be read. The exit button, the back key and the action-bar home button each
 * just finish the activity without setting a result, so the caller receives RESULT_CANCELED.
 */
package lannebex.mercurio.gpsmeasure;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

public class JDlgGpsAcqPtScarti extends BaseCommActivity {

    //------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lgm_activity_mercurio_acqptscarti);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Defaults to 0 when the extra is absent; the handle is used only to read the note just
        // below.
        punHandle = getIntent().getLongExtra("pPun", 0);

        noteEdit = findViewById(R.id.acqptscarti_edtScarti);
        exitButton = findViewById(R.id.acqptscarti_btnExit);

        noteEdit.setText( NativeLibGmw2dtgn.Egn_GetNote(punHandle) );

        noteEdit.setEnabled(false);

        exitButton.setOnClickListener(closeListener);
    }

    /**
     * Nothing extra is saved, because on recreation onCreate reads the handle from the intent
     * again and reloads the note.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back only closes the dialog; any other key keeps the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);

        finish();
        return true;
    }

    //------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != android.R.id.home)
            return super.onOptionsItemSelected(item);

        finish();
        return true;
    }

/*
 **************** CLICK ON CONTROL *****************************************************************
 */
    //================================ closeListener ===============================================
    View.OnClickListener closeListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {

                finish();
        }
    };

    //------------------------------------------------------------------------------------------------------------
    protected GEditTxt noteEdit;

    protected Button    exitButton;

    /**
     * Native item handle, read only in onCreate.
     */
    protected long  punHandle;
};
