package lannebex.mercurio.toppick;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Height staking page: shows staked height, measured height and their difference, checks distance
 * and angle against tolerances, and blinks up/down arrows toward the target height.
 */
public class JTopoPickPageAltim extends JTopoPickPageBase
{

	// Caselle di testo con i risultati della rilevazione:
	// Quota misurata
	protected TextView		m_TxtQuotaMis;

	// Quota di picchettazione
	protected TextView		m_TxtQuotaPck;

	// Differenza di quota
	protected TextView		m_TxtQuotaDif;

	// Risultati della distanza orizzontale
	// (coerenza delle distanze tollerata o meno)
	protected TextView		m_TxtDistResult;

	// Risultati angolari (coerenza del trasversale messo in opera
	// in picchettazione)
	protected TextView		m_TxtAngResult;

	// Frecce di errore di quota
	protected ImageView		m_ImgDown;
	protected ImageView		m_ImgUp;

	// Attributi per la gestione delle frecce
	// Colore e semafori per la gestione del freccette di up e down
	int						m_nColorUp		= 0;
	/**
	 * Colour levels 0..3 (grey, green, yellow, red) index m_arUpDownStrip. A fix flag set to true
	 * means steady, false means blinking.
	 */
	int						m_nColorDown	= 0;
	boolean					m_bFixUp		= true;
	boolean					m_bFixDown		= true;

	// Attributi per la gestione dei check e stato di checking
	// delle tolleranze
	int						m_nBtnDistIco	= 0;
	/**
	 * 1 shows the ok icon in blinkSession; any other value shows the other icon.
	 */
	int						m_nBtnAngIco	= 0;

	// Array dei Drawable che costituiscono le frecce di coerenza
	private Drawable[]		m_arUpDownStrip	= new Drawable [ 8 ];

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{

		// Richiamo la costruzione della classe base
		super.onCreateView( inflater, container, savedInstanceState );

		// Inflate dell layout
		View l_RetView = inflater.inflate( R.layout.ltp_fragment_mercurio_topopickpagealtim, container, false );

		// L'inizializzazione della classe è posticipata,
		// solo quando è disponibile la view è possibile
		// acquisire riferimenti a gli elementi concreti

		// Recupero i riferimenti ai controlli sulla view
		// Campi di testo con i dati di quota
		m_TxtQuotaMis = (TextView) l_RetView.findViewById( R.id.topopickaltim_valmis );
		m_TxtQuotaPck = (TextView) l_RetView.findViewById( R.id.topopickaltim_valpick );
		m_TxtQuotaDif = (TextView) l_RetView.findViewById( R.id.topopickaltim_valdiff );
		m_TxtAngResult = (TextView) l_RetView.findViewById( R.id.topopickaltim_lblangresult );
		m_TxtDistResult = (TextView) l_RetView.findViewById( R.id.topopickaltim_lbldistresult );

		// Imagini con le frecce di avvicinamento quota
		m_ImgUp = (ImageView) l_RetView.findViewById( R.id.topopickaltim_imgup );
		m_ImgDown = (ImageView) l_RetView.findViewById( R.id.topopickaltim_imgdown );

		// Inizializzo i campi di input con la stringa Nulla
		m_TxtQuotaMis.setText( this.getResources().getString( R.string.GenEmpty ) );
		m_TxtQuotaPck.setText( this.getResources().getString( R.string.GenEmpty ) );
		m_TxtQuotaDif.setText( this.getResources().getString( R.string.GenEmpty ) );
		m_TxtAngResult.setText( this.getResources().getString( R.string.GenEmpty ) );
		m_TxtDistResult.setText( this.getResources().getString( R.string.GenEmpty ) );

		// Costruisco e memorizzo l'array delle frecce di avvicinamento:
		// le prime quattro sono quelle verso il basso, le altre quattro
		// verso l'alto, ciascun gruppo nell'ordine grey, green, yellow, red
		m_arUpDownStrip[ 0 ] = this.getResources().getDrawable( R.drawable.ltp_dwngrey );
		// blinkSession picks down arrows by colour level and up arrows by level + 4, so this order
		// must match levels 0..3.
		m_arUpDownStrip[ 1 ] = this.getResources().getDrawable( R.drawable.ltp_dwngreen );
		m_arUpDownStrip[ 2 ] = this.getResources().getDrawable( R.drawable.ltp_dwnyellow );
		m_arUpDownStrip[ 3 ] = this.getResources().getDrawable( R.drawable.ltp_dwnred );
		m_arUpDownStrip[ 4 ] = this.getResources().getDrawable( R.drawable.ltp_upgrey );
		m_arUpDownStrip[ 5 ] = this.getResources().getDrawable( R.drawable.ltp_upgreen );
		m_arUpDownStrip[ 6 ] = this.getResources().getDrawable( R.drawable.ltp_upyellow );
		m_arUpDownStrip[ 7 ] = this.getResources().getDrawable( R.drawable.ltp_upred );

		// Aggiorno i controlli sulla base dell'elemento selezionato
		updateDlgData();

		return l_RetView;
	}

