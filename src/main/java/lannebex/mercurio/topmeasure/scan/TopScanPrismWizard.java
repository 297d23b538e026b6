package lannebex.mercurio.topmeasure.scan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.SpinnerImageTextAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Scan wizard base that also drives the instrument's laser and prism through spinners. It works on
 * the handle from NativeLibGmw8flce.GetStrumentiTop().
 */
public abstract class TopScanPrismWizard extends BaseCommActivity
{
	protected long 	handleT = 0;

	//Spinner
	protected GSpinner  	laserSpinner;
	protected GSpinner  	prismSpinner;

	//Botoniera
	protected Button			tollButton;		//pulsante per apertura finestra utensili
	protected Button			cancelButton;	//pulsante per annullare operazione e uscire
	protected Button			prevButton;		//pulsante per ritornare alla fase precedente
	protected Button			nextButton;		//pulsante per avanzare alla fase successiva

	protected boolean canceled = true;
	protected long 	handleU = 0;
	protected long 	handleV = 0;
	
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
			confirmCancel(true, true);
		}
	};
	
	//listener per il pulsante di andare al passo successivo
	ThrottledClickListener nextListener = new ThrottledClickListener() 
	{
		@Override
		public void onThrottledClick(View v) 
		{
			onNext();
		}
	};
	
	//listener per il pulsante di andare al passo precedente
	ThrottledClickListener prevListener = new ThrottledClickListener() 
	{
		@Override
		public void onThrottledClick(View v) 
		{
			onPrev();
		}
	};
	
	//listener per il laser settings spinner
	AdapterView.OnItemSelectedListener laserSelectionListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> arg0, View arg1, int nPos, long arg3) 
		{
			long handleTopo = NativeLibGmw8flce.GetStrumentiTop();
			int nStat = -1;
			
			// posizione nello spinner -> stato laser dello strumento
			switch (nPos)
			{
				case 0: nStat = 0; break;
				case 1: nStat = 1; break;
				case 2: nStat = 3; break;
			}
			
			if (nStat != -1)
				NativeLibGmw6cmsa.CEStrumentiTop_SetLaserStatus(handleTopo, nStat);
		}

		public void onNothingSelected(AdapterView<?> arg0) {}
	};

	//Listener al cambiamento di prisma attraverso lo spinner
	AdapterView.OnItemSelectedListener prismSelectionListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> arg0, View arg1, int nPos, long arg3) 
		{
			long	handleTopo = NativeLibGmw8flce.GetStrumentiTop();

			// A zero handle skips both calls.
			if (handleTopo != 0)
			{
				// The spinner position is used directly as the archive prism index, so the list
				// must keep archive order from index 0. The prism is applied only if the index is
				// accepted.
				if (NativeLibGmw6cmsa.CEStrumentiTop_SetCurrPrismNum(handleTopo, nPos))
					NativeLibGmw6cmsa.CEStrumentiTop_DoSetPrismFromArchive(handleTopo);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {}
	};

	/**
	 * Funzione chiamata alla creazione della pagina
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A recreated step takes back the handles kept by onSaveInstanceState; the steps read them
		// from the intent only on a fresh start.
		if (savedInstanceState != null)
		{
			handleT = savedInstanceState.getLong("pScanSezOpz", 0);
			handleU = savedInstanceState.getLong("pCalcLinePicc", 0);
			handleV = savedInstanceState.getLong("pCalcSezioni", 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putLong("pScanSezOpz", handleT);
		outState.putLong("pCalcLinePicc", handleU);
		outState.putLong("pCalcSezioni", handleV);
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{
		// Back steps to the previous page instead of closing the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			handleBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void confirmCancel(boolean bAsk, boolean canceled)
	{
		// Set before asking, so it stays set even if the user answers No.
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
		adb.setNegativeButton(R.string.MsgResNo, null); 
		adb.show();	
	}

	protected void finishWithResult()
	{
		Intent data = new Intent();
		// The result is always RESULT_OK, and cancellation travels only in "bCanceled".
		data.putExtra("bCanceled", canceled);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Funzione che si occupa di inizializzare i pulsanti della botoniera
	 */
	protected void initButtons()
	{
		// The layout with these ids must be set first.
		tollButton     	 	= (Button) findViewById(R.id.acqtoposcansezwiz_btnToll);
		cancelButton    	= (Button) findViewById(R.id.acqtoposcansezwiz_btnCancel);
		prevButton     	 	= (Button) findViewById(R.id.acqtoposcansezwiz_btnPrev);
		nextButton      	= (Button) findViewById(R.id.acqtoposcansezwiz_btnNext);
		
		tollButton.setOnClickListener(tollListener);
		cancelButton.setOnClickListener(cancelListener);
		prevButton.setOnClickListener(prevListener);
		nextButton.setOnClickListener(nextListener);
	}
	
	/**
	 * Inizializza gli spinner del laser e del prisma
	 */
	protected void initViews()
	{
		laserSpinner 	= (GSpinner) findViewById(R.id.acqtoposcansezwiz_spnLaser);
		prismSpinner 	= (GSpinner) findViewById(R.id.acqtoposcansezwiz_spnPrism);
		
		// The protocol code alone decides whether the laser spinner is shown.
		int strumentoCod = NativeLibGmw6cmsa.CEStrumentiTop_GetProtocolType(NativeLibGmw8flce.GetStrumentiTop());

		// Attiva o disattiva la combo del laser solo per gli strumenti per cui e' previsto
		switch (strumentoCod)
		{
			case 3010:
			case 111113:
			case 111118:
			case 111122:
			case 111124:
			case 111128:
			case 111131:
			case 116102:
			case 116104:
			case 116112:
			case 116116:
			case 116119:
			case 116122:
			case 121051:
			case 121052:
			case 121104:
			case 121110:
			case 121117:
			case 121121:
			case 121127:
			case 121130:
			case 126101:
			case 126111:
			case 126115:
			case 126118:
			case 126121:
			case 131119:
			case 131123:
			case 131129:
			case 131132:
			case 136113:
			case 136117:
			case 136120:
			case 136123:
				laserSpinner.setVisibility(View.VISIBLE);
				break;

			default:
				// INVISIBLE rather than GONE, so the layout keeps the spinner's space. The spinner
				// is still filled and listened to below.
				laserSpinner.setVisibility(View.INVISIBLE);
				break;
		}
		
		initLaserSpinner();
		initPrismSpinner();
	}
	
	/**
	 * Inizializza lo spinner di selezione dei laser
	 */
	private void initLaserSpinner()
	{
		// Three entries, and their order fixes the positions decoded in laserSelectionListener.
		ArrayList<String>  	itemText = new ArrayList<String>(3);
		ArrayList<Integer>	itemId 	 = new ArrayList<Integer>(3);
		
		//Aggiungo gli stati laser possibili
		itemText.add("");
		itemText.add("");
		itemText.add("");
		
		itemId.add(R.drawable.lbs_topo1stcmdstat0);
		itemId.add(R.drawable.lbs_topo1stcmdstat1);
		itemId.add(R.drawable.lbs_topo1stcmdstat3);
		
		SpinnerImageTextAdapter adapter = new SpinnerImageTextAdapter(this, itemText, itemId);
		laserSpinner.setAdapterTxtImg(adapter);
		laserSpinner.setOnItemSelectedListener(laserSelectionListener);
	}
	
	/**
	 * Inizializza lo spinner di selezione del prisma
	 */
	private void initPrismSpinner()
	{
		long  	hStrumentiTop = NativeLibGmw8flce.GetStrumentiTop();

		// Attiva o disattiva la combo dei prismi
		if (!NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToFullChangePrism(hStrumentiTop) &&
				!NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToChangePrismNoPrN(hStrumentiTop) &&
				!NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToChangePrismNoPrL(hStrumentiTop))
			prismSpinner.setVisibility(View.INVISIBLE);
		else
		{
			long 	h;
			int 	nNumDefPrisms;
			int		nNoPrisms = NativeLibGmw6cmsa.PrismArchive_GetNoPrisms();
			int		nMaxPrisms = NativeLibGmw6cmsa.PrismArchive_GetMaxPrisms();
			// The list is capped at the archive maximum, e.g. 12 stored prisms with a maximum of
			// 10 show 10 entries.
			int		nNoListPrisms = nNoPrisms < nMaxPrisms ? nNoPrisms : nMaxPrisms;

			nNumDefPrisms = nNoListPrisms;					

			ArrayList<String>  	itemText = new ArrayList<String>(nNumDefPrisms);
			ArrayList<Integer>	itemId 	 = new ArrayList<Integer>(nNumDefPrisms);
			
			for (int i = 0; i < nNumDefPrisms; i++)
			{
				h = NativeLibGmw6cmsa.PrismArchive_GetPrismAt(i);
				
				int 	nMate = NativeLibGmw6cmsa.PrismArchive_GetPrismType(h); 
				String	nome  = NativeLibGmw6cmsa.PrismArchive_GetPrismName(h);; 
				double	dConst = NativeLibGmw6cmsa.PrismArchive_GetPrismConst(h);

				int drawableIta = 0;
				// Types 1, 2, 5 and 6 show their constant after the name, while 0, 3 and 4 show
				// the name only. Any other type gets drawable id 0 and the bare name.
				switch (nMate)
				{
					case 0:
						drawableIta = R.drawable.lcb_prismnoprisma;
						break;
					case 1:
						drawableIta = R.drawable.lcb_prismprisma;
						nome += "  (C = " + NativeLibMercurio.formatDouble(dConst, 0, 1) + ")";
						break;
					case 2:
						drawableIta = R.drawable.lcb_prismround;
						nome += "  (C = " + NativeLibMercurio.formatDouble(dConst, 0, 1) + ")";
						break;
					case 3:
						drawableIta = R.drawable.lcb_prismnoprisma;
						break;
					case 4:
						drawableIta = R.drawable.lcb_prismnoprismalun;
						break;
					case 5:
						drawableIta = R.drawable.lcb_prismtarget;
						nome += "  (C = " + NativeLibMercurio.formatDouble(dConst, 0, 1) + ")";
						break;
					case 6:
						drawableIta = R.drawable.lcb_prismsphere;
						nome += "  (C = " + NativeLibMercurio.formatDouble(dConst, 0, 1) + ")";
						break;
				}
				itemText.add(nome);
				itemId.add(drawableIta);
			}

			SpinnerImageTextAdapter adapter = new SpinnerImageTextAdapter(this, itemText, itemId);
			adapter.setBackgroundRes(R.drawable.lbs_background_circle); 
			prismSpinner.setAdapterTxtImg(adapter);
			prismSpinner.setOnItemSelectedListener(prismSelectionListener);
			
			//Imposta sullo strumento il prisma corrente dell'archivio
			NativeLibGmw6cmsa.CEStrumentiTop_DoSetPrismFromArchive(hStrumentiTop);
			int currPrismNum = NativeLibGmw6cmsa.PrismArchive_GetCurrPrismNum();		//Ottengo l'indice del prisma attualmente in uso dalla libreria
			if (currPrismNum < nNumDefPrisms)
				prismSpinner.setSelection(currPrismNum);								//Lo setto sullo spinner
		}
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
