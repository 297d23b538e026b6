package lannebex.mercurio.pregeo;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;

import java.util.Locale;

// ----------------------------------------------------------------------------
//
// Activity per l'acquisizione/modifica di un punto della comparsa.
//
// L'editing è suddiviso in due pagine. Tutte le modifiche vengono eseguite su
// una copia temporanea dell'oggetto Ori e vengono copiate nell'originale solo
// quando l'utente conferma l'ultima pagina.
//
// ----------------------------------------------------------------------------
public class JDlgPregeoRiga8Edit extends ActionBarActivity
{
    protected Button cancelButton;
    protected Button prevButton;
    protected Button nextButton;
    protected EditText nameField;

    private PregeoRiga8BaseFragment pageFragment;
    /**
     * Bundle keys for the page index and the two native pointers saved in onSaveInstanceState.
     */
    public final String pageKey = "iCurrPage", oriKey = "pOri", oriTmpKey = "pOriTmp";
    /**
     * page is 0 or 1. ori belongs to the caller and is written only on the final confirm. oriTmp
     * is created here and freed in onExit.
     */
    int page; long ori, oriTmp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // carica il layout
        setContentView(R.layout.lpg_activity_mercurio_riga8_edit);

        // inizializza i riferimenti ai bottoni ed assegna i rispettivi listener. Inizializza, inoltre,
        // il riferimento all'editbox.
        nameField = (EditText)findViewById(R.id.riga8edit_edtNome);
        cancelButton = (Button)findViewById(R.id.riga8edit_btnCanc);
        prevButton = (Button)findViewById(R.id.riga8edit_btnPrev);
        nextButton = (Button)findViewById(R.id.riga8edit_btnNext);
        cancelButton.setOnClickListener(cancelListener);
        prevButton.setOnClickListener(prevListener);
        nextButton.setOnClickListener(nextListener);

        // inizializza la struttura dati oppure la ripristina dallo stato salvato
        if (savedInstanceState == null)
        {
            // tipo di pagina da visualizzare
            page = 0;

            // crea una ori temporanea da utilizzare per tutte le operazioni di editing
            oriTmp = NativeLibGmw3dtlc.Ori_New();
            // recupera il puntatore al punto dall'intent di attivazione. La procedura
            // interna lavora su una copia dell'oggetto così da ripristinare l'operazione
            // in caso di cancellazione azione.
            ori = getIntent().getLongExtra("pPntOri", 0);
            // On a fresh start the edit copy is filled from the caller's Ori, and all pages then
            // work on oriTmp only.
            NativeLibGmw3dtlc.Ori_CopyOperation(oriTmp, ori);

            // imposta il nome del punto nell'edittext
            String sNome = NativeLibGmw2dtgn.Egn_GetNome(oriTmp);
            nameField.setText(sNome);
        }
        else
        {
            // imposta il nome del punto nell'edittext
            nameField.setText(savedInstanceState.getString("sNome"));

            // On re-creation the pointers come from the bundle, so the native objects must still
            // exist in the same process. No new copy is made.
            page = savedInstanceState.getInt(pageKey);
            ori = savedInstanceState.getLong(oriKey);
            oriTmp = savedInstanceState.getLong(oriTmpKey);
        }

