/*
 * Shows one page of hatch-pattern buttons in a chooser, and reports the tapped pattern's hatch
 * index back to the hosting activity. Each page is a table of HatchButton entries that ties the
 * ids of a button, label and background in one shared layout to a hatch index. setPageType picks
 * the table. It must run before onCreateView, or the view must be rebuilt from saved state that
 * holds the page type. onCreateView then fills the page's slots with the icon and name found by
 * the static lookups, highlights the current hatch, and hides the slots the page does not use. A
 * tap maps the view id back to a hatch index through indexOfButton.
 */
package lannebex.mercurio.libcad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;

/**
 * A single layout holds 36 numbered slots that every page shares; the page type decides how many
 * of them are filled and with which patterns.
 */
public class ChooseHatchPage extends BaseFragment
{

	/**
	 * The hosting activity, cast in onCreateView; clicks send the chosen index to it, so the
	 * fragment only works inside a JDlgChooseHatch.
	 */
	protected JDlgChooseHatch hatchDialog;

	/**
	 * Binds one layout slot to the pattern it shows; slot k on every page uses the ids
	 * choosehatch_btnk, choosehatch_textbtnk and choosehatch_btnkBack.
	 */
	protected class HatchButton
	{
		/**
		 * Stores the three view ids and the hatch index; image stays null until onCreateView looks
		 * the view up.
		 */
		public HatchButton(int buttonId, int textId, int backId, int hatchIndex)
		{
			this.buttonId = buttonId;
			this.textId = textId;
			this.backId = backId;
			this.hatchIndex = hatchIndex;
		} 
		
		/**
		 * Id of the ImageView that shows the pattern and takes the click; indexOfButton matches on
		 * it.
		 */
		int buttonId;
		/**
		 * Id of the TextView that gets the pattern name.
		 */
		int textId;
		/**
		 * Id of the RelativeLayout behind the slot; it gets the selected background or is hidden.
		 */
		int backId;
		/**
		 * Hatch index that is passed to the lookups and returned to the dialog; -1 and 0 appear
		 * only on the first page.
		 */
		int hatchIndex;
		/**
		 * Filled per view creation with the found ImageView, so it always refers to the latest
		 * inflated layout.
		 */
		ImageView image;
	}
	