	@Override
	public void onSaveInstanceState( Bundle savedInstanceState )
	{
		// Richiamo la salvataggio della classe base
		super.onSaveInstanceState( savedInstanceState );

	}

	/**
	 * @brief Funzione per l'aggiornamento dei dati di visualizzazione
	 *        a video dei dati di picchettazione quota
	 */
	@Override
	public void updateDlgData()
	{
		// Richiamo la funzione di traduzione in GUI della classe base
		super.updateDlgData();

		// Without the main dialog the fields keep the GenEmpty placeholders.
		if( m_MainDlg == null )
		{
			return;
		}

		// Recupero il profilo utente
		long l_pUserProfile = NativeLibGmw8flce.GetUserProf();

		// Recupero un riferimento al punto di picchettazione
		long l_pCalcPtPicc = m_MainDlg.calcPtPicc;

		// Recupero il numero di decimali da usare per le visualizzazioni
		int l_nNuDec = NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis( l_pUserProfile );

		// Aggiornamento controlli e variabili:
		// Quota di picchettazione
		m_TxtQuotaPck.setText( NativeLibMercurio.formatDoubleFitted(
				NativeLibGmw4uclc.CalcPtPicc_GetQuotaPicc( l_pCalcPtPicc ), 8, l_nNuDec ) );

		// Quota misurata e differenza
		if( ( NativeLibMercurio.isWithinLimit( NativeLibGmw4uclc.CalcPtPicc_GetQuotaMis( l_pCalcPtPicc ) ) )
		        && ( NativeLibMercurio.isWithinLimit( NativeLibGmw4uclc.CalcPtPicc_GetQuotaPicc( l_pCalcPtPicc ) ) ) )
		{
			// Shown only when both heights are present. The difference is unsigned because the
			// arrows convey its direction.
			m_TxtQuotaMis.setText( NativeLibMercurio.formatDoubleFitted(
					NativeLibGmw4uclc.CalcPtPicc_GetQuotaMis( l_pCalcPtPicc ), 8, l_nNuDec ) );
			m_TxtQuotaDif.setText( NativeLibMercurio.formatDoubleFitted(
					Math.abs( NativeLibGmw4uclc.CalcPtPicc_GetQuotaDif( l_pCalcPtPicc ) ), 8, l_nNuDec ) );
		}

		// Altrimenti vuoti
		else
		{
			m_TxtQuotaMis.setText( this.getResources().getString( R.string.GenEmpty ) );
			m_TxtQuotaDif.setText( this.getResources().getString( R.string.GenEmpty ) );
		}

		// Gestione dei risultati di distanza
		String l_sReport;
		if( NativeLibMercurio.isWithinLimit( NativeLibGmw4uclc.CalcPtPicc_GetDistOrizMis( l_pCalcPtPicc ) ) )
		{
			double l_dDistOrizDif = NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif( l_pCalcPtPicc );
			// The sign is added by hand because the value is formatted as an absolute value. A
			// difference of -0.05 gives " -" followed by 0.05.
			char l_cSign = l_dDistOrizDif < 0 ? '-' : '+';
			String l_svalue = " "
			        + l_cSign + NativeLibMercurio.formatDouble(
					        Math.abs( l_dDistOrizDif ), 0, 3 );
			// Uses the absolute tolerance, so a negative ini value acts as positive. A value equal
			// to the tolerance counts as within.
			if( Math.abs( NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif( l_pCalcPtPicc ) ) <= Math
			        .abs( m_MainDlg.option.tollDist ) )
			{
				l_sReport = this.getResources().getString( R.string.pickaltim_distok );
				l_sReport = l_sReport.concat( l_svalue );
				m_nBtnDistIco = 1;
			}
			else
			{
				l_sReport = this.getResources().getString( R.string.pickaltim_disterr );
				l_sReport = l_sReport.concat( l_svalue );
				m_nBtnDistIco = 0;
			}
		}
		else
		{
			l_sReport = this.getResources().getString( R.string.pickaltim_nodist );
			m_nBtnDistIco = 0;
		}
		m_TxtDistResult.setText( l_sReport );

		// Controllo i dati angolari
		if( NativeLibMercurio.isWithinLimit( NativeLibGmw4uclc.CalcPtPicc_GetAngOrizMis( l_pCalcPtPicc ) ) )
		{
			// Unlike the distance, the angle difference is reported without a sign.
			if( Math.abs( NativeLibGmw4uclc.CalcPtPicc_GetAngOrizDif( l_pCalcPtPicc ) ) <= Math
			        .abs( m_MainDlg.option.tollTrasv ) )
			{
				l_sReport = this.getResources().getString( R.string.pickaltim_angok );
				l_sReport = l_sReport.concat( " "
				        + NativeLibMercurio.formatDouble( Math.abs( NativeLibGmw4uclc
				                .CalcPtPicc_GetAngOrizDif( l_pCalcPtPicc ) ), 0, 4 ) );
				m_nBtnAngIco = 1;
			}
			else
			{
				l_sReport = this.getResources().getString( R.string.pickaltim_angerr );
				l_sReport = l_sReport.concat( " "
				        + NativeLibMercurio.formatDouble( Math.abs( NativeLibGmw4uclc
				                .CalcPtPicc_GetAngOrizDif( l_pCalcPtPicc ) ), 0, 4 ) );
				m_nBtnAngIco = 0;
			}
		}
		else
		{
			l_sReport = this.getResources().getString( R.string.pickaltim_noang );
			m_nBtnAngIco = 0;
		}
		m_TxtAngResult.setText( l_sReport );

		// In funzione della validità dei dati di picchettazione
		// cambio colore delle label relative
		m_TxtQuotaDif.setTextColor(
				!m_MainDlg.isAngDiffTolerance() ? Color.RED : Color.BLACK );
		m_TxtQuotaMis.setTextColor(
				!m_MainDlg.isAngDiffTolerance() ? Color.RED : Color.BLACK );
		m_TxtQuotaPck.setTextColor(
				!m_MainDlg.isAngDiffTolerance() ? Color.RED : Color.BLACK );

		// Aggiorno lo stato delle frecce di convergenza
		// sulla base del nuovo valore
		setUpDownArrows();
	}