        // Shows the fragment of the current page and sets the buttons for it.
        showCurrentPage();
    }

    /**
     * Copies the edit fields from oriTmp into the caller's Ori, including the flag for code 22.
     * Only the fields listed here reach the original. It runs only when page 1 is confirmed.
     */
    public void copyToOriginal()
    {
        // copia i dati dal temporaneo all'originale
        String sNome = NativeLibGmw2dtgn.Egn_GetNome(oriTmp);
        String sScri = NativeLibGmw2dtgn.Egn_GetSecScri(oriTmp);
        String sComm = NativeLibGmw2dtgn.Egn_GetTerScri(oriTmp);
        double dCoorX = NativeLibGmw2dtgn.Egn_GetCoordX(oriTmp);
        double dCoorY = NativeLibGmw2dtgn.Egn_GetCoordY(oriTmp);
        double dCoorZ = NativeLibGmw2dtgn.Egn_GetCoordZ(oriTmp);
        boolean bCode = NativeLibGmw2dtgn.Egn_IsCoded(oriTmp, 22);
        String sNote = NativeLibGmw2dtgn.Egn_GetNote(oriTmp);
        int iPnctTy = NativeLibGmw3dtlc.Ori_GetTipoPunto(oriTmp);
        short iAttenO = NativeLibGmw3dtlc.Ori_GetAttendibO(oriTmp);
        short iAttenV = NativeLibGmw3dtlc.Ori_GetAttendibV(oriTmp);
        String sAltNa = NativeLibGmw3dtlc.Ori_GetNotaAlt(oriTmp);

        NativeLibGmw2dtgn.Egn_SetNome(ori, sNome);
        NativeLibGmw2dtgn.Egn_SetSecScri(ori, sScri);
        NativeLibGmw2dtgn.Egn_SetTerScri(ori, sComm);
        NativeLibGmw2dtgn.Egn_SetCoord(ori, dCoorX, dCoorY, dCoorZ);
        NativeLibGmw2dtgn.Egn_SetCode(ori, 22, bCode);
        NativeLibGmw2dtgn.Egn_SetNote(ori, sNote);
        NativeLibGmw3dtlc.Ori_SetTipoPunto(ori, iPnctTy);
        NativeLibGmw3dtlc.Ori_SetAttendibO(ori, iAttenO);
        NativeLibGmw3dtlc.Ori_SetAttendibV(ori, iAttenV);
        NativeLibGmw3dtlc.Ori_SetNotaAlt(ori, sAltNa);
    }

    /**
     * Replaces the page fragment with the one for page and relabels the buttons. page must be 0 or
     * 1; any other value keeps the previous fragment.
     */
    public void showCurrentPage()
    {
        // crea il fragment della pagina corrente
        switch (page)
        {
            // riga 8 - seleziona tipologia
            case 0: pageFragment = new Riga8SelTypeFragment(); break;
            // riga 8 - seleziona nome
            case 1: pageFragment = new Riga8InsDataFragment(); break;
        }

        // prepara il layout al caricamento
        FragmentManager fmgr = getFragmentManager();
        FragmentTransaction ftrans = fmgr.beginTransaction();
        // No back stack is used. The back key is handled in onKeyDown, which steps through the
        // pages by changing page and calling this method.
        ftrans.disallowAddToBackStack();
        ftrans.replace(R.id.riga8edit_frame, pageFragment);
        ftrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // executePendingTransactions makes the new fragment current at once, before onEditDone or
        // canGoBack is called on it.
        ftrans.commit(); fmgr.executePendingTransactions();

        // l'ultima pagina mostra il bottone di conferma e abilita il bottone indietro
        if (page == 1)
        {
            nextButton.setText(R.string.GenBtnOkay);
            prevButton.setEnabled(true);
        }
        else
        {
            nextButton.setText(R.string.Riga8Edit_BtnNext);
            prevButton.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate)
    {
        outstate.putInt(pageKey, page);
        outstate.putLong(oriKey, ori);
        outstate.putLong(oriTmpKey, oriTmp);
        super.onSaveInstanceState(outstate);
    }

    @Override
    protected void onExit()
    {
        // oriTmp belongs to this activity and is freed here. The caller's Ori is left alone.
        NativeLibGmw3dtlc.Ori_Delete(oriTmp); super.onExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (page == 0)
            {
                setResult(RESULT_CANCELED, null);
                finish();
            }
            else { pageFragment.onEditDone(); page--; showCurrentPage(); }

            return(false);
        }

        return(super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != android.R.id.home)
            return(super.onOptionsItemSelected(item));

        setResult(RESULT_CANCELED, null);
        finish();
        return(true);
    }

    ThrottledClickListener cancelListener = new ThrottledClickListener()
    {
        // ----------------------------------------------------------------------------------------
        // Annulla l'editing: l'oggetto originale non viene modificato.
        // ----------------------------------------------------------------------------------------
        @Override
        public void onThrottledClick(View v)
        {
            setResult(RESULT_CANCELED, null); finish();
        }
    };

    ThrottledClickListener prevListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // -----------------------------------------------------------------------------------------------
            // La funzione onEditDone() rileva le modifiche sui campi dati della pagina corrente.
            // -----------------------------------------------------------------------------------------------
            pageFragment.onEditDone(); page--;

            // onEditDone above has already stored the fields of the page being left into oriTmp.
            showCurrentPage();
        }
    };

    ThrottledClickListener nextListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // prende il testo come passato dall'utente nell'apposito edit
            String text = nameField.getText().toString();

            // verifica la validità del nome immesso
            if (text.isEmpty() == true)
            {
                // An empty name blocks both pages. A toast is shown and nothing else changes.
                Resources res = getResources();
                CustomToast.makeErrorTextToast(JDlgPregeoRiga8Edit.this,
                        res.getString(R.string.ToastMsgRiga8NomeEmpty), Toast.LENGTH_LONG).show();
                return;
            }

            // il nome è corretto per cui lo inserisce all'intero della copia dell'oggetto Ori
            text = text.toUpperCase(Locale.US);
            // Upper-casing with Locale.US gives the same result whatever the device language. The
            // name goes into oriTmp even if canGoBack then refuses the page.
            NativeLibGmw2dtgn.Egn_SetNome(oriTmp, text);

            // When canGoBack is false the click does nothing more and the page stays.
            if (pageFragment.canGoBack())
            {
                // la funzione onEditDone() rileva le modifiche sui campi dati della
                // pagina corrente.
                pageFragment.onEditDone();

                // Only the confirm on page 1 writes to the caller's Ori and returns RESULT_OK. On
                // page 0 the click moves to the next page.
                if (page == 1)
                {
                    // copia i dati della struttura temporanea nell'oggetto Ori originale
                    copyToOriginal();
                    // esce fuori dal dialogo restituendo con successo l'elemento
                    setResult(RESULT_OK); finish();
                }
                else { page++; showCurrentPage(); }
            }
        }
    };
}