	// PAGE HATCH INDICES
	HatchButton otherPageButtons[] = {
		new HatchButton( R.id.choosehatch_btn1, R.id.choosehatch_textbtn1, R.id.choosehatch_btn1Back, -1 ),
		new HatchButton( R.id.choosehatch_btn2, R.id.choosehatch_textbtn2, R.id.choosehatch_btn2Back, 0 ),
				
		new HatchButton( R.id.choosehatch_btn3, R.id.choosehatch_textbtn3, R.id.choosehatch_btn3Back, 62 ),
		new HatchButton( R.id.choosehatch_btn4, R.id.choosehatch_textbtn4, R.id.choosehatch_btn4Back, 63 ),
		new HatchButton( R.id.choosehatch_btn5, R.id.choosehatch_textbtn5, R.id.choosehatch_btn5Back, 24 ),
		new HatchButton( R.id.choosehatch_btn6, R.id.choosehatch_textbtn6, R.id.choosehatch_btn6Back, 26 ),
		new HatchButton( R.id.choosehatch_btn7, R.id.choosehatch_textbtn7, R.id.choosehatch_btn7Back, 28 ),
		new HatchButton( R.id.choosehatch_btn8, R.id.choosehatch_textbtn8, R.id.choosehatch_btn8Back, 33 ),

		new HatchButton( R.id.choosehatch_btn9, R.id.choosehatch_textbtn9, R.id.choosehatch_btn9Back, 31 ),
		new HatchButton( R.id.choosehatch_btn10, R.id.choosehatch_textbtn10, R.id.choosehatch_btn10Back, 32 ),
		new HatchButton( R.id.choosehatch_btn11, R.id.choosehatch_textbtn11, R.id.choosehatch_btn11Back, 35 ),
		new HatchButton( R.id.choosehatch_btn12, R.id.choosehatch_textbtn12, R.id.choosehatch_btn12Back, 34 ),
		new HatchButton( R.id.choosehatch_btn13, R.id.choosehatch_textbtn13, R.id.choosehatch_btn13Back, 38 ),
		new HatchButton( R.id.choosehatch_btn14, R.id.choosehatch_textbtn14, R.id.choosehatch_btn14Back, 54 ),
		
		new HatchButton( R.id.choosehatch_btn15, R.id.choosehatch_textbtn15, R.id.choosehatch_btn15Back, 53 ),
		new HatchButton( R.id.choosehatch_btn16, R.id.choosehatch_textbtn16, R.id.choosehatch_btn16Back, 23 ),
		new HatchButton( R.id.choosehatch_btn17, R.id.choosehatch_textbtn17, R.id.choosehatch_btn17Back, 22 ),
		new HatchButton( R.id.choosehatch_btn18, R.id.choosehatch_textbtn18, R.id.choosehatch_btn18Back, 36 ),
		new HatchButton( R.id.choosehatch_btn19, R.id.choosehatch_textbtn19, R.id.choosehatch_btn19Back, 21 ),
		new HatchButton( R.id.choosehatch_btn20, R.id.choosehatch_textbtn20, R.id.choosehatch_btn20Back, 57 ),
		new HatchButton( R.id.choosehatch_btn21, R.id.choosehatch_textbtn21, R.id.choosehatch_btn21Back, 58 ),

		new HatchButton( R.id.choosehatch_btn22, R.id.choosehatch_textbtn22, R.id.choosehatch_btn22Back, 29 ),
		new HatchButton( R.id.choosehatch_btn23, R.id.choosehatch_textbtn23, R.id.choosehatch_btn23Back, 60 ),
		new HatchButton( R.id.choosehatch_btn24, R.id.choosehatch_textbtn24, R.id.choosehatch_btn24Back, 37 ),
		new HatchButton( R.id.choosehatch_btn25, R.id.choosehatch_textbtn25, R.id.choosehatch_btn25Back, 55 ),
		new HatchButton( R.id.choosehatch_btn26, R.id.choosehatch_textbtn26, R.id.choosehatch_btn26Back, 56 ),
		new HatchButton( R.id.choosehatch_btn27, R.id.choosehatch_textbtn27, R.id.choosehatch_btn27Back, 59 ),
		new HatchButton( R.id.choosehatch_btn28, R.id.choosehatch_textbtn28, R.id.choosehatch_btn28Back, 20 ),

		new HatchButton( R.id.choosehatch_btn29, R.id.choosehatch_textbtn29, R.id.choosehatch_btn29Back, 61 ),
		new HatchButton( R.id.choosehatch_btn30, R.id.choosehatch_textbtn30, R.id.choosehatch_btn30Back, 25 ),
		new HatchButton( R.id.choosehatch_btn31, R.id.choosehatch_textbtn31, R.id.choosehatch_btn31Back, 30 ),
		new HatchButton( R.id.choosehatch_btn32, R.id.choosehatch_textbtn32, R.id.choosehatch_btn32Back, 64 ),
		new HatchButton( R.id.choosehatch_btn33, R.id.choosehatch_textbtn33, R.id.choosehatch_btn33Back, 27 ),
		new HatchButton( R.id.choosehatch_btn34, R.id.choosehatch_textbtn34, R.id.choosehatch_btn34Back, 65 ),
		new HatchButton( R.id.choosehatch_btn35, R.id.choosehatch_textbtn35, R.id.choosehatch_btn35Back, 66 ),
		new HatchButton( R.id.choosehatch_btn36, R.id.choosehatch_textbtn36, R.id.choosehatch_btn36Back, 67 ),
	};
	/**
	 * 36, the length of the largest table, which lists every slot in order; onCreateView hides
	 * slots from the current page's length up to this count.
	 */
	int otherPageCount = otherPageButtons.length;

