/*
 * Runs an abstract activity that guides the user toward a target point, using either an AR camera
 * view or a close-range "near" view with coloured arrows. onCreate reads native handles and a
 * pick-points flag from the launching intent and binds the widgets. It then calls the subclass
 * init, builds the AR UI manager and the AR manager, and calls setArManagerPnts. Each update()
 * refreshes the active view from getCoords or getNearValues, may flip views with hysteresis around
 * m_dNearDist, then calls updateBar. Compass and bubble listeners are registered only while the
 * near view is showing. Closing posts a Handler message whose handling returns RESULT_CANCELED
 * with the selected point handle.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import lannebex.mercurio.basesupport.IMercurioSensorListener;
import lannebex.mercurio.basesupport.JCommListenerActivity;
import lannebex.mercurio.basesupport.JMercurioSensorListener;
import lannebex.mercurio.basesupport.JSoundPlayer;
import lannebex.mercurio.basesupport.JSpeechListenerActivity;
import lannebex.mercurio.basesupport.MercurioApplication;
import lannebex.mercurio.basesupport.ar.IArEventListener;
import lannebex.mercurio.basesupport.ar.JArManager;
import lannebex.mercurio.basesupport.ar.JArUiManager;
import lannebex.mercurio.basesupport.ar.JViewAr;
import lannebex.mercurio.basesupport.ar.JViewRadar;
import lannebex.mercurio.basesupport.component.JComponentManager;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.lang.ref.WeakReference;

public abstract class JDlgPickAuto extends JCommListenerActivity implements IArEventListener, IMercurioSensorListener, IPickConfirmListener
{ 
    /**
     * Values compared with JNearValues.m_iPpInToll in updateNear to choose the red, yellow or
     * green arrow set; any other value leaves all three arrow drawables null, which clears the
     * icons.
     */
    public static final int TOLL_RED = 0;
    public static final int TOLL_YELLOW = 1;
    public static final int TOLL_GREEN = 2;
    /**
     * Extra keys are shared with the launcher; doCloseActivity writes the PTDASELEZAR handle back
     * into the result intent under the same key.
     */
    public static final String INTENT_EXTRA_PICKPOINTS = "bPickPoints";
    public static final String INTENT_EXTRA_ACQUISPICCEX = "pAcquisPiccEx";
    public static final String INTENT_EXTRA_PTDASELEZAR = "pPtDaSelezAr";
    // acquisizione picchetto (lib nativa)
    protected long           	m_pAcquisPiccEx = 0;
    /**
     * Only set in onCreate, to m_pPtDaSelezAr, when m_bPickPoints is false; otherwise it keeps 0.
     */
    protected long           	m_pCalcLineToPicc = 0;
    // punto selezionato in ar; restituito nell'intent result
    public long              	m_pPtDaSelezAr = 0;
    // classe per gestire la visualizzazione in ar
    protected JArManager 		m_rArManager;
    // numero di punti
    protected int            	m_iNumPnts = 0;
    // azimut della bussola per la near view
    private double           	m_dAzimuth = 0;
	// DistCircolare in metri oltre il quale passare da ar a nearview viceversa
	private double          	m_dNearDist = NativeLibGdk1io.GetDoubleValueFromIni ("AR","NearDist", 2.0);
    // player dei suoni
    protected JSoundPlayer 		m_rSoundPlayer;
    // true se si picchettano punti
    protected boolean        	m_bPickPoints = false;
    // percentuale di isteresi sulla distanza di passaggio ar/near
    private static final double DIST_LIMIT_PERC = 10.0;
    // messaggio di chiusura activity
    public static final int CLOSE_ACTIVITY = 100;

    // members AR
    private boolean m_bAr = true;
    /**
     * flip moves forward with showNext to enter the near view and back with showPrevious to return
     * to AR, so the AR child must come before the near child in the layout.
     */
    private ViewFlipper m_rFlipper;
    private TextView m_rTxtName;
    /**
     * Besides being shown, this text is parsed by handleFlipper while in AR mode, up to the first
     * space, to decide when to switch to the near view.
     */
    private TextView m_rTxtDist;
    /**
     * Protected so subclasses can change the confirm and exit buttons; onCreate attaches
     * ConfirmClickListener and ExitClickListener to them.
     */
    protected Button m_rBtnConfirm;
    protected Button m_rBtnExit;
    private Button m_rBtnName;
    private Button m_rBtnDist;
    private Button m_rBtnBar;
    private Switch m_rSwtNames;
    private Button m_rBtnNames;
    private TextView m_rTxtNoise;
    private Button m_rBtnNoise;
    private SeekBar m_rBarNoise;
    private LinearLayout m_rLayMaxDist;
    private TextView m_rTxtMaxDist;
    private Button m_rBtnMaxDist;
    private SeekBar m_rBarMaxDist;
    private JViewRadar m_rViewRadar;
    private Button m_rBtnRadar;
    /**
     * Bar layouts are passed to JArUiManager and left protected for the subclass updateBar.
     */
    protected LinearLayout 			m_rLayBar;
    protected LinearLayout 			m_rLayBarInner;
    // manager
    private JArUiManager m_rArUiManager;
    // members near
    protected JViewPickNear m_ViewNear;
    /**
     * Near-view text views: updateNear sets an arrow or quota icon on top of each and writes the
     * matching value as text.
     */
    private TextView m_BtnUpDown;
    private TextView m_BtnLeftRight;
    private TextView m_BtnDistOr;
    private TextView m_BtnDistVr;
    // members frecce e quota
    private Drawable m_DrawQuota;
    /**
     * Arrow drawables named by colour (R, Y, G) and direction (L, R, U, D, Di), loaded once in
     * onCreate and reused on every updateNear call.
     */
    private Drawable m_RLArrow;
    private Drawable m_YLArrow;
    private Drawable m_GLArrow;
    private Drawable m_RRArrow;
    private Drawable m_YRArrow;
    private Drawable m_GRArrow;
    private Drawable m_RUArrow;
    private Drawable m_YUArrow;
    private Drawable m_GUArrow;
    private Drawable m_RDArrow;
    private Drawable m_YDArrow;
    private Drawable m_GDArrow;
    private Drawable m_RDiArrow;
    private Drawable m_YDiArrow;
    private Drawable m_GDiArrow;
    // sensori
    private JMercurioSensorListener m_rSensorListener = null;
    
    // ==================================================================
    // ============================ OVERRIDE ============================
    // ==================================================================
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
    	// nessuna barra del titolo
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        // base
        super.onCreate(savedInstanceState);

        // setto la view
        setContentView(R.layout.lgp_activity_mercurio_gpspickauto);

        // il player
        m_rSoundPlayer = new JSoundPlayer();

        // widget della dialog
        m_rFlipper = (ViewFlipper) findViewById(R.id.pickauto_viewFlipper);
        // The preview surface and AR view are kept local because only JArUiManager uses them.
        SurfaceView rPreviewSurface = (SurfaceView)findViewById(R.id.pickauto_camera);
        JViewAr rViewAR = (JViewAr)findViewById(R.id.pickauto_view);
        m_rBtnName = (Button)findViewById(R.id.pickauto_btnName);
        m_rTxtName = (TextView)findViewById(R.id.pickauto_txtName);
        m_rBtnDist = (Button)findViewById(R.id.pickauto_btnDist);
        m_rTxtDist = (TextView)findViewById(R.id.pickauto_txtDist);
        m_rBtnNames = (Button)findViewById(R.id.pickauto_btnNames);
        m_rSwtNames = (Switch)findViewById(R.id.pickauto_swtNames);
        m_rBtnNoise = (Button)findViewById(R.id.pickauto_btnNoise);
        m_rTxtNoise = (TextView)findViewById(R.id.pickauto_txtNoise);
        m_rBarNoise = (SeekBar)findViewById(R.id.pickauto_barNoise);
        m_rViewRadar = (JViewRadar)findViewById(R.id.pickauto_radar);
        m_rBtnRadar = (Button)findViewById(R.id.pickauto_btnRadar);
        m_rLayMaxDist = (LinearLayout)findViewById(R.id.pickauto_layMaxDist2);
        m_rTxtMaxDist = (TextView)findViewById(R.id.pickauto_txtMaxDist);
        m_rBarMaxDist = (SeekBar)findViewById(R.id.pickauto_barMaxDist);
        m_rBtnMaxDist = (Button)findViewById(R.id.pickauto_btnMaxDist);
        m_rLayBar = (LinearLayout)findViewById(R.id.gpsar_layBar);
        m_rLayBarInner = (LinearLayout)findViewById(R.id.gpsar_layBarInner);
        m_rBtnBar = (Button)findViewById(R.id.gpsar_btnBar);
        m_rTxtMaxDist.setTextColor(Color.WHITE);
        
        // mediante intent prendo puntatori e opzioni
        {
        	// Extras are read on every start, a recreated one too: nothing saves the pointers and
        	// the flag.
        	final Intent rIntent = getIntent();
        	// A key missing from the Bundle yields 0 or false, leaving the handles at 0 and point
        	// picking off.
        	m_pPtDaSelezAr = rIntent.getExtras().getLong(INTENT_EXTRA_PTDASELEZAR);
        	m_pAcquisPiccEx = rIntent.getExtras().getLong(INTENT_EXTRA_ACQUISPICCEX);
        	m_bPickPoints = rIntent.getExtras().getBoolean(INTENT_EXTRA_PICKPOINTS);
        }
        // When not picking points, the selected point handle is reused as m_pCalcLineToPicc, and
        // the same flag reaches JArManager below as !m_bPickPoints.
        if (!m_bPickPoints)
        	m_pCalcLineToPicc = m_pPtDaSelezAr;

        // near - frecce e pulsanti per setting valori
        m_BtnUpDown = (TextView)findViewById(R.id.pickauto_btnUpDown);
        m_BtnLeftRight = (TextView)findViewById(R.id.pickauto_btnLeftRight);
        m_BtnDistOr = (TextView)findViewById(R.id.pickauto_btnDistOr);
        m_BtnDistVr = (TextView)findViewById(R.id.pickauto_btnDistVr);
        // near - pulsanti conferma/uscita e view
        m_rBtnConfirm = (Button)findViewById(R.id.pickauto_btnConfirm);
        m_rBtnExit = (Button)findViewById(R.id.pickauto_btnExit);
        m_ViewNear = (JViewPickNear)findViewById(R.id.pickauto_viewNear);
        // near - frecce e quota
        m_RLArrow = getResources().getDrawable(R.drawable.lgp_pickredleft);
        m_YLArrow = getResources().getDrawable(R.drawable.lgp_pickyellowleft);
        m_GLArrow = getResources().getDrawable(R.drawable.lgp_pickgreenleft);
        m_RRArrow = getResources().getDrawable(R.drawable.lgp_pickredright);
        m_YRArrow = getResources().getDrawable(R.drawable.lgp_pickyellowright);
        m_GRArrow = getResources().getDrawable(R.drawable.lgp_pickgreenright);
        m_RUArrow = getResources().getDrawable(R.drawable.lgp_pickredup);
        m_YUArrow = getResources().getDrawable(R.drawable.lgp_pickyellowup);
        m_GUArrow = getResources().getDrawable(R.drawable.lgp_pickgreenup);
        m_RDArrow = getResources().getDrawable(R.drawable.lgp_pickreddown);
        m_YDArrow = getResources().getDrawable(R.drawable.lgp_pickyellowdown);
        m_GDArrow = getResources().getDrawable(R.drawable.lgp_pickgreendown);
        m_RDiArrow = getResources().getDrawable(R.drawable.lgp_pickreddiag);
        m_YDiArrow = getResources().getDrawable(R.drawable.lgp_pickyellowdiag);
        m_GDiArrow = getResources().getDrawable(R.drawable.lgp_pickgreendiag);
        m_DrawQuota = getResources().getDrawable(R.drawable.lgp_pickquota);
        
        // Both buttons route to the same paths used by speech commands: confirmPnt and
        // closeActivity.
        m_rBtnConfirm.setOnClickListener(ConfirmClickListener);
        m_rBtnExit.setOnClickListener(ExitClickListener);
        // 30 dp is converted to pixels so the COMPLEX_UNIT_PX text size below stays the same
        // physical size on every screen density.
        int iNumPixels = JComponentManager.getPixelFromDp(getResources(), 30);
        m_BtnUpDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, iNumPixels);
        m_BtnLeftRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, iNumPixels);
        m_BtnDistOr.setTextSize(TypedValue.COMPLEX_UNIT_PX, iNumPixels);
        m_BtnDistVr.setTextSize(TypedValue.COMPLEX_UNIT_PX, iNumPixels);

        // inizializzazioni specifiche
        init();
        
        // manager del controller (va inizializzato dopo le init)
        m_rArUiManager = new JArUiManager
        (
        		this,
        		this, 
                rPreviewSurface,
                rViewAR,
                m_rBtnRadar,
                m_rViewRadar,
                m_rBtnNames,
                m_rSwtNames,
                m_rBtnNoise,
                m_rTxtNoise,
                m_rBarNoise,
                m_rBtnMaxDist,
                m_rBarMaxDist,
                m_rLayMaxDist,
                m_rTxtMaxDist,
                m_rBtnName,
                m_rTxtName,
                m_rBtnDist,
                m_rTxtDist,
                m_rLayBar,
                m_rLayBarInner,
                m_rBtnBar
        );
        
        // il manager altro non e` che il gestore centralizzato...
        final int iRotation = getWindowManager().getDefaultDisplay().getRotation();
        // The AR manager needs the UI manager, so it can only be built after JArUiManager; the
        // rotation lets it relate sensor axes to the current screen orientation.
        m_rArManager = new JArManager(m_rArUiManager, getApplication(), iRotation, !m_bPickPoints);
        
        // matrice di max dist
        final int[] vMaxDistList = new int[8];
        // Maximum-distance choices offered by the UI manager; init also receives the ini section
        // and key under which the chosen value is kept.
        vMaxDistList[0] = 9;
        vMaxDistList[1] =12;
        vMaxDistList[2] =15;
        vMaxDistList[3] =24;
        vMaxDistList[4] =30;
        vMaxDistList[5] =45;
        vMaxDistList[6] =60;
        vMaxDistList[7] =90;
        
        // e ora ui manager
        m_rArUiManager.init(m_rArManager, vMaxDistList, "OPZ-PICCHET", "PICK_MAXDIST");
        
        // Called only after both managers exist, because the subclass hands its points to
        // m_rArManager.
        setArManagerPnts();
        
        // sensori
		final MercurioApplication rApplication = (MercurioApplication) getApplication();
		// The sensor listener is only fetched here; onResume registers it, and only once the near
		// view is active, since m_bAr starts true.
		m_rSensorListener = rApplication.getSensorListener();
    }

    /**
     * The AR manager is stopped and the near-view sensors removed before the base pause runs; the
     * null check covers a pause that comes before the manager is built.
     */
    @Override
    public void onPause()
    {
		if (m_rArManager != null)
			m_rArManager.stop(true);
		removeSensorListeners();
        // super on pause
		super.onPause();
    }

    /**
     * Mirrors onPause: the AR manager is restarted and the sensors are added back only if the near
     * view is the one showing.
     */
    @Override
    public void onResume()
    {
    	// gestione start dell'ar manager
		if (m_rArManager != null)
			m_rArManager.start(true);
		addSensorListeners();
        // super on resume
		super.onResume();
    }
    // distruggo l'ar manager e rilascio il player
    @Override
    protected void doOnClose()
    {
		// The AR manager is torn down and the sound player released before the base close logic
		// runs.
		m_rArManager.destroy();
    	if (m_rSoundPlayer != null)
    		m_rSoundPlayer.releaseSound();
    	super.doOnClose();
    }
    // ===============================================================
    // ============================ ARUI =============================
    // ===============================================================
	@Override
	public void onIncreaseNumPnts()
	{
		// Counts point notifications from the AR side; nothing else in the shown code reads
		// m_iNumPnts.
		m_iNumPnts += 1;
	}
    /**
     * AR point selection and AR button clicks are deliberately left empty here, so subclasses
     * decide whether to react.
     */
    @Override
    public void onArPntSelected(final int a_iPntIndex)
    {
    }
    @Override
    public void onArBtnClicked(final int a_iBtnId)
    {
    }
    // ===============================================================
    // =========================== OTHERS ============================
    // ===============================================================
    @Override
    protected void addSpeechCommands()
    {
    	// Voice confirmation is accepted only in the near view (m_bAr false), the same state in
    	// which the confirm button is visible.
    	addSpeechCommand(new JSpeechListenerActivity.SpeechCommand(R.string.speechcommand_pickauto_confirm_name, R.string.speechcommand_pickauto_confirm_key)
        {
            @Override
            public boolean canExecute()
            {
                return !m_bAr;
            }
            @Override
            public void execute()
            {
                confirmPnt();
            }
        });
        // Voice "back" is always allowed and follows the same handler-based close as the exit
        // button and the back key.
        addSpeechCommand(new JSpeechListenerActivity.SpeechCommand(R.string.speechcommand_pickauto_back_name, R.string.speechcommand_pickauto_back_key)
        {
            @Override
            public boolean canExecute()
            {
                return true;
            }
            @Override
            public void execute()
            {
                closeActivity();
            }
        });
    }
    // ===============================================================
    // ====================== UPDATE E FLIPPER =======================
    // ===============================================================
    protected void update()
    {
        // The current view is refreshed first, then handleFlipper may switch and refresh the other
        // view right away, so one update never leaves the newly shown view blank.
        if(m_bAr)
            updateAr();
        else
            updateNear();
        handleFlipper();
        updateBar();
    }
    // passa tra ar e near view in base alla distanza, con isteresi
    private void handleFlipper()
    {
        // Hysteresis of DIST_LIMIT_PERC around m_dNearDist: with NearDist 2.0, AR switches to near
        // below 1.8 m and near returns to AR above 2.2 m, so distances in between never flip back
        // and forth.
        if(m_bAr)
        {
            // In AR the distance comes from the label text, for example "1.75 m" gives the number
            // "1.75"; text with no space, or a number that fails valNotMiss, leaves the view
            // unchanged.
            final String sDist = m_rTxtDist.getText().toString();
            final int iIndex = sDist.indexOf(" ");
           
            if(iIndex == -1)
                return;
            
            final double dDist = NativeLibMercurio.doubleDaString(sDist.substring(0,iIndex));
            final double dLimitDist = m_dNearDist * (1 - DIST_LIMIT_PERC / 100.0);
            
            if(!NativeLibMercurio.valNotMiss(dDist))
                return;
            
            if(dDist < dLimitDist)
            {
                flip();
                updateNear();
            }
        }
        else
        {
        	// distanza presa dalla view, piu` precisa
        	final double dDist = m_ViewNear.getDist();
        	// Example with NearDist 2.0: the limit is 2.0 × 1.1 = 2.2, so a near distance of 2.3
        	// switches back to AR while 2.1 does not.
        	final double dLimitDist = m_dNearDist * (1 + DIST_LIMIT_PERC / 100.0);
        	
            if(!NativeLibMercurio.valNotMiss(dDist))
                return;

            if(dDist > dLimitDist)
            {
                // The label is overwritten with the current distance before flipping, so the next
                // AR pass does not parse the old value that triggered the switch to near.
                m_rTxtDist.setText(NativeLibMercurio.stringDaDouble(dDist, 0, 2));
                flip();
                updateAr();
            }
        }
    }

    /**
     * Listeners are removed before m_bAr is toggled and added after it, and both calls act only
     * while m_bAr is false. Going near to AR, the removal runs and the add is skipped; going AR to
     * near, the removal is skipped and the add registers.
     */
    protected void flip()
    {
    	removeSensorListeners();
    	m_bAr = !m_bAr;
    	// gestione start/stop
    	if (m_bAr)
    		m_rArManager.start(false);
		else
			m_rArManager.stop(false);
    	addSensorListeners();
        // The flipper is moved last, after the sensor and AR manager state already match the new
        // mode.
        if(m_bAr)
            m_rFlipper.showPrevious();
        else
            m_rFlipper.showNext();
    }

    /**
     * Compass and bubble data feed only the near view, so registration is skipped in AR mode.
     */
    private void addSensorListeners()
    {
    	if (m_rSensorListener != null && m_bAr == false)
    	{
    		m_rSensorListener.addCompassListener(this, true);
    		m_rSensorListener.addBubbleListener(this, true);
    	}
    }

    /**
     * Same guard as addSensorListeners, so every removal matches an earlier add made in the near
     * view.
     */
    private void removeSensorListeners()
    {
    	if (m_rSensorListener != null && m_bAr == false)
    	{
        	m_rSensorListener.removeCompassListener(this);
        	m_rSensorListener.removeBubbleListener(this);
    	}
    }

    private void updateAr()
    {
		// A null from the subclass, or a manager not yet built, skips this update without moving
		// the AR position.
		JCoords rCoords= getCoords();
    	if (rCoords != null && m_rArManager != null)
    	{
            m_rArManager.setCurrPos(rCoords.x, rCoords.y, rCoords.z);
    	}
    }

    private void updateNear()
    {
    	JNearValues rNearValues = getNearValues();
    	if (rNearValues != null)
    	{
        	double dUpDown = rNearValues.m_dUpDown;
        	double dLeftRight = rNearValues.m_dLeftRight;
            
            // If either offset fails valNotMiss, both keep this initial value, so the >= 0 tests
            // below pick the up and right arrows.
            double dUp = 1.7e200;
            double dRight = dUp;

            // ruoto gli scostamenti secondo l'azimut
            if(NativeLibMercurio.valNotMiss(dUpDown) && NativeLibMercurio.valNotMiss(dLeftRight))
            {
                // The offsets are rotated by the compass azimuth, used as radians by Math.cos and
                // Math.sin. With azimuth π/2, LeftRight 1 and UpDown 0, the result is dRight = 0
                // and dUp = 1.
                final double dCos = Math.cos(m_dAzimuth);
                final double dSin = Math.sin(m_dAzimuth);

                dRight = dLeftRight * dCos - dUpDown * dSin;
                dUp = dLeftRight * dSin + dUpDown * dCos;
            }

            Drawable rightArrow = null, upArrow = null, rDistOrDrawable = null;

            // The tolerance state picks the colour and the sign of each rotated offset picks the
            // direction; the diagonal drawable depends only on the colour.
            switch(rNearValues.m_iPpInToll)
            {
                case TOLL_RED:
                	upArrow = dUp >= 0 ? m_RUArrow : m_RDArrow;
                	rightArrow = dRight >= 0 ? m_RRArrow : m_RLArrow;
                	rDistOrDrawable = m_RDiArrow;
                    break;
                case TOLL_YELLOW:
                	upArrow = dUp >= 0 ? m_YUArrow : m_YDArrow;
                	rightArrow = dRight >= 0 ? m_YRArrow : m_YLArrow;
                	rDistOrDrawable = m_YDiArrow;
                    break;
                case TOLL_GREEN:
                	upArrow = dUp >= 0 ? m_GUArrow : m_GDArrow;
                	rightArrow = dRight >= 0 ? m_GRArrow : m_GLArrow;
                	rDistOrDrawable = m_GDiArrow;
                    break;
            }
            
            // Buttons Up/Down - Left/right - Orizzontale Vertical
            m_BtnUpDown.setCompoundDrawablesWithIntrinsicBounds(null, upArrow, null, null);
            m_BtnLeftRight.setCompoundDrawablesWithIntrinsicBounds(null, rightArrow, null, null);
            m_BtnDistOr.setCompoundDrawablesWithIntrinsicBounds(null, rDistOrDrawable, null, null);
            m_BtnDistVr.setCompoundDrawablesWithIntrinsicBounds(null, m_DrawQuota, null, null);
            // valori
            final String l_sAllVal = NativeLibMercurio.stringDaDoubleMaxChar(Math.abs(dUp), 5, 3);
            m_BtnUpDown.setText(l_sAllVal);
            final String l_sDxSxVal = NativeLibMercurio.stringDaDoubleMaxChar(Math.abs(dRight), 5, 3);
            m_BtnLeftRight.setText(l_sDxSxVal);
            final String l_sDistOr = NativeLibMercurio.stringDaDoubleMaxChar(rNearValues.m_dDsOrPPic, 5, 3);
            m_BtnDistOr.setText(l_sDistOr);
            final String l_sDistVr = NativeLibMercurio.stringDaDoubleMaxChar(rNearValues.m_dDsVrPPic, 5, 3);
            // The horizontal and vertical distances are shown as received, without rotation or
            // abs, unlike the two offsets above.
            m_BtnDistVr.setText(l_sDistVr);
            
            // view con altri dati interni
            m_ViewNear.onDataChanged(rNearValues.m_dDsOrPPic, rNearValues.m_dLeftRight, rNearValues.m_dUpDown, 
            		rNearValues.m_iPpInToll, rNearValues.m_dOpzPiccTolIndv, rNearValues.m_dBubblePitchDist, rNearValues.m_dBubbleRollDist);
    	}
    }
    // suoni in base allo stato dell'acquisizione picchetto
    protected void updateDataGeneral()
    {
    	// Sounds follow the native acquisition state: value 1 and value 2 from GetPpInToll each
    	// play their own sound and other values play none, and a positive GetTipoSound also plays
    	// the limit-error sound.
    	if (m_rSoundPlayer != null)
    	{
	    	final int l_nPpInToll = NativeLibGmw5ucsa.AcquisPiccEx_GetPpInToll (m_pAcquisPiccEx);
	    	if (l_nPpInToll == 1)
	    		m_rSoundPlayer.playAPtPicchInTollSound();
	    	else if (l_nPpInToll == 2)
	    		m_rSoundPlayer.playAPicchPtInTollFindSound();
	
	    	// suono di errore limite
	    	if (NativeLibGmw5ucsa.AcquisPiccEx_GetTipoSound (m_pAcquisPiccEx) > 0)
	    		m_rSoundPlayer.playALimitErrSound();
    	}
    }
    // ==================================================================
    // ============================= CLOSE ==============================
    // ==================================================================
    static class closeHandler extends Handler
    {
		/**
		 * A weak reference keeps a pending close message from holding the activity alive after it
		 * is gone.
		 */
		private WeakReference<JDlgPickAuto> m_Target = null;
		
    	public closeHandler()
    	{   		
    	}
		public void setTarget(final WeakReference<JDlgPickAuto> a_Target)
		{
			m_Target = a_Target;
		}
		@Override
		public void handleMessage(final Message msg)
		{
			// Only CLOSE_ACTIVITY is acted on; other message codes fall through to the base
			// Handler.
			switch (msg.what)
			{
            	case CLOSE_ACTIVITY:
					{
						if (m_Target != null)
							m_Target.get().doCloseActivity();
					}
            		break;
			}
			super.handleMessage(msg);
		}
    }
    /**
     * Closing is posted rather than done inline, so finish runs after the current click, key or
     * speech callback returns. The no-argument Handler binds to the looper of the creating thread.
     */
    protected void closeActivity()
    {
    	mCloseHandler = new closeHandler();
    	mCloseHandler.setTarget(new WeakReference<JDlgPickAuto>(this));
    	// messaggio
    	final Message msg = new Message();
    	msg.what = CLOSE_ACTIVITY;
    	// associo il messaggio all'handler
    	mCloseHandler.sendMessage(msg);
    }
    private closeHandler mCloseHandler = null;

    /**
     * The result is always RESULT_CANCELED, but the caller still gets the point handle back under
     * INTENT_EXTRA_PTDASELEZAR.
     */
    protected void doCloseActivity()
    {
        final Intent rIntentResult = new Intent();
        rIntentResult.putExtra(INTENT_EXTRA_PTDASELEZAR, m_pPtDaSelezAr);
        setResult(Activity.RESULT_CANCELED, rIntentResult);
        finish();
    }
	// ==================================================================
	// =================== CALLBACK SU LISTENER PRECISION ===============
	// ==================================================================
    @Override
    public void onCompassValues(final double a_dAzimuth)
    {
    	// The azimuth is stored for the rotation in the next updateNear and also forwarded to the
    	// near view for its own drawing.
    	m_dAzimuth = a_dAzimuth;
        m_ViewNear.setAzimuth(a_dAzimuth);
    }
    @Override
    public void onAccMagValues(final float[] a_vAccel, final float[] a_vMagnet)
    {
    	
    }
    @Override
    public void onBubbleValues(final double a_dPitch, final double a_dRoll)
    {
    	
    }
    // ==================================================================
    // =========================== CALLBACK =============================
    // ==================================================================
    // tasto back: chiude l'activity
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
	    final boolean y;

	    // Back is handled here without calling super, so the platform's default finish does not
	    // run; the activity closes only through the handler and doCloseActivity, which sets the
	    // result.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	y = false;
	        closeActivity();
	    }
	    else
	    {
	        y = super.onKeyDown(keyCode, event);
	    };

	    return y;
	}

    /**
     * Field initializers run before onCreate, so both listeners already exist when they are
     * attached to the buttons.
     */
    View.OnClickListener ConfirmClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            confirmPnt();
        }
    };

    View.OnClickListener ExitClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            closeActivity();
        }
    };
    // abstract functions...
	// init del corretto tipo di acquis picchetto
	protected abstract void init();

	/**
	 * Returning null skips the AR position update for that cycle.
	 */
	protected abstract JCoords getCoords();

	/**
	 * Returning null skips the whole near-view refresh, keeping the previous arrows and values.
	 */
	protected abstract JNearValues getNearValues();

    /**
     * Called once from onCreate, after m_rArManager and m_rArUiManager are ready.
     */
    protected abstract void setArManagerPnts();

	/**
	 * Reached from the confirm button and the confirm speech command, and the speech path only
	 * fires in the near view.
	 */
	protected abstract void confirmPnt();

    /**
     * Called at the end of every update(), after any view switch.
     */
    protected abstract void updateBar();

    // classi...
    public class JCoords
    {
    	/**
    	 * Inner, non-static holder that needs an enclosing activity; subclasses fill x, y, z and
    	 * pass them straight to setCurrPos.
    	 */
    	public double x, y,z;
    }

    public class JNearValues
    {
        // Valori Tolleranza e esistenti con distanze e ecc
        public int m_iPpInToll;
        /**
         * Offsets before rotation: updateNear rotates them by the azimuth for the arrows but
         * passes these raw values to the near view.
         */
        public double m_dLeftRight;
        public double m_dUpDown;
        /**
         * Horizontal and vertical distances, shown as they are by updateNear in the DistOr and
         * DistVr fields.
         */
        public double m_dDsOrPPic;
        public double m_dDsVrPPic;
        public double m_dOpzPiccTolIndv;
        // gestione bilancella in nearview
        public double m_dBubblePitchDist;
        /**
         * Bubble (level) distances passed only to the near view's onDataChanged.
         */
        public double m_dBubbleRollDist;
    }
}
