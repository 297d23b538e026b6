/*
 * Shared base for scan-area wizard pages, each an activity with Toll, Cancel, Prev and Next
 * buttons. Subclasses supply next and prev; initButtons must run once a layout holding the four
 * button ids is set. The hardware back key and the Prev button both lead to prev. Cancel asks for
 * confirmation, then finishes the page with RESULT_OK and a boolean extra, so callers read the
 * extra rather than the result code.
 */
package lannebex.mercurio.topmeasure.scan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.JCommListenerActivity;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;

public abstract class JDlgScanArea_PgBase extends JCommListenerActivity
{
    /**
     * Key of the boolean extra that doCancelProcedure puts in the result intent.
     */
    public static final String INTENT_EXTRA_CANCELED = "bCanceled";

    /**
     * Defaults to true; cancelProcedure overwrites it before the result is built.
     */
    protected boolean m_bCanceled = true;
    
    protected Button  m_btnToll;
    protected Button  m_btnCancel;
    protected Button  m_btnPrev;
    protected Button  m_btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bRet = false;

        // Back is handled here, not passed to super, and false is returned for it; key_back
        // defaults to prev and, being protected, can be overridden.
        if ( keyCode == KeyEvent.KEYCODE_BACK)
        {
            key_back();
        }
        else
        {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }

    protected void key_back()
    {
        prev();
    }
    protected abstract void next();
    protected abstract void prev();
    
    OnSingleClickListener BtnTollListener  = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            startTollOpzActivity();
        }
      };
      
    private void startTollOpzActivity()
    {
        // Opens JDlgScanSez_Toll on top of this page without waiting for a result.
        Intent rTollOpzIntent = new Intent( this, JDlgScanSez_Toll.class );
        startActivity( rTollOpzIntent );
    }
      
    OnSingleClickListener BtnCancelListener  = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            cancelProcedure( true, true );
        }
      };

      protected void cancelProcedure( boolean a_bAsk, boolean a_bCanceled )
      {
          // The flag is stored before the question, so it stays changed even when the user answers
          // No and nothing else happens.
          m_bCanceled = a_bCanceled;
          
          if ( ! a_bAsk )
          {
              doCancelProcedure();
          }
          else
          {
              AlertDialog.Builder rDlg = new AlertDialog.Builder(this);
              rDlg.setIcon( android.R.drawable.ic_dialog_alert );
              rDlg.setTitle(R.string.ToastCancelProcedure_Tit);
              rDlg.setMessage(R.string.ToastCancelProcedure_Msg);
              rDlg.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      doCancelProcedure();
                  }
              });
              // A null listener for No just closes the dialog, leaving the page open.
              rDlg.setNegativeButton(R.string.MsgResNo, null);
              rDlg.show();
          }
      }

      protected void doCancelProcedure()
      {
          Intent rIntent = new Intent();
            
          rIntent.putExtra(INTENT_EXTRA_CANCELED, m_bCanceled);
            
          // RESULT_OK is used for a cancel too; the extra carries the value of m_bCanceled.
          setResult( RESULT_OK, rIntent );
            
          finish();
      }

      OnSingleClickListener BtnPrevListener  = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            prev();
        }
      };
      
      OnSingleClickListener BtnNextListener  = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            next();
        }
      };

      /**
       * Needs the content view already set with these four ids; a missing one makes findViewById
       * return null and the listener setup throw.
       */
      protected void initButtons()
      {
          m_btnToll   = (Button)findViewById( R.id.acqtoposcansezwiz_btnToll );
          m_btnCancel = (Button)findViewById( R.id.acqtoposcansezwiz_btnCancel );
          m_btnPrev   = (Button)findViewById( R.id.acqtoposcansezwiz_btnPrev );
          m_btnNext   = (Button)findViewById( R.id.acqtoposcansezwiz_btnNext );
          
          m_btnToll.setOnClickListener( BtnTollListener );
          m_btnCancel.setOnClickListener( BtnCancelListener );
          m_btnPrev.setOnClickListener( BtnPrevListener );
          m_btnNext.setOnClickListener( BtnNextListener );
      }
}