	// ISO PAGE
	HatchButton isoPageButtons[] = {
		new HatchButton( R.id.choosehatch_btn1, R.id.choosehatch_textbtn1, R.id.choosehatch_btn1Back, 39 ),
		new HatchButton( R.id.choosehatch_btn2, R.id.choosehatch_textbtn2, R.id.choosehatch_btn2Back, 40 ),
				
		new HatchButton( R.id.choosehatch_btn3, R.id.choosehatch_textbtn3, R.id.choosehatch_btn3Back, 41 ),
		new HatchButton( R.id.choosehatch_btn4, R.id.choosehatch_textbtn4, R.id.choosehatch_btn4Back, 42 ),
		new HatchButton( R.id.choosehatch_btn5, R.id.choosehatch_textbtn5, R.id.choosehatch_btn5Back, 43 ),
		new HatchButton( R.id.choosehatch_btn6, R.id.choosehatch_textbtn6, R.id.choosehatch_btn6Back, 44 ),
		new HatchButton( R.id.choosehatch_btn7, R.id.choosehatch_textbtn7, R.id.choosehatch_btn7Back, 45 ),
				
		new HatchButton( R.id.choosehatch_btn8, R.id.choosehatch_textbtn8, R.id.choosehatch_btn8Back, 46 ),
		new HatchButton( R.id.choosehatch_btn9, R.id.choosehatch_textbtn9, R.id.choosehatch_btn9Back, 47 ),
		new HatchButton( R.id.choosehatch_btn10, R.id.choosehatch_textbtn10, R.id.choosehatch_btn10Back, 48 ),
		new HatchButton( R.id.choosehatch_btn11, R.id.choosehatch_textbtn11, R.id.choosehatch_btn11Back, 49 ),
		new HatchButton( R.id.choosehatch_btn12, R.id.choosehatch_textbtn12, R.id.choosehatch_btn12Back, 50 ),
				
		new HatchButton( R.id.choosehatch_btn13, R.id.choosehatch_textbtn13, R.id.choosehatch_btn13Back, 51 ),
		new HatchButton( R.id.choosehatch_btn14, R.id.choosehatch_textbtn14, R.id.choosehatch_btn14Back, 52 ),
	};

	// ANSI PAGE
	HatchButton ansiPageButtons[] = {
		new HatchButton( R.id.choosehatch_btn1, R.id.choosehatch_textbtn1, R.id.choosehatch_btn1Back, 1 ),
		new HatchButton( R.id.choosehatch_btn2, R.id.choosehatch_textbtn2, R.id.choosehatch_btn2Back, 2 ),
				
		new HatchButton( R.id.choosehatch_btn3, R.id.choosehatch_textbtn3, R.id.choosehatch_btn3Back, 3 ),
		new HatchButton( R.id.choosehatch_btn4, R.id.choosehatch_textbtn4, R.id.choosehatch_btn4Back, 4 ),
		new HatchButton( R.id.choosehatch_btn5, R.id.choosehatch_textbtn5, R.id.choosehatch_btn5Back, 5 ),
		new HatchButton( R.id.choosehatch_btn6, R.id.choosehatch_textbtn6, R.id.choosehatch_btn6Back, 6 ),
		new HatchButton( R.id.choosehatch_btn7, R.id.choosehatch_textbtn7, R.id.choosehatch_btn7Back, 7 ),
				
		new HatchButton( R.id.choosehatch_btn8, R.id.choosehatch_textbtn8, R.id.choosehatch_btn8Back, 8 ),
	};

