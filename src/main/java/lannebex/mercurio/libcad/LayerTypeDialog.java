/*
 * Shared base for the layer and line-type list activities. A subclass picks the content layout
 * with setLayout before this onCreate runs, and that layout decides which set of view ids is bound
 * to the filter spinner and the four buttons. showAlert displays a simple error dialog.
 */
package lannebex.mercurio.libcad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.main.R;

public abstract class LayerTypeDialog extends ActionBarActivity {
    protected int layout;
    protected Spinner filterSpinner;
    protected Button addButton;
    protected Button deleteButton;
    protected Button currentButton;
    protected Button okButton;

    public void setLayout(int aLayout) {
        layout = aLayout;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout must already be set here, because setContentView uses whatever setLayout stored.
        setContentView(layout);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Only the layers layout selects the layers_ ids. Any other layout is bound with ltypes_
        // ids; for example, the add button becomes ltypes_btnLoad.
        boolean isLayer = layout == R.layout.lcad_activity_mercurio_layers;
        int idAdd = isLayer ? R.id.layers_btnNew :  R.id.ltypes_btnLoad;
        int idDel = isLayer ? R.id.layers_btnDel : R.id.ltypes_btnDel;
        int idCur = isLayer ? R.id.layers_btnCur : R.id.ltypes_btnCur;
        int idOk = isLayer ? R.id.layers_btnOk : R.id.ltypes_btnOk;
        int idFil = isLayer ? R.id.layers_spnFiltro : R.id.ltypes_spnFiltro;

        filterSpinner = findViewById(idFil);
        addButton = findViewById(idAdd);
        deleteButton = findViewById(idDel);
        currentButton = findViewById(idCur);
        okButton = findViewById(idOk);
    }

    /**
     * Mostra messaggi di errore
     */
    protected void showAlert(View theView, int titleString, int errStr) {
        // Title and message are string resource ids. The dialog uses the view's context, and its
        // single OK button only dismisses it.
        AlertDialog.Builder alert = new AlertDialog.Builder(theView
                .getContext());
        alert.setTitle(titleString);
        alert.setMessage(errStr);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        alert.create().show();
    }
}
