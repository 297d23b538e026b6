/*
 * Base activity for the scan-section wizard pages: it wires the tolerance-options, cancel,
 * previous and next buttons, and two spinners that write the laser status and the chosen prism
 * into the native instrument handle from NativeLibGmw8flce.GetStrumentiTop. Subclasses supply next
 * and prev, and the back key is routed to prev. A subclass must call initButtons and
 * initPrismLaserIcons after its layout is in place, because both look views up by id. Cancelling
 * finishes with RESULT_OK and an extra holding m_bCanceled, so a caller learns of cancellation
 * from that extra, not from the result code.
 */
package lannebex.mercurio.topmeasure.scan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;

import lannebex.mercurio.basesupport.JCommListenerActivity;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.SpinnerImgTxtAdapter;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public abstract class JDlgScanSez_PgBase extends JCommListenerActivity {
	/**
	 * Intent extra keys; within this class only INTENT_EXTRA_CANCELED is written, by
	 * doCancelProcedure.
	 */
	public static final String INTENT_EXTRA_CANCELED = "bCanceled";
	public static final String INTENT_EXTRA_SCANSEZOPZ = "pScanSezOpz";
	public static final String INTENT_EXTRA_CALCLINEPICC = "pCalcLinePicc";
	public static final String INTENT_EXTRA_CALCSEZIONI = "pCalcSezioni";
		
	/**
	 * Laser status codes passed to the native instrument; the third one is 3, not 2, so a spinner
	 * position cannot be sent as the status directly.
	 */
	private static final int LASER_STATUS0 = 0;
	private static final int LASER_STATUS1 = 1;
	private static final int LASER_STATUS2 = 3;
	
	/**
	 * Spinner positions of the laser icons, in the order updateStatusIcons adds them.
	 */
	private static final int LASER_POS0 = 0;
	private static final int LASER_POS1 = 1;
	private static final int LASER_POS2 = 2;
	
	protected Button m_btnToll;
	protected Button m_btnCancel;
	protected Button m_btnPrev;
	protected Button m_btnNext;
	
	protected GSpinner m_spnLaser;
	protected GSpinner m_spnPrism;
	
	/**
	 * Result flag read by doCancelProcedure; cancelProcedure overwrites it first, so the default
	 * matters only when doCancelProcedure is called directly.
	 */
	protected boolean m_bCanceled = true;
	protected long m_pScanSezOpz = 0;
	protected long m_pCalcLinePicc = 0;
	protected long m_pCalcSezioni = 0;
	
	OnSingleClickListener BtnTollListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			startTollOpzActivity();
   	 }
	};
	
	/**
	 * Passes a_bAsk true to show a confirmation dialog, and a_bCanceled true so the result reports
	 * cancellation.
	 */
	OnSingleClickListener BtnCancelListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			/*true: ask if user is sure */
   	 	cancelProcedure(true, true);
   	 }
	};
	
	OnSingleClickListener BtnNextListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			next();
   	 }
	};
	
	OnSingleClickListener BtnPrevListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			prev();
   	 }
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Translates the spinner position into a status code through the constants above, for example
	 * position 2 sends status 3; a position outside 0 to 2 leaves iStatus at -1 and nothing is
	 * sent.
	 */
	OnItemSelectedListener LaserItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
        long id) {
			long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
			int iStatus = -1;
			switch(position) {
				case LASER_POS0:
					iStatus = LASER_STATUS0;
					break;

				case LASER_POS1:
					iStatus = LASER_STATUS1;
					break;
				
				case LASER_POS2:
					iStatus = LASER_STATUS2;					
					break;
			}
			
			if(iStatus != -1) {
				NativeLibGmw6cmsa.CEStrumentiTop_SetLaserStatus(pStrumTop,iStatus);
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * The position is used as the archive prism number, which holds because updatePrismImage fills
	 * the list in archive order starting at index 0; the archive prism is applied only when the
	 * handle is non-zero and SetCurrPrismNum returns true.
	 */
	OnItemSelectedListener PrismItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
        long id) {
			long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
			if(pStrumTop != 0 && NativeLibGmw6cmsa.CEStrumentiTop_SetCurrPrismNum(pStrumTop,position)) {
				NativeLibGmw6cmsa.CEStrumentiTop_DoSetPrismFromArchive(pStrumTop);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * For the back key super.onKeyDown is skipped, so the default back handling never runs;
	 * key_back runs instead and false is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			key_back();
			bRet = false;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	
	protected abstract void next();
	
	protected abstract void prev();
	
	/**
	 * With a_bAsk false the page finishes at once; otherwise Yes finishes it and No only closes
	 * the dialog, leaving the page open with m_bCanceled already set to the new value.
	 */
	protected void cancelProcedure(boolean a_bAsk, boolean a_bCanceled) {
		m_bCanceled = a_bCanceled;
		if(!a_bAsk) {
			doCancelProcedure();
		} else {
			AlertDialog.Builder rDlg = new AlertDialog.Builder(this);
			rDlg.setIcon(android.R.drawable.ic_dialog_alert);
			rDlg.setTitle(R.string.ToastCancelProcedure_Tit);
			rDlg.setMessage(R.string.ToastCancelProcedure_Msg);
			rDlg.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doCancelProcedure();
				}
			});
			
			/*Declare with negative response*/
			rDlg.setNegativeButton(R.string.MsgResNo, null);
			/*show dialog */
			rDlg.show();
		}
		
	}
	
	/**
	 * The result code is always RESULT_OK; cancellation is carried only by the
	 * INTENT_EXTRA_CANCELED extra.
	 */
	protected void doCancelProcedure() {	
		Intent rIntent = new Intent();
		rIntent.putExtra(INTENT_EXTRA_CANCELED, m_bCanceled);
		setResult(RESULT_OK,rIntent);
		
		finish();
	}
	
	/**
	 * Back behaves like the Prev button unless a subclass overrides this.
	 */
	protected void key_back() {
		prev();
	}
	
	/**
	 * Needs the content view to contain these ids; otherwise findViewById returns null and setting
	 * the listener throws.
	 */
	protected void initButtons() {
		m_btnToll = (Button) findViewById(R.id.acqtoposcansezwiz_btnToll);
		m_btnCancel = (Button) findViewById(R.id.acqtoposcansezwiz_btnCancel);
		m_btnPrev = (Button) findViewById(R.id.acqtoposcansezwiz_btnPrev);
		m_btnNext = (Button) findViewById(R.id.acqtoposcansezwiz_btnNext);
		
		m_btnToll.setOnClickListener(BtnTollListener);
		m_btnCancel.setOnClickListener(BtnCancelListener);
		m_btnPrev.setOnClickListener(BtnPrevListener);
		m_btnNext.setOnClickListener(BtnNextListener);
	}
	
	/**
	 * Shows the laser spinner only for the protocol types listed below, then fills both spinners.
	 */
	protected void initPrismLaserIcons() {
		m_spnLaser = (GSpinner) findViewById(R.id.acqtoposcansezwiz_spnLaser);
		m_spnPrism = (GSpinner) findViewById(R.id.acqtoposcansezwiz_spnPrism);
		
		long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
		int iProtocolType = NativeLibGmw6cmsa.CEStrumentiTop_GetProtocolType(pStrumTop);
		/*protocols of instruments that support the laser pointer*/
		switch(iProtocolType) {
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
				m_spnLaser.setVisibility(View.VISIBLE);
			break;
			// Any other protocol hides the spinner with INVISIBLE, which keeps its layout space;
			// its adapter and listener are still installed by updateStatusIcons.
			default:
				m_spnLaser.setVisibility(View.INVISIBLE);
			break;
		}
		updateStatusIcons();
		updatePrismImage();
	}
	
	/**
	 * Three icons with empty labels; their order must match LASER_POS0 to LASER_POS2 for the
	 * selection listener to send the right status.
	 */
	private void updateStatusIcons() {
		ArrayList<String> vStrArray = new ArrayList<String>(3);
		vStrArray.add("");
		vStrArray.add("");
		vStrArray.add("");
		
		ArrayList<Integer> vImgArray = new ArrayList<Integer>(3);
		vImgArray.add(Integer.valueOf(R.drawable.lbs_topo1stcmdstat0));
		vImgArray.add(Integer.valueOf(R.drawable.lbs_topo1stcmdstat1));
		vImgArray.add(Integer.valueOf(R.drawable.lbs_topo1stcmdstat3));
		
		SpinnerImgTxtAdapter adapter = new SpinnerImgTxtAdapter(this, vStrArray,vImgArray);
		
		m_spnLaser.setAdapterTxtImg(adapter);
		
		m_spnLaser.setOnItemSelectedListener(LaserItemSelectedListener);
	}
	
	/**
	 * The prism spinner is filled only if the instrument supports at least one of three
	 * prism-change modes; otherwise it is hidden and gets no adapter or listener.
	 */
	private void updatePrismImage() {
		long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
		if(NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToFullChangePrism(pStrumTop) ||
			NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToChangePrismNoPrN(pStrumTop) ||
			NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToChangePrismNoPrL(pStrumTop)) {
			// The entry count is capped at the archive maximum: with 12 stored prisms and a
			// maximum of 10, only indices 0 to 9 are listed.
			int iNumPrisms = Math.min(NativeLibGmw6cmsa.PrismArchive_GetNoPrisms(),NativeLibGmw6cmsa.PrismArchive_GetMaxPrisms());
			
			ArrayList<String> vTxtArray = new ArrayList<String>(iNumPrisms);
			ArrayList<Integer> vImgArray = new ArrayList<Integer>(iNumPrisms);
			
			for(int i = 0; i < iNumPrisms; i++) {
				
				long pPrism = NativeLibGmw6cmsa.PrismArchive_GetPrismAt(i);
				int iPrismType = NativeLibGmw6cmsa.PrismArchive_GetPrismType(pPrism);
				int iImgId = 0;
				String sName = NativeLibGmw6cmsa.PrismArchive_GetPrismName(pPrism);
				double dOffset = NativeLibGmw6cmsa.PrismArchive_GetPrismConst(pPrism);
				// Types 1, 2, 5 and 6 also get the prism constant appended to their name; a type
				// not listed keeps image id 0 and the bare name.
				switch(iPrismType) {
					case 0:
					case 3:
						iImgId = R.drawable.lcb_prismnoprisma;
					break;
					case 1:
						iImgId = R.drawable.lcb_prismprisma;
						sName += "  (C = " + NativeLibMercurio.stringDaDouble(dOffset,0,1) + ")";
					break;
					case 2:
						iImgId = R.drawable.lcb_prismround;
						sName += "  (C = " + NativeLibMercurio.stringDaDouble(dOffset,0,1) + ")";
					break;
					case 4:
						iImgId = R.drawable.lcb_prismnoprismalun;
					break;
					case 5:
						iImgId = R.drawable.lcb_prismtarget;
						sName += "  (C = " + NativeLibMercurio.stringDaDouble(dOffset,0,1) + ")";
					break;
					case 6:
						iImgId = R.drawable.lcb_prismsphere;
						sName += "  (C = " + NativeLibMercurio.stringDaDouble(dOffset,0,1) + ")";
					break;
				}
				vTxtArray.add(sName);
				vImgArray.add(Integer.valueOf(iImgId));
			}
			
			SpinnerImgTxtAdapter adapter = new SpinnerImgTxtAdapter(this, vTxtArray,vImgArray);
			adapter.setImageBackgroundRes(R.drawable.lbs_background_circle);
			
			m_spnPrism.setAdapterTxtImg(adapter);
			
			m_spnPrism.setOnItemSelectedListener(PrismItemSelectedListener);
			
			// Applies the archive's current prism to the instrument, then preselects its index; an
			// index at or past the capped count leaves the spinner on its default entry.
			NativeLibGmw6cmsa.CEStrumentiTop_DoSetPrismFromArchive(pStrumTop);
			int iIndex = NativeLibGmw6cmsa.PrismArchive_GetCurrPrismNum();
			
			if (iIndex < iNumPrisms)
				m_spnPrism.setSelection(iIndex);
			
		} else {
			m_spnPrism.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Opens the tolerance options on top of this page without finishing it.
	 */
	private void startTollOpzActivity() {
   	 	Intent rTollOpzIntent = new Intent(this,JDlgScanSez_Toll.class);
       	this.startActivity(rTollOpzIntent);
	}
}