	// AEC PAGE
	HatchButton aecPageButtons[] = {
		new HatchButton( R.id.choosehatch_btn1, R.id.choosehatch_textbtn1, R.id.choosehatch_btn1Back, 9 ),
		new HatchButton( R.id.choosehatch_btn2, R.id.choosehatch_textbtn2, R.id.choosehatch_btn2Back, 10 ),
				
		new HatchButton( R.id.choosehatch_btn3, R.id.choosehatch_textbtn3, R.id.choosehatch_btn3Back, 11 ),
		new HatchButton( R.id.choosehatch_btn4, R.id.choosehatch_textbtn4, R.id.choosehatch_btn4Back, 12 ),
		new HatchButton( R.id.choosehatch_btn5, R.id.choosehatch_textbtn5, R.id.choosehatch_btn5Back, 13 ),
		new HatchButton( R.id.choosehatch_btn6, R.id.choosehatch_textbtn6, R.id.choosehatch_btn6Back, 14 ),
		new HatchButton( R.id.choosehatch_btn7, R.id.choosehatch_textbtn7, R.id.choosehatch_btn7Back, 15 ),
				
		new HatchButton( R.id.choosehatch_btn8, R.id.choosehatch_textbtn8, R.id.choosehatch_btn8Back, 16 ),
		new HatchButton( R.id.choosehatch_btn9, R.id.choosehatch_textbtn9, R.id.choosehatch_btn9Back, 17 ),
		new HatchButton( R.id.choosehatch_btn10, R.id.choosehatch_textbtn10, R.id.choosehatch_btn10Back, 18 ),
		new HatchButton( R.id.choosehatch_btn11, R.id.choosehatch_textbtn11, R.id.choosehatch_btn11Back, 19 ),
	};

	/**
	 * Maps a hatch index to its name string, covering every index used in the four tables: -1, 0
	 * to 67 with no gaps. Indices on different pages are listed in separate groups, but the order
	 * of cases does not matter.
	 */
	static int GetHatchNameRes( int hatchIndex )
	{
		switch ( hatchIndex )
		{
		case -1: return R.string.hatch_pattern_solid; 
		case 0: return R.string.hatch_pattern_angle; 
		case 20: return R.string.hatch_pattern_box; 
		case 21: return R.string.hatch_pattern_brass; 
		case 22: return R.string.hatch_pattern_brick; 
		case 23: return R.string.hatch_pattern_brickstone; 
		case 24: return R.string.hatch_pattern_clay; 
		case 25: return R.string.hatch_pattern_cork; 
		case 26: return R.string.hatch_pattern_cross; 
		case 27: return R.string.hatch_pattern_dash; 
		case 28: return R.string.hatch_pattern_dolmit; 
		case 29: return R.string.hatch_pattern_dots; 
		case 30: return R.string.hatch_pattern_earth; 
		case 31: return R.string.hatch_pattern_escher; 
		case 32: return R.string.hatch_pattern_flex; 
		case 33: return R.string.hatch_pattern_grass; 
		case 34: return R.string.hatch_pattern_grate; 
		case 35: return R.string.hatch_pattern_hex; 
		case 36: return R.string.hatch_pattern_honey; 
		case 37: return R.string.hatch_pattern_hound; 
		case 38: return R.string.hatch_pattern_insul; 
		case 53: return R.string.hatch_pattern_line; 
		case 54: return R.string.hatch_pattern_mudsand; 
		case 55: return R.string.hatch_pattern_net; 
		case 56: return R.string.hatch_pattern_net3; 
		case 57: return R.string.hatch_pattern_plast; 
		case 58: return R.string.hatch_pattern_plasti; 
		case 59: return R.string.hatch_pattern_sacncr; 
		case 60: return R.string.hatch_pattern_square; 
		case 61: return R.string.hatch_pattern_stars; 
		case 62: return R.string.hatch_pattern_steel; 
		case 63: return R.string.hatch_pattern_swamp; 
		case 64: return R.string.hatch_pattern_trans; 
		case 65: return R.string.hatch_pattern_triang; 
		case 66: return R.string.hatch_pattern_zigzag; 
		case 67: return R.string.hatch_pattern_catasto1; 
		
		case 9: return R.string.hatch_pattern_aec_1; 
		case 10: return R.string.hatch_pattern_aec_2; 
		case 11: return R.string.hatch_pattern_aec_3; 
		case 12: return R.string.hatch_pattern_aec_4; 
		case 13: return R.string.hatch_pattern_aec_5; 
		case 14: return R.string.hatch_pattern_aec_6; 
		case 15: return R.string.hatch_pattern_aec_7; 
		case 16: return R.string.hatch_pattern_aec_8;
		case 17: return R.string.hatch_pattern_aec_9; 
		case 18: return R.string.hatch_pattern_aec_10; 
		case 19: return R.string.hatch_pattern_aec_11; 

		case 1: return R.string.hatch_pattern_ansi_1; 
		case 2: return R.string.hatch_pattern_ansi_2; 
		case 3: return R.string.hatch_pattern_ansi_3; 
		case 4: return R.string.hatch_pattern_ansi_4;
		case 5: return R.string.hatch_pattern_ansi_5; 
		case 6: return R.string.hatch_pattern_ansi_6; 
		case 7: return R.string.hatch_pattern_ansi_7; 
		case 8: return R.string.hatch_pattern_ansi_8; 

		case 39: return R.string.hatch_pattern_iso_2; 
		case 40: return R.string.hatch_pattern_iso_3;
		case 41: return R.string.hatch_pattern_iso_4; 
		case 42: return R.string.hatch_pattern_iso_5; 
		case 43: return R.string.hatch_pattern_iso_6; 
		case 44: return R.string.hatch_pattern_iso_7; 
		case 45: return R.string.hatch_pattern_iso_8; 
		case 46: return R.string.hatch_pattern_iso_9; 
		case 47: return R.string.hatch_pattern_iso_10; 
		case 48: return R.string.hatch_pattern_iso_11; 
		case 49: return R.string.hatch_pattern_iso_12; 
		case 50: return R.string.hatch_pattern_iso_13; 
		case 51: return R.string.hatch_pattern_iso_14; 
		case 52: return R.string.hatch_pattern_iso_15; 
		}
		// An index outside the tables reaches this point. The assert fires only when assertions
		// are enabled; otherwise the solid pattern's name is returned, so a label is still shown.
		assert(false);
		return R.string.hatch_pattern_solid;
	}
	