	// Funzione per il settaggio dei semafori up e down delle frecce
	// di convergenza
	private void setUpDownArrows()
	{
		// Recupero valore di differenza di quota
		double l_dQuotDiff;
		// Uses m_MainDlg unchecked; the caller here returns early when it is null.
		long l_pCalcPtPicc = m_MainDlg.calcPtPicc;

		l_dQuotDiff = NativeLibGmw4uclc.CalcPtPicc_GetQuotaDif( l_pCalcPtPicc );
		// Missing difference: both arrows steady grey.
		if( NativeLibMercurio.isAboveLimit( l_dQuotDiff ) )
		{
			m_nColorUp = 0;
			m_nColorDown = 0;
			m_bFixUp = true;
			m_bFixDown = true;
		}
		else
		{
			double l_dAbsDiff = Math.abs( l_dQuotDiff );
			double l_dAbsToll = Math.abs( m_MainDlg.option.tollQuo );
			// Strictly below tolerance: both arrows steady green.
			if( l_dAbsDiff < l_dAbsToll )
			{
				m_nColorUp = 1;
				m_nColorDown = 1;
				m_bFixUp = true;
				m_bFixDown = true;
			}
			else
			{
				int l_nColor = 0;
				// Bands as multiples of the tolerance. With tolerance 0.02: below 0.2 green, below
				// 0.4 yellow, else red. A difference exactly equal to the tolerance lands here as
				// blinking green.
				if( l_dAbsDiff < 10 * l_dAbsToll )
				{
					l_nColor = 1;
				}
				else if( l_dAbsDiff < 20 * l_dAbsToll )
				{
					l_nColor = 2;
				}
				else if( l_dAbsDiff >= 20 * l_dAbsToll )
				{
					l_nColor = 3;
				}
				// A positive difference blinks the up arrow, otherwise the down arrow blinks. With
				// zero tolerance even a zero difference is red on the down arrow.
				if( l_dQuotDiff > 0 )
				{
					m_bFixDown = true;
					m_nColorDown = 0;
					m_bFixUp = false;
					m_nColorUp = l_nColor;
				}
				else
				{
					m_bFixUp = true;
					m_nColorUp = 0;
					m_bFixDown = false;
					m_nColorDown = l_nColor;
				}
			}
		}
	}

