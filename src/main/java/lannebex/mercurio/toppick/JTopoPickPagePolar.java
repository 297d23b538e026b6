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
 *--------------------------------------------------------------------------------------------------
 *  Pagina principale per polarmetria
 */
public class JTopoPickPagePolar extends JTopoPickPageBase {

    /** textview con valore di angolo da misurare */
    protected TextView  m_TxtAngMis;

    /** textview con valore di angolo di puntamento */
    protected TextView  m_TxtAngPck;

    /** textview con valore di differenza fra angolo di puntamento e da misurare */
    protected TextView  m_TxtAngDif;

    /** textview con valore di distanza da misurare */
    protected TextView  m_TxtDstMis;

    /** textview con valore di distanza di puntamento */
    protected TextView  m_TxtDstPck;

    /** textview con valore di differenza fra distanza di puntamento e da misurare */
    protected TextView  m_TxtDstDif;

    /** view con l'immagine della freccia di rotazione sinistra */
    protected ImageView m_ImgRotL;

    /** view con l'immagine della freccia di rotazione destra */
    protected ImageView m_ImgRotR;

    /** view con l'immagine della freccia alto */
    protected ImageView m_ImgUp;

    /** view con l'immagine della freccia basso */
    protected ImageView m_ImgDown;

    /** internal: colore delle frecce di rotazione sx */
    private int         m_nColorRLeft  = 0;

    /** internal: colore delle frecce di rotazione dx */
    private int         m_nColorRRight = 0;

    /** internal: freccia di rotazione sx fissa o lampeggiante */
    private boolean     m_bFixRLeft    = true;

    /** internal: freccia di rotazione dx fissa o lampeggiante */
    private boolean     m_bFixRRight   = true;

    /** internal: colore della freccia alto */
    private int         m_nColorUp     = 0;

    /** internal: colore della freccia basso */
    private int         m_nColorDown   = 0;

    /** internal: freccia alto fissa o lampeggiante */
    private boolean     m_bFixUp       = true;

    /** internal: freccia basso fissa o lampeggiante */
    private boolean     m_bFixDown     = true;

    /* array con icone del nastro */
    private Drawable[]  m_arRotateStrip = new Drawable[8];
    /**
     * Each strip holds four states in the order grey, green, yellow, red, so a colour level from 0
     * to 3 is used directly as the index. The left and down arrows use slots 0-3, and the right
     * and up arrows use slots 4-7 (level + 4). If the loading order changes, the index arithmetic
     * in blinkSession must change with it.
     */
    private Drawable[]  m_arUpDownStrip = new Drawable[8];