	/**
	 * Maps a hatch index to its preview drawable, with the same set of cases as GetHatchNameRes;
	 * the two switches must be kept in step when a pattern is added.
	 */
	static int GetHatchDrawable( int hatchIndex )
	{
		switch ( hatchIndex )
		{
		case -1: return R.drawable.lcad_hatch_solid; 
		case 0: return R.drawable.lcad_hatch_acciaio_angolare; 
		case 20: return R.drawable.lcad_hatch_scatola; 
		case 21: return R.drawable.lcad_hatch_ottone; 
		case 22: return R.drawable.lcad_hatch_mattone; 
		case 23: return R.drawable.lcad_hatch_mattone_pietra; 
		case 24: return R.drawable.lcad_hatch_argilla; 
		case 25: return R.drawable.lcad_hatch_sughero; 
		case 26: return R.drawable.lcad_hatch_croce; 
		case 27: return R.drawable.lcad_hatch_tratto; 
		case 28: return R.drawable.lcad_hatch_dolomite; 
		case 29: return R.drawable.lcad_hatch_punti; 
		case 30: return R.drawable.lcad_hatch_terra; 
		case 31: return R.drawable.lcad_hatch_escher; 
		case 32: return R.drawable.lcad_hatch_flex; 
		case 33: return R.drawable.lcad_hatch_erba; 
		case 34: return R.drawable.lcad_hatch_grata; 
		case 35: return R.drawable.lcad_hatch_forma; 
		case 36: return R.drawable.lcad_hatch_miele; 
		case 37: return R.drawable.lcad_hatch_quadrettato; 
		case 38: return R.drawable.lcad_hatch_isolante; 
		case 53: return R.drawable.lcad_hatch_linea; 
		case 54: return R.drawable.lcad_hatch_limo_sabbia; 
		case 55: return R.drawable.lcad_hatch_rete; 
		case 56: return R.drawable.lcad_hatch_rete3; 
		case 57: return R.drawable.lcad_hatch_plastica_tipo1; 
		case 58: return R.drawable.lcad_hatch_plastica_tipo2; 
		case 59: return R.drawable.lcad_hatch_sackcrete; 
		case 60: return R.drawable.lcad_hatch_quadrato; 
		case 61: return R.drawable.lcad_hatch_stella; 
		case 62: return R.drawable.lcad_hatch_acciaio; 
		case 63: return R.drawable.lcad_hatch_acquitrino; 
		case 64: return R.drawable.lcad_hatch_trans; 
		case 65: return R.drawable.lcad_hatch_triangolo; 
		case 66: return R.drawable.lcad_hatch_zigzag; 
		case 67: return R.drawable.lcad_hatch_idr_patt;
		
		case 9: return R.drawable.lcad_hatch_aec_disposizione_piana_arb816; 
		case 10: return R.drawable.lcad_hatch_aec_disposizione_piana_mortaio_arb816c; 
		case 11: return R.drawable.lcad_hatch_aec_disposizione_piana_arb88; 
		case 12: return R.drawable.lcad_hatch_aec_mattone_standard_disposizione_inglese_arbrelm; 
		case 13: return R.drawable.lcad_hatch_aec_mattone_standard_disposizione_piana_arbrstd; 
		case 14: return R.drawable.lcad_hatch_aec_pietra_arconc; 
		case 15: return R.drawable.lcad_hatch_aec_spina_di_pesce_arhbone; 
		case 16: return R.drawable.lcad_hatch_aec_parquet_arparq1;
		case 17: return R.drawable.lcad_hatch_aec_tetto_singolo_arrroof; 
		case 18: return R.drawable.lcad_hatch_aec_legno_arrshke; 
		case 19: return R.drawable.lcad_hatch_aec_sabbia_arsand; 

		case 1: return R.drawable.lcad_hatch_ansi_mattone_ansi31; 
		case 2: return R.drawable.lcad_hatch_ansi_acciaio_ansi32; 
		case 3: return R.drawable.lcad_hatch_ansi_bronzo_ottone_rame_ansi33; 
		case 4: return R.drawable.lcad_hatch_ansi_plastica_gomma_ansi34;
		case 5: return R.drawable.lcad_hatch_ansi_materiale_refrattario_ansi35; 
		case 6: return R.drawable.lcad_hatch_ansi_marmo_ardesia_vetro_ansi36; 
		case 7: return R.drawable.lcad_hatch_ansi_piombo_zinco_magnesio_isolante_ansi37; 
		case 8: return R.drawable.lcad_hatch_ansi_alluminio_ansi38; 

		case 39: return R.drawable.lcad_hatch_iso_tratti_lunghi_iso_pattern_02; 
		case 40: return R.drawable.lcad_hatch_iso_tratti_corti_iso_pattern_03;
		case 41: return R.drawable.lcad_hatch_iso_punto_tratto_iso_pattern_04; 
		case 42: return R.drawable.lcad_hatch_iso_tratto_punto_punto_iso_pattern_05; 
		case 43: return R.drawable.lcad_hatch_iso_tratto_punto_punto_punto_iso_pattern_06; 
		case 44: return R.drawable.lcad_hatch_iso_punti_iso_pattern_07; 
		case 45: return R.drawable.lcad_hatch_iso_tratto_corto_tratto_lungo_iso_pattern_08; 
		case 46: return R.drawable.lcad_hatch_iso_tratto_corto_tratto_corto_tratto_lungo_pattern_09; 
		case 47: return R.drawable.lcad_hatch_iso_punto_tratto_corto_iso_pattern_10; 
		case 48: return R.drawable.lcad_hatch_iso_tratto_corto_tratto_corto_punto_iso_pattern_11; 
		case 49: return R.drawable.lcad_hatch_iso_punto_punto_tratto_iso_pattern_12; 
		case 50: return R.drawable.lcad_hatch_iso_tratto_tratto_punto_punto_iso_pattern_13; 
		case 51: return R.drawable.lcad_hatch_iso_punto_punto_punto_tratto_iso_pattern_14; 
		case 52: return R.drawable.lcad_hatch_iso_punto_punto_punto_tratto_tratto_iso_pattern_15; 
		}
		// As for names, an unlisted index falls back to the solid drawable when assertions are
		// disabled.
		assert(false);
		return R.drawable.lcad_hatch_solid;
	}
	