	@Override
	/**
	 * @brief Getter valori da dialog
	 */
	public void getDlgData()
	{
		// Richiamo la traduzione dai valori d'ingresso
		// della finestra base di picchettazione
		// N.B. in questa tipologia di finestra di picchettazione
		// non c'è nient'altro da "aggiustare"
		super.getDlgData();
	}

	@Override
	/**
	 * @brief Funzione per la pulitura della maschera
	 */
	public void clearMisValue()
	{
		// Richiamo la funzione di reset dei punti precedentemente caricata nella
		// finestra di topoPick
		super.clearMisValue();
	}

	@Override
	/**
	 * @brief Funzione per la gestione del blink della maschera
	 */
	public void blinkSession()
	{
		// Gestione della colorazione delle frecce su bitmap ImageView

		// Gestione Up
		if( m_bFixUp )
		{
			// Up arrows sit at index level + 4.
			m_ImgUp.setImageDrawable( m_arUpDownStrip[ m_nColorUp + 4 ] );
		}
		else
		{
			// The toggle relies on reference identity with the strip's own Drawable instances,
			// alternating between the colour and grey on each call.
			m_ImgUp.setImageDrawable(
					m_ImgUp.getDrawable() == m_arUpDownStrip[ m_nColorUp + 4 ] ? m_arUpDownStrip[ 4 ]
							: m_arUpDownStrip[ m_nColorUp + 4 ] );
		}
		// Gestione Down
		if( m_bFixDown )
		{
			m_ImgDown.setImageDrawable( m_arUpDownStrip[ m_nColorDown ] );
		}
		else
		{
			m_ImgDown.setImageDrawable(
					m_ImgDown.getDrawable() == m_arUpDownStrip[ m_nColorDown ] ? m_arUpDownStrip[ 0 ]
							: m_arUpDownStrip[ m_nColorDown ] );
		}

		// Gestione flag check angoli e distanze
		Drawable l_AngDrawable;
		Drawable l_DistDrawable;

		// Icons are reloaded from resources on every blink call.
		if( m_nBtnAngIco == 1 )
		{
			l_AngDrawable = this.getResources().getDrawable( R.drawable.lcad_menuok );
		}
		else
		{
			l_AngDrawable = this.getResources().getDrawable( R.drawable.lcad_menuan );
		}
		if( m_nBtnDistIco == 1 )
		{
			l_DistDrawable = this.getResources().getDrawable( R.drawable.lcad_menuok );
		}
		else
		{
			l_DistDrawable = this.getResources().getDrawable( R.drawable.lcad_menuan );
		}
		m_TxtAngResult.setCompoundDrawablesWithIntrinsicBounds( l_AngDrawable, null, null, null );
		m_TxtDistResult.setCompoundDrawablesWithIntrinsicBounds( l_DistDrawable, null, null, null );
	}
}