    /**
     * Builds the page, starts all value fields blank and loads the arrow strips. The arrow fields
     * keep their defaults (level 0, fixed), so the arrows show grey until the first update.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view returned by the base class is not used; this page returns its own inflated
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);

        /* crea la view */
        View l_RetView = inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpagepolar, container, false);

        /* associo le variabili membro di classe agli oggetti View della grafica */
        m_TxtAngMis = (TextView)l_RetView.findViewById(R.id.topopickpolar_valamis);
        m_TxtAngPck = (TextView)l_RetView.findViewById(R.id.topopickpolar_valapick);
        m_TxtAngDif = (TextView)l_RetView.findViewById(R.id.topopickpolar_valadiff);
        m_TxtDstMis = (TextView)l_RetView.findViewById(R.id.topopickpolar_valdmis);
        m_TxtDstPck = (TextView)l_RetView.findViewById(R.id.topopickpolar_valdpick);
        m_TxtDstDif = (TextView)l_RetView.findViewById(R.id.topopickpolar_valddiff);
        m_ImgRotL   = (ImageView)l_RetView.findViewById(R.id.topopickpolar_imgrotl);
        m_ImgRotR   = (ImageView)l_RetView.findViewById(R.id.topopickpolar_imgrotr);
        m_ImgUp     = (ImageView)l_RetView.findViewById(R.id.topopickpolar_imgup);
        m_ImgDown   = (ImageView)l_RetView.findViewById(R.id.topopickpolar_imgdown);

        m_TxtAngMis.setText("");
        m_TxtAngPck.setText("");
        m_TxtAngDif.setText("");
        m_TxtDstMis.setText("");
        m_TxtDstPck.setText("");
        m_TxtDstDif.setText("");

        /* copio gli array di png */
        m_arRotateStrip[0] = getResources().getDrawable(R.drawable.ltp_rotlfgrey);
        m_arRotateStrip[1] = getResources().getDrawable(R.drawable.ltp_rotlfgreen);
        m_arRotateStrip[2] = getResources().getDrawable(R.drawable.ltp_rotlfyellow);
        m_arRotateStrip[3] = getResources().getDrawable(R.drawable.ltp_rotlfred);
        m_arRotateStrip[4] = getResources().getDrawable(R.drawable.ltp_rotrggrey);
        m_arRotateStrip[5] = getResources().getDrawable(R.drawable.ltp_rotrggreen);
        m_arRotateStrip[6] = getResources().getDrawable(R.drawable.ltp_rotrgyellow);
        m_arRotateStrip[7] = getResources().getDrawable(R.drawable.ltp_rotrgred);

        // Slots 0-3 are the down arrow and slots 4-7 the up arrow, which matches the left/right
        // split of the rotation strip.
        m_arUpDownStrip[0] = getResources().getDrawable(R.drawable.ltp_dwngrey);
        m_arUpDownStrip[1] = getResources().getDrawable(R.drawable.ltp_dwngreen);
        m_arUpDownStrip[2] = getResources().getDrawable(R.drawable.ltp_dwnyellow);
        m_arUpDownStrip[3] = getResources().getDrawable(R.drawable.ltp_dwnred);
        m_arUpDownStrip[4] = getResources().getDrawable(R.drawable.ltp_upgrey);
        m_arUpDownStrip[5] = getResources().getDrawable(R.drawable.ltp_upgreen);
        m_arUpDownStrip[6] = getResources().getDrawable(R.drawable.ltp_upyellow);
        m_arUpDownStrip[7] = getResources().getDrawable(R.drawable.ltp_upred);

        // If m_MainDlg is still null, this returns before writing anything, so the fields stay
        // blank.
        updateDlgData();

        return l_RetView;
    }


    /**
     * Nothing is saved here; every value is rebuilt from m_MainDlg on the next updateDlgData.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Shows picked, measured and difference values and recomputes the arrow states. The
     * differences are shown as absolute values because the arrows already show the direction.
     */
    @Override public void updateDlgData()
    {
        super.updateDlgData();

        /* se l'oggetto principale non esiste esco */
        if (m_MainDlg == null) return;

        /* variabili locali */
        long    l_pUserProfile  = NativeLibGmw8flce.GetUserProf();
        long    l_pCalcPtPicc   = 0;
        // Decimal count from the user profile; it applies only to distances, while angles always
        // use 4.
        int     l_nNuDec;

        /* prelevo l'indirizzo del calcolo polar */
        l_pCalcPtPicc = m_MainDlg.calcPtPicc;

        /* estraggo il numero di decimali per la misura */
        l_nNuDec = NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(l_pUserProfile);

        /* costruisco i valori del punto calcolato e li visualizzo */
        m_TxtAngPck.setText(NativeLibMercurio.formatDouble(NativeLibGmw4uclc.CalcPtPicc_GetAngOrizPicc(l_pCalcPtPicc), 0, 4));
        m_TxtDstPck.setText(NativeLibMercurio.formatDoubleFitted(NativeLibGmw4uclc.CalcPtPicc_GetDistOrizPicc(l_pCalcPtPicc), 8, l_nNuDec));

        /* controllo se è valida la misura */
        if (!NativeLibMercurio.isAboveLimit(NativeLibGmw4uclc.CalcPtPicc_GetAngOrizPicc(l_pCalcPtPicc)))
        {
            // This is shown only when the picked angle is not missing; otherwise the measured and
            // difference fields are cleared so no earlier values remain.
            m_TxtAngMis.setText(NativeLibMercurio.formatDouble(NativeLibGmw4uclc.CalcPtPicc_GetAngOrizMis(l_pCalcPtPicc), 0, 4));
            m_TxtAngDif.setText(NativeLibMercurio.formatDouble(Math.abs(NativeLibGmw4uclc.CalcPtPicc_GetAngOrizDif(l_pCalcPtPicc)),0, 4));
        }
        /* la misura non è valida quindi azzero i campi */
        else
        {
            m_TxtAngMis.setText("");
            m_TxtAngDif.setText("");
        }

        /* controllo se è valida la misura */
        if (!NativeLibMercurio.isAboveLimit(NativeLibGmw4uclc.CalcPtPicc_GetDistOrizPicc(l_pCalcPtPicc)))
        {
            // This is shown only when the picked distance is not missing, as with the angle block
            // above.
            m_TxtDstMis.setText(NativeLibMercurio.formatDoubleFitted(NativeLibGmw4uclc.CalcPtPicc_GetDistOrizMis(l_pCalcPtPicc), 8, l_nNuDec));
            m_TxtDstDif.setText(NativeLibMercurio.formatDoubleFitted(Math.abs(NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif(l_pCalcPtPicc)), 8, l_nNuDec));
        }
        /* la misura non è valida quindi azzero i campi */
        else
        {
            m_TxtDstMis.setText("");
            m_TxtDstDif.setText("");
        }

        /* se la tolleranza angolare è entro la soglia setto il nero altrimenti il rosso */
        m_TxtDstMis.setTextColor( (m_MainDlg.isAngDiffTolerance()) ? Color.BLACK : Color.RED);
        m_TxtDstDif.setTextColor( (m_MainDlg.isAngDiffTolerance()) ? Color.BLACK : Color.RED);

        /* imposto le frecce */
        setRotationArrows();
        setUpDownArrows();

    }// updateDlgData

    /**
     *----------------------------------------------------------------------------------------------
     *  Imposta lo stato delle frecce di rotazione in termini di colore e lampeggiamento. Scrive il
     *  colore e lo stato nelle variabili membro */
    private void setRotationArrows()
    {
        /* variabili locali */
        long    l_pCalcPtPicc    = 0;           /* indirizzo della classe calcptpicc */
        double  l_dAngDiff       = 0.0;         /* differenza angolare */
        double  l_dAbsDiff       = 0.0;         /* valore assoluto della differenza angolare */
        double  l_dAbsToll       = 0.0;         /* tolleranza angolare assoluta */
        int     l_nColor         = 0;           /* colore istantaneo */

        /* prelevo l'indirizzo del calcolo polar */
        l_pCalcPtPicc = m_MainDlg.calcPtPicc;

        /* prelevo la differenza fra angolo di picc e di misura */
        l_dAngDiff = NativeLibGmw4uclc.CalcPtPicc_GetAngOrizDif(l_pCalcPtPicc);

        /* se la misura angolare è invalida */
        if (NativeLibMercurio.isAboveLimit(l_dAngDiff))
        {
            // If the difference is missing, both arrows become grey (level 0) and stop blinking.
            m_nColorRLeft  = 0;
            m_nColorRRight = 0;
            m_bFixRLeft    = true;
            m_bFixRRight   = true;
        }
        /* la misura angolare esiste */
        else
        {
            /* prelevo la differenza e la tolleranza angolare assolute */
            l_dAbsDiff = Math.abs(l_dAngDiff);
            // Absolute values are used so that the sign of the configured tolerance does not
            // matter. Levels: below tolerance both arrows are green and fixed; below 10x green,
            // below 20x yellow, otherwise red, and only the arrow for the direction blinks. For
            // example, with tolerance 0.005 a difference of 0.03 (6x) gives green, 0.08 (16x)
            // gives yellow and 0.12 (24x) gives red. With zero tolerance, every difference that is
            // present, even 0, reaches the red level.
            l_dAbsToll = Math.abs(m_MainDlg.option.tollTrasv);

            /* se la differenza angolare è entro la tolleranza */
            if (l_dAbsDiff < l_dAbsToll)
            {
                m_nColorRLeft  = 1;
                m_nColorRRight = 1;
                m_bFixRLeft    = true;
                m_bFixRRight   = true;
            }
            else
            {
                /* determino il colore in base alla differenza */
                if      (l_dAbsDiff <  10.0 * l_dAbsToll)       l_nColor = 1;
                else if (l_dAbsDiff <  20.0 * l_dAbsToll)       l_nColor = 2;
                else if (l_dAbsDiff >= 20.0 * l_dAbsToll)       l_nColor = 3;

                /* destra o sinistra */
                if (l_dAngDiff < 0)
                {
                    // A negative difference lights the left arrow; zero or a positive difference
                    // lights the right arrow. The opposite arrow is forced back to grey and fixed.
                    m_bFixRRight   = true;
                    m_nColorRRight = 0;
                    m_bFixRLeft    = false;
                    m_nColorRLeft  = l_nColor;
                }
                else
                {
                    m_bFixRLeft    = true;
                    m_nColorRLeft  = 0;
                    m_bFixRRight   = false;
                    m_nColorRRight = l_nColor;
                }
            }
        }
    }// setRotationArrows

    /**
     *----------------------------------------------------------------------------------------------
     *  Imposta lo stato delle frecce alto/basso in termini di colore e lampeggiamento. Scrive il
     *  colore e lo stato nelle variabili membro */
    private void setUpDownArrows()
    {
        /* variabili locali */
        long    l_pCalcPtPicc    = 0;           /* indirizzo della classe calcptpicc */
        double  l_dDistDiff       = 0.0;        /* differenza di distanza */
        double  l_dAbsDiff       = 0.0;         /* valore assoluto della differenza di distanza */
        double  l_dAbsToll       = 0.0;         /* tolleranza di distanza assoluta */
        int     l_nColor         = 0;           /* colore istantaneo */

        /* prelevo l'indirizzo del calcolo polar */
        l_pCalcPtPicc = m_MainDlg.calcPtPicc;

        /* prelevo la differenza fra distanza di picc e di misura */
        l_dDistDiff = NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif(l_pCalcPtPicc);

        /* se la misura di distanza è invalida */
        if (NativeLibMercurio.isAboveLimit(l_dDistDiff))
        {
            // If the difference is missing, both arrows become grey (level 0) and stop blinking.
            m_nColorUp  = 0;
            m_nColorDown = 0;
            m_bFixUp    = true;
            m_bFixDown = true;
        }
        /* la misura di distanza esiste */
        else
        {
            /* prelevo la differenza e la tolleranza di distanza assolute */
            l_dAbsDiff = Math.abs(l_dDistDiff);
            // Same levels and thresholds as setRotationArrows, applied with the distance
            // tolerance.
            l_dAbsToll = Math.abs(m_MainDlg.option.tollDist);

            /* se la differenza di distanza è entro la tolleranza */
            if (l_dAbsDiff < l_dAbsToll)
            {
                m_nColorUp   = 1;
                m_nColorDown = 1;
                m_bFixUp     = true;
                m_bFixDown   = true;
            }
            else
            {
                /* determino il colore in base alla differenza */
                if      (l_dAbsDiff <  10.0 * l_dAbsToll) l_nColor = 1;
                else if (l_dAbsDiff <  20.0 * l_dAbsToll) l_nColor = 2;
                else if (l_dAbsDiff >= 20.0 * l_dAbsToll) l_nColor = 3;

                /* alto o basso */
                if (l_dDistDiff > 0)
                {
                    // A positive difference lights the up arrow; zero or a negative difference
                    // lights the down arrow.
                    m_bFixDown   = true;
                    m_nColorDown = 0;
                    m_bFixUp     = false;
                    m_nColorUp   = l_nColor;
                }
                else
                {
                    m_bFixUp     = true;
                    m_nColorUp   = 0;
                    m_bFixDown = false;
                    m_nColorDown = l_nColor;
                }
            }
        }
    }// setUpDownArrows

    /**
     * Called repeatedly. A fixed arrow always shows its level. A blinking arrow switches between
     * its level image and the grey image of its strip, which is decided by comparing Drawable
     * references, so the strip must hold the same objects that were set on the views. The view
     * fields must already be assigned by onCreateView.
     */
    @Override public void blinkSession()
    {
        /* aggiorno le frecce */
        if (m_bFixUp)  m_ImgUp.setImageDrawable(m_arUpDownStrip[m_nColorUp+4]);
        else           m_ImgUp.setImageDrawable((m_ImgUp.getDrawable() == m_arUpDownStrip[m_nColorUp+4]) ? m_arUpDownStrip[4] : m_arUpDownStrip[4+m_nColorUp]);
        // Down and left arrows use the level as the index directly; up and right add 4.
        if (m_bFixDown) m_ImgDown.setImageDrawable(m_arUpDownStrip[m_nColorDown]);
        else            m_ImgDown.setImageDrawable((m_ImgDown.getDrawable() == m_arUpDownStrip[m_nColorDown]) ? m_arUpDownStrip[0] : m_arUpDownStrip[m_nColorDown]);

        if (m_bFixRRight) m_ImgRotR.setImageDrawable(m_arRotateStrip[m_nColorRRight+4]);
        else              m_ImgRotR.setImageDrawable((m_ImgRotR.getDrawable() == m_arRotateStrip[m_nColorRRight+4]) ? m_arRotateStrip[4] : m_arRotateStrip[4+m_nColorRRight]);
        if (m_bFixRLeft)  m_ImgRotL.setImageDrawable(m_arRotateStrip[m_nColorRLeft]);
        else              m_ImgRotL.setImageDrawable((m_ImgRotL.getDrawable() == m_arRotateStrip[m_nColorRLeft]) ? m_arRotateStrip[0] : m_arRotateStrip[m_nColorRLeft]);
    }//blinkSession


}// JTopoPickPagePolar

// EOF