	/**
	 * Selects one of the four button tables; it is also saved as a Serializable so the page can
	 * rebuild itself.
	 */
	public enum PageType {
		ePageOther,  // first page with full set of items
		ePageIso,
		ePageAnsi,
		ePageAEC,
	}
	/**
	 * The table of the current page, an alias of one of the four arrays; it is null until
	 * setPageType runs.
	 */
	HatchButton pageButtons[];
	/**
	 * Kept only so that onSaveInstanceState can store it.
	 */
	PageType pageType;

	/**
	 * One listener is shared by every slot, so it tells the slots apart by the clicked view's id.
	 */
	ThrottledClickListener buttonClickListener = new ThrottledClickListener()
	{

		@Override
		public void onThrottledClick( View v )
		{
			int id = v.getId();
			// This is a hatch index, not a slot position: a tap on slot 3 of the ISO page gives
			// 41.
			int hatchIndex = indexOfButton( id );
			// Sends the choice to the activity; hatchDialog is assigned before any listener is
			// attached, so it is set here.
			hatchDialog.finishWithResult( hatchIndex );
		}
	};

	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		super.onCreateView( inflater, container, savedInstanceState );
		// Inflated with attachToRoot false, because the fragment returns the view and the
		// framework attaches it.
		final View rootView = inflater.inflate( R.layout.lcad_fragment_choosehatch_page, container, false );

