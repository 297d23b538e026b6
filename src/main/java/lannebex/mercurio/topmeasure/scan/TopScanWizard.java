package lannebex.mercurio.topmeasure.scan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;

/**
 * Base for scan wizard pages: shared button bar, cancel confirmation and result delivery.
 * Subclasses supply onNext and onPrev.
 */
public abstract class TopScanWizard extends BaseCommActivity
{
	//Botoniera
	protected Button			tollButton;		//pulsante per apertura finestra utensili
	protected Button			cancelButton;	//pulsante per annullare operazione e uscire
	protected Button			prevButton;		//pulsante per ritornare alla fase precedente
	protected Button			nextButton;		//pulsante per avanzare alla fase successiva

	//indica come si è chiusa la finestra a seconda del pulsante premuto, non solo con il pulsante cancel
	protected boolean canceled = true;
	
	//listener per il pulsante degli utensili
	ThrottledClickListener tollListener = new ThrottledClickListener() 
	{
		@Override
		public void onThrottledClick(View v) 
		{
			openTollActivity();
		}
	};
	
	//listener per il pulsante di cancellazione
	ThrottledClickListener cancelListener = new ThrottledClickListener() 
	{
		@Override
		public void onThrottledClick(View v) 
		{
			TopScanWizard.this.confirmCancel(true, true);
		}
	};
	
	//listener per il pulsante di andare al passo successivo
	ThrottledClickListener nextListener = new ThrottledClickListener() 
	{
		@Override
		public void onThrottledClick(View v) 
		{
			TopScanWizard.this.onNext();
		}
	};
	
	//listener per il pulsante di andare al passo precedente
	ThrottledClickListener prevListener = new ThrottledClickListener() 
	{
		@Override
		public void onThrottledClick(View v) 
		{
			TopScanWizard.this.onPrev();
		}
	};

	/**
	 * Funzione chiamata alla creazione della pagina
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{
		// Back steps to the previous page through handleBack. Super is not called, so Back does
		// not close the activity here.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			handleBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void confirmCancel(boolean bAsk, boolean canceled)
	{
		// Stored before the dialog so finishWithResult reports it. It stays set even if the user
		// answers No.
		this.canceled = canceled;
		
		if (!bAsk)
		{
			finishWithResult();
			return;
		}

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setIcon(android.R.drawable.ic_dialog_alert);
		adb.setTitle(R.string.ToastCancelProcedure_Tit);
		adb.setMessage(R.string.ToastCancelProcedure_Msg);
		adb.setPositiveButton(R.string.MsgResYes, 
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int whichButton)
				{	
					finishWithResult();
				}
			});  			
		// A null listener only dismisses the dialog, and the page stays open.
		adb.setNegativeButton(R.string.MsgResNo, null); 
		adb.show();	
	}

	protected void finishWithResult()
	{
		Intent data = new Intent();
		// The result code is always RESULT_OK, so callers tell a cancel apart only by the
		// "bCanceled" extra. It is true unless confirmCancel set otherwise.
		data.putExtra("bCanceled", canceled);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Funzione che si occupa di inizializzare i pulsanti della botoniera
	 */
	protected void initButtons()
	{
		// Call only after the layout holding these ids is set. Otherwise findViewById returns null
		// and the listener setup throws.
		tollButton      = (Button) findViewById(R.id.acqtoposcansezwiz_btnToll);
		cancelButton    = (Button) findViewById(R.id.acqtoposcansezwiz_btnCancel);
		prevButton      = (Button) findViewById(R.id.acqtoposcansezwiz_btnPrev);
		nextButton      = (Button) findViewById(R.id.acqtoposcansezwiz_btnNext);
		
		tollButton.setOnClickListener(tollListener);
		cancelButton.setOnClickListener(cancelListener);
		prevButton.setOnClickListener(prevListener);
		nextButton.setOnClickListener(nextListener);
	}

	/**
	 * Funzione che si occupa di far partire la finestra per la selezione degli utensili
	 */
	private void openTollActivity() 
	{			
	    Intent intentOpenTollDlg = new Intent(this, JDlgScanSez_Toll.class);
		startActivity(intentOpenTollDlg);
	}
	
	/**
	 * Funzione chiamata all'avanzamento di una pagina
	 */
	protected abstract void onNext();

	/**
	 * Funzione chiamata al ritorno ad una pagina indietro
	 */
	protected abstract void onPrev();
	
	/**
	 * Funzione che si occupa di eseguire le operazioni necessarie al procedere indietro
	 */
	protected void handleBack()
	{
		onPrev();
	}
}
