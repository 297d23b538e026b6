/*
 * Lets the user choose a topographic instrument brand and model for a user profile, and shows a
 * picture of the chosen model. The brand spinner position becomes a numeric brand code. That code
 * picks the string list shown in the model spinner and a matching integer array of model codes.
 * The model listener turns the model position into a model code and picks a drawable for it. The
 * chosen codes are kept in m_nMarcaSel and m_nModelSel: onCreateView loads them from the profile
 * or the saved bundle, onResume pushes them back into the spinners, and saveData writes them to
 * the profile. Profiles of type 2 are locked to brand code 9000.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

//------------------------------------------------------------------------------------------------------------------------------
// Classe Pagina  profilo utente tipo strumento topografico - selezione topografico da usare
//------------------------------------------------------------------------------------------------------------------------------
public class JUserProf_PgTp00_StrumTop extends JUserProfileFragment
{
    // Costanti
    final static String  SAVED_BUNDLE_MARCASEL   = "nTopMarcaSel";                  // stringa x bundle per memorizzare
    /**
     * Bundle keys used by onSaveInstanceState and read back by onCreateView when the fragment is
     * recreated; each key must match in both places or the restored value reads as 0.
     */
    final static String  SAVED_BUNDLE_MODELSEL   = "nTopModelSel";                  // stringa x bundle per memorizzare
    /**
     * Key for m_nOldModel, so the model compared in saveData stays the one the profile had when
     * the page was first opened, even across recreation.
     */
    final static String  SAVED_BUNDLE_OLDMODEL   = "nTopOldModel";

    // Attributi
    Spinner          m_CmbMarca;                                // combo strumento marca
    /**
     * Filled by the brand listener each time the brand changes, so its list always belongs to the
     * current brand.
     */
    Spinner          m_CmbModel;                                // combo strumento modello
    ImageView        m_ImgStrum;                                // immagine strumento
    /**
     * Brand code (for example 106000), not a spinner position; getPosFromMarca converts it back
     * when the spinner must be set.
     */
    int              m_nMarcaSel   = 0;                         // marca strumento selezionato
    /**
     * Model code (for example 106002), converted to and from a spinner position through the
     * brand's TPModel integer array.
     */
    int              m_nModelSel   = 0;                         // modello strumento selezionato
    /**
     * Model code read from the profile on first creation; saveData resets serial settings only
     * when the selection differs from it.
     */
    int              m_nOldModel   = 0;                         // modello strumento precedentemente usato

    //------------------------------------------------------------------------------------------------------------------------------
    AdapterView.OnItemSelectedListener CmbMarcaListener = new AdapterView.OnItemSelectedListener()
    {
        // Runs when the brand selection changes: it rebuilds the model list for the new brand and,
        // when the brand equals the stored one, reselects the stored model.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Reads the spinner rather than the position argument, then maps it through
            // getMarcaFromPos; for a type 2 profile this is always 9000.
            int      l_nCurMarca = getMarcaFromPos(m_CmbMarca.getSelectedItemPosition());
            int      l_nArrayRes = 0;
            // Each brand code has its own string array of model names. Its order must match the
            // integer array returned by getModelArrayID for the same code, because getModelFromPos
            // indexes that array with the position shown here.
            switch (l_nCurMarca)
            {            
            case 2000  : l_nArrayRes = R.array.SelStrumTop_GeotroStrum  ; break;
            case 3000  : l_nArrayRes = R.array.SelStrumTop_LeicaStrum  ; break;
            case 4000  : l_nArrayRes = R.array.SelStrumTop_NikonStrum  ; break;
            case 5000  : l_nArrayRes = R.array.SelStrumTop_PentaxStrum  ; break;
            case 7000  : l_nArrayRes = R.array.SelStrumTop_TrimbleStrum; break;
            case 8000  : l_nArrayRes = R.array.SelStrumTop_ZeissStrum  ; break;
            case 9000  : l_nArrayRes = R.array.SelStrumTop_LaserStrum ; break;
            case 10000 : l_nArrayRes = R.array.SelStrumTop_FoifStrum  ; break;
            case 11000 : l_nArrayRes = R.array.SelStrumTop_ManualStrum; break;
            case 12000 : l_nArrayRes = R.array.SelStrumTop_KernStrum  ; break;
            case 13000 : l_nArrayRes = R.array.SelStrumTop_StonexStrum; break;
            case 14000 : l_nArrayRes = R.array.SelStrumTop_SouthStrum; break;
            case 16000 : l_nArrayRes = R.array.SelStrumTop_GeotopStrum ; break;
            case 17000 : l_nArrayRes = R.array.SelStrumTop_GeomaxStrum; break;
            case 101000: l_nArrayRes = R.array.SelStrumTop_TopconStrumConv; break;
            case 106000: l_nArrayRes = R.array.SelStrumTop_SokkiaStrumConv; break;
            case 111000: l_nArrayRes = R.array.SelStrumTop_TopconStrumMoto; break;
            case 116000: l_nArrayRes = R.array.SelStrumTop_SokkiaStrumMoto; break;
            case 131000: l_nArrayRes = R.array.SelStrumTop_TopconStrumRobo; break;
            case 136000: l_nArrayRes = R.array.SelStrumTop_SokkiaStrumRobo; break;
            }
            // Riempo combo modelli
            ArrayAdapter<CharSequence> l_aaModelAdapter = ArrayAdapter.createFromResource(parent.getContext(), l_nArrayRes, android.R.layout.simple_spinner_item);
            l_aaModelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_CmbModel.setAdapter(l_aaModelAdapter);
            // The comparison must come before m_nMarcaSel is overwritten below. During the first
            // fill or a restore, the stored brand equals the current one, so the stored model is
            // reselected. After a user brand change they differ, so the first model of the new
            // brand stays selected.
            if (m_nMarcaSel == l_nCurMarca)
                m_CmbModel.setSelection(getPosFromModel(l_nCurMarca,m_nModelSel));
            m_nMarcaSel = l_nCurMarca;
            }
        @Override public void onNothingSelected(AdapterView<?> parent) { }
    }; // CmbMarcaListener =
    //------------------------------------------------------------------------------------------------------------------------------
    AdapterView.OnItemSelectedListener CmbModelListener = new AdapterView.OnItemSelectedListener()
    {
        // Runs when the model selection changes. It records both codes and shows the model's
        // picture.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
            // Both codes are taken from the spinners. For example, brand position 3 gives 106000,
            // and model position p gives entry p of TPModel_SokkiaConv.
            int      l_nCurMarca = getMarcaFromPos(m_CmbMarca.getSelectedItemPosition());
            int      l_nCurmodel = getModelFromPos(l_nCurMarca,m_CmbModel.getSelectedItemPosition());
            // The brand is stored again here as well, so the pair read by saveData and
            // onSaveInstanceState always matches what the two spinners show.
            m_nMarcaSel = l_nCurMarca;
            m_nModelSel = l_nCurmodel;
            int   l_nImageStru  = 0;
            // Maps a model code to a drawable. Several codes share a picture, such as 2001 to
            // 2003, which all use lps_geo400, and any code not listed falls to the default.
            switch (l_nCurmodel)
            {
            //Geotronics--------------------------------------------------------------------------------------------------------------
            case 2001:
            case 2002:
            case 2003:
              l_nImageStru  = R.drawable.lps_geo400; break;
            //Leica-------------------------------------------------------------------------------------------------------------------
            case 3001:
              l_nImageStru  = R.drawable.lps_leica_tc500; break;
            case 3002:
            case 3003:
              l_nImageStru  = R.drawable.lps_leica_tc1000; break;
            case 3004:
              l_nImageStru  = R.drawable.lps_leica_tc1010; break;
            case 3005:
              l_nImageStru  = R.drawable.lps_leica_t1000; break;
            case 3006:
            case 3007:
              l_nImageStru  = R.drawable.lps_leica_tcr705; break;
            case 3008:
            case 3009:
            case 3010:
              l_nImageStru  = R.drawable.lps_leica_tc500; break;
            case 3011:
              l_nImageStru  = R.drawable.lps_leica_flexline; break;
            //Nikon-------------------------------------------------------------------------------------------------------------------
            case 4001:
              l_nImageStru  = R.drawable.lps_nikon; break;
            case 4002:
              l_nImageStru  = R.drawable.lps_nikon_dtm20; break;
            case 4003:
              l_nImageStru  = R.drawable.lps_nikon_dtm520; break;
            case 4004:
              l_nImageStru  = R.drawable.lps_nikon; break;
            case 4005:
              l_nImageStru  = R.drawable.lps_nikon_dtm20; break;
            case 4006:
              l_nImageStru  = R.drawable.lps_nikon_dtm400; break;
            case 4007:
            case 4008:
              l_nImageStru  = R.drawable.lps_nikon_dtm20; break;
            //Pentax-------------------------------------------------------------------------------------------------------------------
            case 5001:
            case 5002:
              l_nImageStru  = R.drawable.lps_pentax_pts2; break;
            //Trimble------------------------------------------------------------------------------------------------------------------
            case 7001:
              l_nImageStru  = R.drawable.lps_radio ; break;
            case 7002:
              l_nImageStru  = R.drawable.lps_zeisselta_3603; break;
            //Zeiss-------------------------------------------------------------------------------------------------------------------
            case 8001:
              l_nImageStru  = R.drawable.lps_zeisselta_4 ; break;
            case 8002:
              l_nImageStru  = R.drawable.lps_zeisselta_r50; break;
            case 8003:
              l_nImageStru  = R.drawable.lps_zeisselta_4 ; break;
            case 8004:
              l_nImageStru  = R.drawable.lps_zeisselta_3603; break;
            case 8005:
              l_nImageStru  = R.drawable.lps_zeisselta_c30; break;
            //Laser--------------------------------------------------------------------------------------------------------------------
            case 9001:
              l_nImageStru  = R.drawable.lps_laserace  ; break;
            case 9002:
              l_nImageStru  = R.drawable.lps_truepulse ; break;
            case 9003:
              l_nImageStru  = R.drawable.lps_disto_plus; break;
            case 9004:
              l_nImageStru  = R.drawable.lps_disto_d8; break;
            case 9005:
            case 9006:
              l_nImageStru  = R.drawable.lps_disto_d810; break;
            //Foif---------------------------------------------------------------------------------------------------------------------
            case 10001:
              l_nImageStru  = R.drawable.lps_foif_ots600; break;
            //Manuale------------------------------------------------------------------------------------------------------------------
            case 11001:
              l_nImageStru  = R.drawable.lps_manual; break;
            //Kern---------------------------------------------------------------------------------------------------------------------
            case 12001:
              l_nImageStru  = R.drawable.lps_kern_dm504; break;
            //Stonex-------------------------------------------------------------------------------------------------------------------
            case 13001:
              l_nImageStru  = R.drawable.lps_leica_tc500; break; 
            //South--------------------------------------------------------------------------------------------------------------------
            case 14001:
              l_nImageStru  = R.drawable.lps_south_305; break;
            //Mato---------------------------------------------------------------------------------------------------------------------
            case 16001:
              l_nImageStru  = R.drawable.lps_mato_mts805r; break;
            //Geomax-------------------------------------------------------------------------------------------------------------------
            case 17001:
              l_nImageStru  = R.drawable.lps_geomax_zts600; break; 
            // Topcon-------------------------------------------------------------------------------------------------------------------
            case 101001:
            case 101002:
              l_nImageStru  = R.drawable.lps_gts3; break;
            case 101003:
              l_nImageStru  = R.drawable.lps_cts1; break;
            case 101004:
            case 101005:
            case 101006:
            case 101007:
              l_nImageStru  = R.drawable.lps_gpt3000; break;
            case 101008:
            case 101116:
              l_nImageStru  = R.drawable.lps_gpt9000; break;
            case 101010:
              l_nImageStru  = R.drawable.lps_gts3; break;
            case 101115:
              l_nImageStru  = R.drawable.lps_gpt9000; break;
            //Sokkia-------------------------------------------------------------------------------------------------------------------
            case 106001:
              l_nImageStru  = R.drawable.lps_sokkia_set4; break;
            case 106002:
              l_nImageStru  = R.drawable.lps_sokkia_set5; break;
            case 106003:
              l_nImageStru  = R.drawable.lps_sokkia_set6; break;
            case 106004:
            case 106110:
            case 106111:
              l_nImageStru  = R.drawable.lps_sokkia_cx; break;  
            case 106107:
              l_nImageStru  = R.drawable.lps_sokkia_set; break;
            case 106109:
              l_nImageStru  = R.drawable.lps_sokkia_fx; break;
            //Topcon motorizzati e robotici--------------------------------------------------------------------------------------------
            case 111101:
            case 111106:
            case 111109:
              l_nImageStru  = R.drawable.lps_gts800; break;
            case 111113:
              l_nImageStru  = R.drawable.lps_gpt9000; break;
            case 111118:
            case 131119:
            case 131120:
              l_nImageStru  = R.drawable.lps_gpt9000; break;
            case 111122:
            case 131123:
              l_nImageStru  = R.drawable.lps_gpt9000; break;
            case 111124:
            case 111125:
            case 111126:
              l_nImageStru  = R.drawable.lps_gpt9000; break;
            case 111128:
            case 131129:
              l_nImageStru  = R.drawable.lps_gpt9000; break;
            case 111131:
            case 131132:
            case 131133:
              l_nImageStru  = R.drawable.lps_topcon_gt; break;
            //Sokkia motorizzati e robotici--------------------------------------------------------------------------------------------
            case 116102:
              l_nImageStru  = R.drawable.lps_sokkia_net; break;
            case 116104:
              l_nImageStru  = R.drawable.lps_sokkia_srxx; break;
            case 116112:
            case 136113:
              l_nImageStru  = R.drawable.lps_sokkia_sx; break;
            case 116116:
            case 136117:
              l_nImageStru  = R.drawable.lps_sokkia_dx; break;
            case 116119:
            case 136120:
              l_nImageStru  = R.drawable.lps_sokkia_net2; break;
            case 116122:
            case 136123:
              l_nImageStru  = R.drawable.lps_sokkia_ix; break;
            //Topcon robotici----------------------------------------------------------------------------------------------------------
            case 131102:
              l_nImageStru  = R.drawable.lps_rc2; break;
            case 131103:
              l_nImageStru  = R.drawable.lps_radio; break;
            case 131105:
              l_nImageStru  = R.drawable.lps_rc3; break;
            case 131107:
              l_nImageStru  = R.drawable.lps_radio; break;
            case 131108:
            case 131111:
              l_nImageStru  = R.drawable.lps_gpt9000; break;
            case 131112:
              l_nImageStru  = R.drawable.lps_rc4; break;
            //Sokkia robotici----------------------------------------------------------------------------------------------------------
            case 136105:
              l_nImageStru  = R.drawable.lps_sokkia_srxx_rc; break;
            case 136114:
              l_nImageStru  = R.drawable.lps_sokkia_sx_rc; break;
            case 136124:
              l_nImageStru  = R.drawable.lps_sokkia_ix_rc; break;
            // A value of 0 means no picture is known for this model.
            default:
              l_nImageStru  = 0; break;
            }
            // With no picture the ImageView is left as it was, so it keeps showing the previous
            // model's image instead of clearing.
            if (l_nImageStru  > 0)
              m_ImgStrum.setImageResource(l_nImageStru );
            }
        @Override public void onNothingSelected(AdapterView<?> parent) { }
    }; // CmbModelListener =
    //---------------------------------------------------------------------------
    // Da numero posizione combobox strumentimarca a codice programma
    //---------------------------------------------------------------------------
    public int getMarcaFromPos(int a_nPosition)
      {
      // Position 0, and any position the switch does not list, gives 101000, the brand code paired
      // with TopconConv below.
      int  l_nMarca    = 101000;
      // A type 2 profile ignores the position and always gets 9000. That matches the laser brand
      // list loaded in onCreateView and the forced brand in the profile.
      if (m_stUserProfile.m_nType == 2)
        l_nMarca = 9000;
      else
        {
        // Positions follow the order of the entries in SelStrumTop_StandardMarcaContent. For
        // example, position 7 gives 3000, whose models come from the Leica arrays.
        switch (a_nPosition)
          {
          case  1: l_nMarca = 111000; break;
          case  2: l_nMarca = 131000; break;
          case  3: l_nMarca = 106000; break;
          case  4: l_nMarca = 116000; break;
          case  5: l_nMarca = 136000; break;
          case  6: l_nMarca = 2000; break;
          case  7: l_nMarca = 3000; break;
          case  8: l_nMarca = 4000; break;
          case  9: l_nMarca = 5000; break;
          case 10: l_nMarca = 7000; break;
          case 11: l_nMarca = 8000; break;
          case 12: l_nMarca = 10000; break;
          case 13: l_nMarca = 12000; break;
          case 14: l_nMarca = 13000; break;
          case 15: l_nMarca = 17000; break;
          case 16: l_nMarca = 14000; break;
          case 17: l_nMarca = 16000; break;
          case 18: l_nMarca = 11000; break;
          }
        }
      return l_nMarca;
      }
    //---------------------------------------------------------------------------
    // Da codice programma a numero posizione combobox strumentimarca
    //---------------------------------------------------------------------------
    public int getPosFromMarca(int a_nMarca)
      {
      // Inverse of getMarcaFromPos for the standard list. Any code not listed, including 101000
      // and the laser code 9000, gives position 0. That keeps the round trip for 101000: position
      // 0 gives 101000, which gives position 0 again.
      int  l_nPos  = 0;
      switch (a_nMarca)
        {
        case 111000 : l_nPos =  1; break;
        case 131000 : l_nPos =  2; break;
        case 106000 : l_nPos =  3; break;
        case 116000 : l_nPos =  4; break;
        case 136000 : l_nPos =  5; break;
        case 2000   : l_nPos =  6; break;
        case 3000   : l_nPos =  7; break;
        case 4000   : l_nPos =  8; break;
        case 5000   : l_nPos =  9; break;
        case 7000   : l_nPos = 10; break;
        case 8000   : l_nPos = 11; break;
        case 10000  : l_nPos = 12; break;
        case 12000  : l_nPos = 13; break;
        case 13000  : l_nPos = 14; break;
        case 17000  : l_nPos = 15; break;
        case 14000  : l_nPos = 16; break;
        case 16000  : l_nPos = 17; break;
        case 11000  : l_nPos = 18; break;
        }
      return l_nPos;
      }
    //---------------------------------------------------------------------------
    // Da marca a id tabella modelli
    //---------------------------------------------------------------------------
    public int getModelArrayID(int a_nMarca)
      {
      // Gives the integer array of model codes for a brand; 0 means the brand has no array and
      // callers skip the lookup.
      int  l_nModArray = 0;
      switch (a_nMarca)
        {
        case 101000: l_nModArray = R.array.TPModel_TopconConv; break;
        case 106000: l_nModArray = R.array.TPModel_SokkiaConv; break;
        case 111000: l_nModArray = R.array.TPModel_TopconMoto; break;
        case 116000: l_nModArray = R.array.TPModel_SokkiaMoto; break;
        case 131000: l_nModArray = R.array.TPModel_TopconRobo; break;
        case 136000: l_nModArray = R.array.TPModel_SokkiaRobo; break;
        case 2000  : l_nModArray = R.array.TPModel_Geotronics; break;
        case 3000  : l_nModArray = R.array.TPModel_Leica; break;
        case 4000  : l_nModArray = R.array.TPModel_Nikon; break;
        case 5000  : l_nModArray = R.array.TPModel_Pentax; break;
        case 7000  : l_nModArray = R.array.TPModel_Trimble; break;
        case 8000  : l_nModArray = R.array.TPModel_Zeiss; break;
        case 9000  : l_nModArray = R.array.TPModel_Laser; break;
        case 10000 : l_nModArray = R.array.TPModel_Foif; break;
        case 11000 : l_nModArray = R.array.TPModel_Manuale; break;
        case 12000 : l_nModArray = R.array.TPModel_Kern; break;
        case 13000 : l_nModArray = R.array.TPModel_Stonex; break;
        case 14000 : l_nModArray = R.array.TPModel_South; break;
        case 16000 : l_nModArray = R.array.TPModel_Mato; break;
        case 17000 : l_nModArray = R.array.TPModel_Geomax; break;
        }
      return l_nModArray; 
      }
    //---------------------------------------------------------------------------
    // Da numero posizione combobox modello a codice programma
    //---------------------------------------------------------------------------
    public int getModelFromPos(int a_nMarca,int a_nPosition)
      {
      // Stays 0 when the brand has no model array, which the image switch in the model listener
      // treats as having no picture.
      int      l_nModel = 0;
      int      l_nModArray = getModelArrayID(a_nMarca);
      if (l_nModArray > 0)
        {
        int[]    l_nModels = getResources().getIntArray(l_nModArray);
        // There is no bounds check. A position beyond the integer array's length throws
        // ArrayIndexOutOfBoundsException, so the string and integer arrays for each brand must be
        // the same length.
        l_nModel = l_nModels[a_nPosition];
        }
      return l_nModel;
      }
    //---------------------------------------------------------------------------
    // Da codice programma a numero posizione combobox modello
    //---------------------------------------------------------------------------
    public int getPosFromModel(int a_nMarca,int a_nModel)
      {
      // Returns the first index holding the model code, or 0 when the brand has no array or the
      // code is absent. A model from another brand therefore falls back to the first entry.
      int  l_nPos = 0;
      int  l_nModArray = getModelArrayID(a_nMarca);
      if (l_nModArray > 0)
        {
        int[]     l_nModels = getResources().getIntArray(l_nModArray);
        // Linear search: for example, if the array were {106001, 106002, 106003}, code 106003
        // would return 2.
        for (int c=0;c<l_nModels.length;c++)
          {
          if (l_nModels[c] == a_nModel)
            {
            l_nPos = c;
            break;
            } 
          }
        }
      return l_nPos;
      }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
      {
      // The superclass call comes first; the profile fields m_stUserProfile and m_pUserProfile
      // used below come from it.
      super.onCreateView(inflater, container, savedInstanceState);
      // Get a reference to the views in this page.
      View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpagestrumtop_top00, container, false);
      // Imposto titolo pagina
      String sTitle;
      // Exact class comparison: only when the host is JDlgUserProfileMain itself does the title
      // get the profile prefix plus the page subtitle. Any other host, including a subclass, shows
      // only the subtitle.
      if (getActivity().getClass() == JDlgUserProfileMain.class)
        {
        sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);    
        String sSubTitle = getResources().getString(R.string.SelStrumTop_DlgTitle);
        sTitle = sTitle + " - " + sSubTitle;
        }
      else
        sTitle = getResources().getString(R.string.SelStrumTop_DlgTitle);
      getActivity().setTitle(sTitle);
      
      m_CmbMarca   = (Spinner)   l_RetView.findViewById(R.id.selstrumtop_cmbMarca);
      m_CmbModel   = (Spinner)   l_RetView.findViewById(R.id.selstrumtop_cmbModel);
      m_ImgStrum   = (ImageView) l_RetView.findViewById(R.id.selstrumtop_imgStrum);
      // With no saved state, the codes come from the profile. On recreation they come from the
      // bundle, so selections the user made but has not saved survive.
      if (savedInstanceState == null)
        {
        // Profilo laser: forzo marca e modello laser
        if (m_stUserProfile.m_nType == 2 && m_stUserProfile.m_stTopog.m_nMark != 9000)
          {
            // A type 2 profile whose brand is not 9000 is rewritten in place to 9000 and 9002
            // before being copied. The laser brand list cannot select any other brand.
            m_stUserProfile.m_stTopog.m_nMark = 9000;
            m_stUserProfile.m_stTopog.m_nModel = 9002;
          }

        // The brand and model are copied into the fields first. The listeners and onResume only
        // work from these fields, not from the profile.
        m_nMarcaSel =  m_stUserProfile.m_stTopog.m_nMark;
        m_nModelSel =  m_stUserProfile.m_stTopog.m_nModel;
        // The original model is captured only here, not on restore, because the bundle branch
        // carries its own saved value.
        m_nOldModel =  m_stUserProfile.m_stTopog.m_nModel;
        }
      else
        {
        // Riavvio
        m_nMarcaSel   = savedInstanceState.getInt(SAVED_BUNDLE_MARCASEL);
        m_nModelSel   = savedInstanceState.getInt(SAVED_BUNDLE_MODELSEL);
        m_nOldModel   = savedInstanceState.getInt(SAVED_BUNDLE_OLDMODEL);
        } 
      // Riempo combo Marca strumento
      int l_nArrayRes;
      // The brand list depends on the profile type and must match the position mapping in
      // getMarcaFromPos for that type.
      if (m_stUserProfile.m_nType == 2)
        l_nArrayRes = R.array.SelStrumTop_LaserMarcaContent;
      else
        l_nArrayRes = R.array.SelStrumTop_StandardMarcaContent;

      ArrayAdapter<CharSequence> l_aaMarcaAdapter = ArrayAdapter.createFromResource(l_RetView.getContext(), l_nArrayRes,android.R.layout.simple_spinner_item);
      l_aaMarcaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      m_CmbMarca.setAdapter(l_aaMarcaAdapter);
      // Imposto listeners
      m_CmbMarca.setOnItemSelectedListener(CmbMarcaListener);
      // Listeners are attached after the brand adapter is set. The spinners are set to the stored
      // codes later, in onResume.
      m_CmbModel.setOnItemSelectedListener(CmbModelListener);

      // Return the fragments view to display.
      return l_RetView;
      }
    /**
     * Sets the brand spinner first; the brand listener then fills the model list for that brand.
     */
    @Override
    public void onResume()
      {
      super.onResume();
      m_CmbMarca.setSelection(getPosFromMarca(m_nMarcaSel));
      // If the model spinner has not been filled yet, the brand listener still reselects the
      // stored model once it fills the list, because m_nMarcaSel matches the brand there.
      m_CmbModel.setSelection(getPosFromModel(m_nMarcaSel,m_nModelSel));
      }
    /**
     * Stores the current selection plus the original model under the keys defined at the top of
     * the class.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
      {
      // Salvo stato fragment
      super.onSaveInstanceState(savedInstanceState);
      savedInstanceState.putInt(SAVED_BUNDLE_MARCASEL, m_nMarcaSel);
      savedInstanceState.putInt(SAVED_BUNDLE_MODELSEL, m_nModelSel);
      savedInstanceState.putInt(SAVED_BUNDLE_OLDMODEL, m_nOldModel);
      }
    /**
     * Commits the page's choice to the shared profile structure. It also decides whether the
     * serial settings must follow the new model.
     */
    @Override
    public void saveData()
      {
      // The codes are written without checking the spinners, so they hold whatever the listeners
      // last recorded.
      m_stUserProfile.m_stTopog.m_nMark = m_nMarcaSel;
      m_stUserProfile.m_stTopog.m_nModel = m_nModelSel;
      // Solo se il profilo non ha nome e il modello e' cambiato
      String l_sNameProf = NativeLibGmw2scom.UserProfile_GetProfileName(m_pUserProfile);  
      // Default serial settings are applied only when the profile has no name and the model
      // differs from the one at opening. A named profile, or an unchanged model, keeps its
      // existing baud rate, byte size, parity and stop bits.
      if (l_sNameProf.isEmpty() && m_nModelSel != m_nOldModel)
        {
        // In profilo temporaneo metto a posto le baudrate in funzione del modello
        JSelStrumTopog           l_SelStrumTopog = new JSelStrumTopog();
        // Looks up the default settings for the selected model code.
        JSelStrumTopog.JTopogDefs l_pTopogDefs    = l_SelStrumTopog.GetStTopogDefs(m_nModelSel);
        // With no entry for the model, the existing serial settings stay as they are.
        if (l_pTopogDefs != null)
          {
          m_stUserProfile.m_stTopog.m_nBaudRate = l_pTopogDefs.m_iBaudRate;
          m_stUserProfile.m_stTopog.m_nByteSize = l_pTopogDefs.m_iBiteSize;
          m_stUserProfile.m_stTopog.m_nParity   = l_pTopogDefs.m_cParity;
          m_stUserProfile.m_stTopog.m_nBitStop  = l_pTopogDefs.m_iBitStop;
          }
        }
      }
    }