		// A page the system restores was made without setPageType: its saved type picks its buttons.
		if ( savedInstanceState != null )
			setPageType( (PageType) savedInstanceState.getSerializable( "ePageType" ) );

		// Must come before the loop, since both the selected index and the click target come from
		// this activity.
		hatchDialog = (JDlgChooseHatch) getActivity();

		// Keeps the soft keyboard hidden while the picker is shown.
		getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

		// The hatch already chosen. If it is not on this page, no slot is highlighted.
		int selectedHatchIndex = hatchDialog.getHatchSymbol();

		// Fills slots 0 to length-1 of the current page; on the ISO page that is 14 slots, btn1 to
		// btn14.
		for ( int hatchDefinitionIndex = 0; hatchDefinitionIndex < pageButtons.length; hatchDefinitionIndex++ )
		{
			// The looked-up view is kept in the entry, replacing any view from an earlier creation
			// of this fragment.
			pageButtons[hatchDefinitionIndex].image = (ImageView) rootView.findViewById( pageButtons[hatchDefinitionIndex].buttonId );
			pageButtons[hatchDefinitionIndex].image.setImageResource( GetHatchDrawable( pageButtons[hatchDefinitionIndex].hatchIndex ) );
			pageButtons[hatchDefinitionIndex].image.setOnClickListener( buttonClickListener );

			TextView textView = (TextView) rootView.findViewById( pageButtons[hatchDefinitionIndex].textId );
			// setText with a resource id loads the localized pattern name.
			textView.setText( GetHatchNameRes( pageButtons[hatchDefinitionIndex].hatchIndex ) );
			
			// check if this is existing (if so - highlight it)
			if ( selectedHatchIndex == pageButtons[hatchDefinitionIndex].hatchIndex )
			{
				// Only the matching slot's background changes. The others keep the layout's
				// default, and two slots would both light up if a table held an index twice.
				RelativeLayout backLayout = (RelativeLayout) rootView.findViewById( pageButtons[hatchDefinitionIndex].backId );
				// Marks the current hatch as selected.
				backLayout.setBackgroundResource( R.drawable.lbs_background_cad_selected );
			}
		}
		
