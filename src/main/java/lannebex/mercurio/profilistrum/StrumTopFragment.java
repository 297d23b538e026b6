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

public class StrumTopFragment extends ProfileFragmentBase {

    Spinner m_cmbMarca;
    Spinner m_cmbModel;
    ImageView m_imgStrum;

    AdapterView.OnItemSelectedListener handleSpinnerSelMarca = new AdapterView.OnItemSelectedListener(){
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id){
            // Uses the brand spinner's current position rather than pos. In laser mode the code is
            // always 9000 whatever the position.
            int nMarcaSel = toBrandCode(m_cmbMarca.getSelectedItemPosition());
            int nArrayPtr;
            switch (nMarcaSel){
                case 3000: 	nArrayPtr = R.array.SelStrumTop_LeicaStrum;		 break;
                case 4000:	nArrayPtr = R.array.SelStrumTop_NikonStrum;		 break;
                case 7000: 	nArrayPtr = R.array.SelStrumTop_TrimbleStrum;	 break;
                case 8000: 	nArrayPtr = R.array.SelStrumTop_ZeissStrum;		 break;
                case 2000: 	nArrayPtr = R.array.SelStrumTop_GeotroStrum;     break;

                case 101000:nArrayPtr = R.array.SelStrumTop_TopconStrumConv; break;
                case 111000:nArrayPtr = R.array.SelStrumTop_TopconStrumMoto; break;
                case 131000:nArrayPtr = R.array.SelStrumTop_TopconStrumRobo; break;
                case 106000:nArrayPtr = R.array.SelStrumTop_SokkiaStrumConv; break;
                case 116000:nArrayPtr = R.array.SelStrumTop_SokkiaStrumMoto; break;
                case 136000:nArrayPtr = R.array.SelStrumTop_SokkiaStrumRobo; break;

                case 9000:   nArrayPtr = R.array.SelStrumTop_LaserStrum;   break;
                case 5000:   nArrayPtr = R.array.SelStrumTop_PentaxStrum;  break;
                case 10000:  nArrayPtr = R.array.SelStrumTop_FoifStrum;    break;
                case 11000:  nArrayPtr = R.array.SelStrumTop_ManualStrum; break;
                case 12000:  nArrayPtr = R.array.SelStrumTop_KernStrum;    break;
                case 13000:  nArrayPtr = R.array.SelStrumTop_StonexStrum;  break;
                case 16000:  nArrayPtr = R.array.SelStrumTop_GeotopStrum;  break;
                case 17000:  nArrayPtr = R.array.SelStrumTop_GeomaxStrum;  break;
                case 14000:  nArrayPtr = R.array.SelStrumTop_SouthStrum;   break;
                // The model list resource depends on the brand code, and each case must name the
                // array whose entries line up with the matching TPModel code array.
                default: nArrayPtr = 0; break;
            }
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    parent.getContext(),
                    nArrayPtr,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_cmbModel.setAdapter(adapter);

            // The stored model position is restored only when the brand is unchanged, as on the
            // first callback after loading or restoring. A new brand leaves the fresh model
            // adapter on its first entry.
            if(m_nMarcaSel==nMarcaSel)
                m_cmbModel.setSelection(modelIndexOf(nMarcaSel, m_nModelSel));
            m_nMarcaSel = nMarcaSel;
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    AdapterView.OnItemSelectedListener handleSpinnerSelModel = new AdapterView.OnItemSelectedListener(){
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id){
            int nMarcaSel = toBrandCode(m_cmbMarca.getSelectedItemPosition());
            // The model code is read from the brand's TPModel integer array at the spinner
            // position, so that array must list codes in the same order and count as the model
            // names shown in the spinner; a shorter code array throws
            // ArrayIndexOutOfBoundsException.
            int nModelSel = modelCodeAt(nMarcaSel, m_cmbModel.getSelectedItemPosition());
            // The brand is stored again here, so the pair always matches what both spinners
            // currently show.
            m_nMarcaSel = nMarcaSel;
            m_nModelSel = nModelSel;

            // Only codes 9003 and 9009 keep this initial image. Every unlisted code hits the
            // default and sets 0.
            int nImgStrumentoID = R.drawable.lps_disto_plus;

            switch(nModelSel) {

//----------- geotronics ---/
                case 2001: nImgStrumentoID = R.drawable.lps_geo400; break;
                case 2002: nImgStrumentoID = R.drawable.lps_geo400; break;
                case 2003: nImgStrumentoID = R.drawable.lps_geo400; break;

//----------- leica ---/
                case 3001: nImgStrumentoID = R.drawable.lps_leica_tc500;    break;
                case 3002: nImgStrumentoID = R.drawable.lps_leica_tc1000;   break;
                case 3003: nImgStrumentoID = R.drawable.lps_leica_tc1000;   break;
                case 3004: nImgStrumentoID = R.drawable.lps_leica_tc1010;   break;
                case 3005: nImgStrumentoID = R.drawable.lps_leica_t1000;    break;
                case 3006: nImgStrumentoID = R.drawable.lps_leica_tcr705;   break;
                case 3007: nImgStrumentoID = R.drawable.lps_leica_tcr705;   break;
                case 3008: nImgStrumentoID = R.drawable.lps_leica_tc500;    break;
                case 3009: nImgStrumentoID = R.drawable.lps_leica_tc500;    break;
                case 3010: nImgStrumentoID = R.drawable.lps_leica_tc500;    break;
                case 3011: nImgStrumentoID = R.drawable.lps_leica_flexline; break;

//----------- nikon ---/
                case 4001: nImgStrumentoID = R.drawable.lps_nikon; 	      break;
                case 4002: nImgStrumentoID = R.drawable.lps_nikon_dtm20;  break;
                case 4003: nImgStrumentoID = R.drawable.lps_nikon_dtm520; break;
                case 4004: nImgStrumentoID = R.drawable.lps_nikon;        break;
                case 4005: nImgStrumentoID = R.drawable.lps_nikon_dtm20;  break;
                case 4006: nImgStrumentoID = R.drawable.lps_nikon_dtm400; break;
                case 4007: nImgStrumentoID = R.drawable.lps_nikon_dtm20;  break;
                case 4008: nImgStrumentoID = R.drawable.lps_nikon_dtm20;  break;

//----------- pentax ---/
                case 5001: nImgStrumentoID = R.drawable.lps_pentax_pts2; break;
                case 5002: nImgStrumentoID = R.drawable.lps_pentax_pts2; break;

//----------- trimble ---/
                case 7001: nImgStrumentoID = R.drawable.lps_radio;          break;
                case 7002: nImgStrumentoID = R.drawable.lps_zeisselta_3603; break;

//----------- zeiss ---/
                case 8001: nImgStrumentoID = R.drawable.lps_zeisselta_4;    break;
                case 8002: nImgStrumentoID = R.drawable.lps_zeisselta_r50;  break;
                case 8003: nImgStrumentoID = R.drawable.lps_zeisselta_4;    break;
                case 8004: nImgStrumentoID = R.drawable.lps_zeisselta_3603; break;
                case 8005: nImgStrumentoID = R.drawable.lps_zeisselta_c30;  break;

//----------- laser ---/
                case 9001: nImgStrumentoID = R.drawable.lps_laserace;  break;
                case 9002: nImgStrumentoID = R.drawable.lps_truepulse; break;
                case 9003:
                case 9009: break;
                case 9004: nImgStrumentoID = R.drawable.lps_disto_d8;   break;
                case 9005: nImgStrumentoID = R.drawable.lps_disto_d810; break;
                case 9006: nImgStrumentoID = R.drawable.lps_disto_d810; break;
                case 9007: nImgStrumentoID = R.drawable.lps_disto_d810; break;
                case 9008: nImgStrumentoID = R.drawable.lps_disto_d810; break;

//----------- other brands ---/
                case 10001: nImgStrumentoID = R.drawable.lps_foif_ots600;   break;
                case 11001: nImgStrumentoID = R.drawable.lps_manual;        break;
                case 12001: nImgStrumentoID = R.drawable.lps_kern_dm504;    break;
                case 13001: nImgStrumentoID = R.drawable.lps_leica_tc500;   break;
                case 14001: nImgStrumentoID = R.drawable.lps_south_305;     break;
                case 16001: nImgStrumentoID = R.drawable.lps_mato_mts805r;  break;
                case 17001: nImgStrumentoID = R.drawable.lps_geomax_zts600; break;

//----------- topcon conv ---------------------------------------------------------------------------------/
                case 101001:
                case 101002: nImgStrumentoID = R.drawable.lps_gts3; break;
                case 101003: nImgStrumentoID = R.drawable.lps_cts1; break;
                case 101004:
                case 101005:
                case 101006:
                case 101007: nImgStrumentoID = R.drawable.lps_gpt3000; break;
                case 101008: nImgStrumentoID = R.drawable.lps_gpt9000; break;
                case 101010: nImgStrumentoID = R.drawable.lps_gts3; break;
                case 101115:
                case 101116: nImgStrumentoID = R.drawable.lps_gpt9000; break;

//----------- topcon MoTo ---------------------------------------------------------------------------------/
                case 111101:
                case 111106:
                case 111109: nImgStrumentoID = R.drawable.lps_gts800; break;
                case 111113:
                case 111118:
                case 111122:
                case 111124:
                case 111125:
                case 111126:
                case 111128: nImgStrumentoID = R.drawable.lps_gpt9000; break;
                case 111131: nImgStrumentoID = R.drawable.lps_topcon_gt; break;

//----------- topcon robotici ---------------------------------------------------------------------------------
                case 131102: nImgStrumentoID = R.drawable.lps_rc2; break;
                case 131103: nImgStrumentoID = R.drawable.lps_radio; break;
                case 131105: nImgStrumentoID = R.drawable.lps_rc3; break;
                case 131107: nImgStrumentoID = R.drawable.lps_radio; break;
                case 131108:
                case 131111: nImgStrumentoID = R.drawable.lps_gpt9000; break;
                case 131112: nImgStrumentoID = R.drawable.lps_rc4; break;
                case 131119:
                case 131120:
                case 131123:
                case 131129: nImgStrumentoID = R.drawable.lps_gpt9000; break;
                case 131132:
                case 131133: nImgStrumentoID = R.drawable.lps_topcon_gt; break;

//-----------  sokkia conv  ---/
                case 106001: nImgStrumentoID = R.drawable.lps_sokkia_set4; break;
                case 106002: nImgStrumentoID = R.drawable.lps_sokkia_set5; break;
                case 106003: nImgStrumentoID = R.drawable.lps_sokkia_set6; break;
                case 106004: nImgStrumentoID = R.drawable.lps_sokkia_cx;   break;
                case 106107: nImgStrumentoID = R.drawable.lps_sokkia_set;  break;
                case 106109: nImgStrumentoID = R.drawable.lps_sokkia_fx;   break;
                case 106110:
                case 106111: nImgStrumentoID = R.drawable.lps_sokkia_cx;   break;

//-----------  sokkia moto ---/
                case 116102: nImgStrumentoID = R.drawable.lps_sokkia_net;  break;
                case 116104: nImgStrumentoID = R.drawable.lps_sokkia_srxx; break;
                case 116112: nImgStrumentoID = R.drawable.lps_sokkia_sx;   break;
                case 116116: nImgStrumentoID = R.drawable.lps_sokkia_dx;   break;
                case 116119: nImgStrumentoID = R.drawable.lps_sokkia_net2; break;
                case 116122: nImgStrumentoID = R.drawable.lps_sokkia_ix;   break;

//-----------  sokkia robotico ---/
                case 136105: nImgStrumentoID = R.drawable.lps_sokkia_srxx_rc; break;
                case 136113: nImgStrumentoID = R.drawable.lps_sokkia_sx;      break;
                case 136114: nImgStrumentoID = R.drawable.lps_sokkia_sx_rc;   break;
                case 136117: nImgStrumentoID = R.drawable.lps_sokkia_dx;      break;
                case 136120: nImgStrumentoID = R.drawable.lps_sokkia_net2;    break;
                case 136123: nImgStrumentoID = R.drawable.lps_sokkia_ix;      break;
                case 136124: nImgStrumentoID = R.drawable.lps_sokkia_ix_rc;   break;

                default: nImgStrumentoID = 0; break;
            }
            // A result of 0 means no image is mapped, so the image from the previous selection
            // stays on screen.
            if (nImgStrumentoID>0)
                m_imgStrum.setImageResource(nImgStrumentoID);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    int m_nMarcaSel = 0;
    int m_nModelSel = 0;
    int m_nModelInit = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.lps_fragment_mercurio_profpagestrumtop_top00, container, false);

        // When hosted by JDlgUserProfileMain the title is prefixed with the profile dialog title,
        // giving "<profile title> - <selection title>".
        String strDlgTitle = (getActivity().getClass() == JDlgUserProfileMain.class) ?
                getResources().getString(R.string.ProfileStrum_DlgTitle) + " - " + getResources().getString(R.string.SelStrumTop_DlgTitle) :
                getResources().getString(R.string.SelStrumTop_DlgTitle);

        getActivity().setTitle(strDlgTitle);

        m_cmbMarca = (Spinner)rootView.findViewById(R.id.selstrumtop_cmbMarca);
        m_cmbModel = (Spinner)rootView.findViewById(R.id.selstrumtop_cmbModel);
        m_imgStrum = (ImageView)rootView.findViewById(R.id.selstrumtop_imgStrum);

        if (savedInstanceState==null){
            // In laser mode (m_nType 2) a stored non-laser brand is replaced by brand 9000, model
            // 9002 before anything reads it, so the spinners never look up a standard brand in the
            // laser list.
            if ((profile.m_nType == 2) && (profile.m_stTopog.m_nMark != 9000)){
                profile.m_stTopog.m_nMark = 9000;
                profile.m_stTopog.m_nModel = 9002;
            }
            m_nMarcaSel = profile.m_stTopog.m_nMark;
            m_nModelSel = profile.m_stTopog.m_nModel;
            // commitSettings compares against m_nModelInit; a restore reads it back from the bundle.
            m_nModelInit = profile.m_stTopog.m_nModel;
        }else{
            // These keys must match the ones written in onSaveInstanceState. getInt returns 0 for
            // a missing key, and 0 is not a brand code, so brandIndex maps it to position 0.
            m_nMarcaSel = savedInstanceState.getInt("nTopMarcaSel");
            m_nModelSel = savedInstanceState.getInt("nTopModelSel");
            m_nModelInit = savedInstanceState.getInt("nTopOldModel");
        }

        // The laser and standard brand lists differ, and toBrandCode and brandIndex assume
        // whichever list matches m_nType.
        int nArrayPtr = (profile.m_nType == 2) ?
                R.array.SelStrumTop_LaserMarcaContent :
                R.array.SelStrumTop_StandardMarcaContent;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(rootView.getContext(),
                nArrayPtr,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_cmbMarca.setAdapter(adapter);
        m_cmbMarca.setOnItemSelectedListener(handleSpinnerSelMarca);

        m_cmbModel.setOnItemSelectedListener(handleSpinnerSelModel);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        int nIndex = brandIndex(m_nMarcaSel);
        m_cmbMarca.setSelection(nIndex);
        // If the brand listener later installs a new model adapter, the check in that listener
        // reapplies this model position when the brand is unchanged.
        m_cmbModel.setSelection(modelIndexOf(m_nMarcaSel, m_nModelSel));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as codes rather than spinner positions, so a restore survives a change in list
        // order as long as the codes still exist.
        outState.putInt("nTopMarcaSel", m_nMarcaSel);
        outState.putInt("nTopModelSel", m_nModelSel);
        outState.putInt("nTopOldModel", m_nModelInit);
    }


    // Maps the brand spinner position to the brand code
    public int toBrandCode(int index) {
        // In laser mode every position maps to 9000, matching the laser brand list chosen in
        // onCreateView.
        if (profile.m_nType == 2) return 9000;
        switch (index) {
            case 0:  return 101000;
            case 1:  return 111000;
            case 2:  return 131000;
            case 3:  return 106000;
            case 4:  return 116000;
            case 5:  return 136000;
            case 6:  return 2000;
            case 7:  return 3000;
            case 8:  return 4000;
            case 9:  return 5000;
            case 10: return 7000;
            case 11: return 8000;
            case 12: return 10000;
            case 13: return 12000;
            case 14: return 13000;
            case 15: return 17000;
            case 16: return 14000;
            case 17: return 16000;
            case 18: return 11000;
            default: return 101000;
        }
    }

    /**
     * Returns the model code at the given spinner position for a brand, or 0 when the brand has no
     * model array. The index must lie inside that array.
     */
    public int modelCodeAt(int brandCode, int index) {
        int arrayRes = modelArrayRes(brandCode);
        if (arrayRes > 0) {
            return getResources().getIntArray(arrayRes)[index];
        }
        return 0;
    }

    /**
     * Returns the spinner position of a model code within its brand's array. It returns 0 when the
     * brand is unknown or the code is absent, so the first model gets selected.
     */
    public int modelIndexOf(int brandCode, int modelCode) {
        int arrayRes = modelArrayRes(brandCode);
        if (arrayRes > 0) {
            int[] modelCodes = getResources().getIntArray(arrayRes);
            for (int i = 0; i < modelCodes.length; i++) {
                if(modelCodes[i] == modelCode) return i;
            }
        }
        return 0;
    }

    /**
     * Writes the chosen brand and model into profile.m_stTopog. Serial port settings are taken
     * from PortSettingsTable only when the current profile name is empty and the model differs
     * from m_nModelInit. If no entry exists for the model, the existing port settings stay
     * unchanged.
     */
    @Override
    public void commitSettings(){

        profile.m_stTopog.m_nMark  = m_nMarcaSel;
        profile.m_stTopog.m_nModel = m_nModelSel;

        String IDPROFILO_Curr = NativeLibGmw2scom.UserProfile_GetProfileName(profileHandle);
        if ((IDPROFILO_Curr.isEmpty()) && (m_nModelSel != m_nModelInit)){
            PortSettingsTable portSettings = new PortSettingsTable();
            PortSettingsTable.PortEntry entry = portSettings.findEntry(m_nModelSel);
            if (entry != null){
                profile.m_stTopog.m_nBaudRate = entry.baudRate;
                profile.m_stTopog.m_nByteSize = entry.dataBits;
                profile.m_stTopog.m_nParity   = entry.parity;
                profile.m_stTopog.m_nBitStop  = entry.stopBits;
            }
        }

    }

    // Maps the brand code to the brand spinner position
    public int brandIndex(int brandCode) {
        // Unknown codes and 9000 both give 0. In laser mode 0 is the first entry of the laser
        // brand list.
        switch (brandCode) {
            case 101000:  return 0;
            case 111000:  return 1;
            case 131000:  return 2;
            case 106000:  return 3;
            case 116000:  return 4;
            case 136000:  return 5;
            case 2000:    return 6;
            case 3000:    return 7;
            case 4000:    return 8;
            case 5000:    return 9;
            case 7000:    return 10;
            case 8000:    return 11;
            case 10000:   return 12;
            case 12000:   return 13;
            case 13000:   return 14;
            case 17000:   return 15;
            case 14000:   return 16;
            case 16000:   return 17;
            case 11000:   return 18;
            case 9000: return 0;
        }
        return 0;
    }

    /**
     * Returns 0 for any brand without a model array. Callers treat only values above 0 as valid
     * resource IDs.
     */
    public int modelArrayRes(int brandCode)
    {
        switch (brandCode){
            case 3000:		return R.array.TPModel_Leica;
            case 4000:	    return R.array.TPModel_Nikon;
            case 5000:	    return R.array.TPModel_Pentax;
            case 7000: 	    return R.array.TPModel_Trimble;
            case 8000: 	    return R.array.TPModel_Zeiss;
            case 2000: 	    return R.array.TPModel_Geotronics;

            case 101000: return R.array.TPModel_TopconConv;
            case 111000: return R.array.TPModel_TopconMoto;
            case 131000: return R.array.TPModel_TopconRobo;
            case 106000: return R.array.TPModel_SokkiaConv;
            case 116000: return R.array.TPModel_SokkiaMoto;
            case 136000: return R.array.TPModel_SokkiaRobo;
            case 9000:	return R.array.TPModel_Laser;

            case 10000:     return R.array.TPModel_Foif;
            case 11000:     return R.array.TPModel_Manuale;
            case 12000:     return R.array.TPModel_Kern;
            case 13000:     return R.array.TPModel_Stonex;
            case 16000:     return R.array.TPModel_Mato;
            case 17000:     return R.array.TPModel_Geomax;
            case 14000:     return R.array.TPModel_South;
        }
        return 0;
    }

}
