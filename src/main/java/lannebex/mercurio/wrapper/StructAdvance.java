package lannebex.mercurio.wrapper;

public class StructAdvance {
    /**
     * Receiver settings with defaults set in the constructor. The rates are in milliseconds,
     * according to the field comments.
     */
    public int m_nAntiInterference;			    //Antinterferenza
    public int m_nPllOrder;					    //Ordine PLL
    public int m_nSource;					    //Sorgente frequenza
    public int m_nFreqStatus;				    //Status frequenza
    public int m_nOscillator;				    //Oscillatore
    public int m_nRawUpdateRate;				//Intervallo di aggiornamento dati grezzi [ms]
    public int m_nCurUpdateRate;				//Intervallo di aggiornamento dati correnti [ms]
    public int m_nPosUpdateRate;				//Intervallo di aggiornamento dati posizioni [ms]
    public int m_nPosCurUpdateRate;
    public int m_nCodeSmooth;					//Codice (0, 100, 300) anche 500[sec]
    public int m_nDopplerSmooth;				//Doppler (0, [2]) anche 15[sec]
    public int m_nNomIono;
    public int m_nMinIono;						//riferito a SV
    public int m_nCind;

    public boolean m_bCodeMultiPath;			//Multipath range di codice
    public boolean m_bCarrierMultiPath;			//Multipath fase di portante
    public boolean m_bAdaptiveGuideLoop;		//Ottimizza il Guidedloop
    public boolean m_bTrackingL1L2;			    //Ricerca e tracking L1 L2
    public boolean m_bCoOpTrackLoop;			//Usa il Coop-track loop
    public boolean m_bStaticMode;				//Modalità di acquisizione statica
    public boolean m_bCLoop;

    public boolean m_bVrsOption;
    /**
     * Both arrays have 16 entries, and the constructor's loop uses the literal 16. Changing the
     * size here means changing the loop as well.
     */
    public boolean m_bUsrMsgActive[] = new boolean[16];
    public int m_nUsrMsgPeriod[] = new int[16];

    public double m_dPllBand;					//Phase Lock Loop Band
    public double m_dGuidedLoopBand;			//Kalman Guided Loop Band
    public double m_dCodeGuidedLoopBand;		//Kalman Guided Loop Band
    public double m_dPllIndividual;			    //Phase Lock Loop Band Individual
    public double m_dPllCommon;				    //Phase Lock Loop Band Common
    public double m_dFreqValue;				    //Valore della frequenza di riferimento esterna
    public double m_dFreqAmp;					//Ampiezza del segnale di riferimento esterno
    public double m_dPdopMaxValue;				//PdopMaxValue
    public double m_dAFPeriod;				    //Antiforma periodo
    public double m_dIFrBaseline;				//IFr Baseline

    public StructAdvance() {
        m_nAntiInterference = 0;
        m_nPllOrder = 3;
        m_nSource = 0;
        m_nFreqStatus = 0;
        m_nOscillator = 0;
        m_nRawUpdateRate = 100;
        m_nCurUpdateRate = 200;
        m_nPosUpdateRate = 100;
        m_nPosCurUpdateRate = 200;

        // 300 is one of the code smoothing values listed in the field comment, and 2 is the
        // bracketed Doppler default.
        m_nCodeSmooth = 300;
        m_nDopplerSmooth = 2;
        m_nNomIono = 30;
        m_nMinIono = 30;
        m_nCind = 0;
        m_bCodeMultiPath = true;
        m_bCarrierMultiPath = false;
        m_bAdaptiveGuideLoop = true;
        m_bTrackingL1L2 = true;
        m_bCoOpTrackLoop = false;
        m_bStaticMode = false;
        m_bCLoop = true;
        m_bVrsOption = false;
        // New Java arrays already hold false and 0; this loop sets the same values.
        for(int i = 0; i < 16; i++) {
            m_bUsrMsgActive[i] = false;
            m_nUsrMsgPeriod[i] = 0;
        }

        m_dPllBand = 25D;
        m_dGuidedLoopBand = 0.5D;
        m_dCodeGuidedLoopBand = 0.8D;
        m_dPllIndividual = 5D;
        m_dPllCommon = 25D;
        m_dFreqValue = 0.0D;
        m_dFreqAmp = 0.0D;
        m_dPdopMaxValue = 3.5D;
        m_dAFPeriod = 1.0D;
        m_dIFrBaseline = 20000D;
    }
}