		// hide all not used controls
		for ( int hatchDefinitionIndex = pageButtons.length; hatchDefinitionIndex < otherPageCount; hatchDefinitionIndex++ )
		{
			// otherPageButtons is used because it lists all 36 slots, and slot k has the same ids
			// in every table. For the AEC page, with 11 entries, this hides btn12 to btn36; on the
			// first page the loop does not run.
			otherPageButtons[hatchDefinitionIndex].image = (ImageView) rootView.findViewById( otherPageButtons[hatchDefinitionIndex].buttonId );
			// INVISIBLE keeps the space, so the grid positions of the used slots stay fixed.
			otherPageButtons[hatchDefinitionIndex].image.setVisibility( View.INVISIBLE );
			
			// The background is hidden too, so empty slots show no frame.
			RelativeLayout backLayout = (RelativeLayout) rootView.findViewById( otherPageButtons[hatchDefinitionIndex].backId );
			backLayout.setVisibility( View.INVISIBLE );

			TextView textView = (TextView) rootView.findViewById( otherPageButtons[hatchDefinitionIndex].textId );
			textView.setVisibility( View.INVISIBLE );
		}
		
		// No listener is set on hidden slots, so indexOfButton only sees ids from the current
		// table.
		return rootView;
	}

	/**
	 * Must be called on a new fragment before its view is created; onCreateView also calls it when
	 * restoring.
	 */
	public void setPageType( PageType pageType )
	{
		// Stored before switching so that onSaveInstanceState writes the same type that chose the
		// table.
		this.pageType = pageType;
		// Every PageType value has a case, so pageButtons is always set for a non-null type.
		switch ( pageType)
		{
		case ePageOther:
			pageButtons = otherPageButtons;
			break;
		case ePageIso:
			pageButtons = isoPageButtons;
			break;
		case ePageAnsi:
			pageButtons = ansiPageButtons;
			break;
		case ePageAEC:
			pageButtons = aecPageButtons;
			break;
		}
	}
	
	/**
	 * Saves only the page type. Selection and views are rebuilt from the activity and the tables
	 * when the view is created again.
	 */
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		// The key must match the one read in onCreateView.
		outState.putSerializable( "ePageType", pageType );
	}

	/**
	 * Searches the current page linearly for the slot whose button id was clicked and returns that
	 * slot's hatch index.
	 */
	int indexOfButton( int buttonId )
	{
		// Stops at the first match, so the ids within one table must be distinct; they are,
		// because each table uses slots btn1 to btnN.
		for ( int hatchDefinitionIndex = 0; hatchDefinitionIndex < pageButtons.length; hatchDefinitionIndex++ )
		{
			if ( pageButtons[hatchDefinitionIndex].buttonId == buttonId )
				return pageButtons[hatchDefinitionIndex].hatchIndex;
		}
		// Reached only for an id outside the current page. With assertions disabled, index 0 is
		// returned.
		assert (false);
		return 0;
	}
	
	/**
	 * Gives the title of the page whose table holds the hatch index. For example, 45 is in the ISO
	 * table and gives the ISO title, and 62 gives the first page's title.
	 */
	static int getPageTitleRes( int hatchIndex )
	{
		// The groups must stay in step with the four tables, since a mismatch would give a title
		// for a page that does not show the pattern.
		switch (hatchIndex)
		{
		// Solid (-1) and 0 are on the first page together with 20 to 38 and 53 to 67.
		case -1:
		case 0:
		 
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
			return R.string.ChooseHatchBarTitlePageOther;
			
		// Indices 1 to 8 form the ANSI table.
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			return R.string.ChooseHatchBarTitlePageAnsi;
			
		// Indices 9 to 19 form the AEC table.
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			return R.string.ChooseHatchBarTitlePageAEC;	
			
		// Indices 39 to 52 form the ISO table.
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
			return R.string.ChooseHatchBarTitlePageIso;			
		}
		// Only an index outside all four tables gets here.
		assert (false);
		return R.drawable.lcad_hatch_solid;		
	}
}
