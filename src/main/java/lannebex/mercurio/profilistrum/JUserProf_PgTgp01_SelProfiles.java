/*
 * Lets the user pick two profiles, one in the topographic spinner and one in the GPS spinner, from
 * the readable .dat files in the user profile folder. onCreateView reads the current profile names
 * from the native user profile, keeps only the part after the last backslash, and calls loadData.
 * loadData fills both spinners with the same list of file names without their extension and
 * preselects the current names. canAdvance checks the two choices against each other and against
 * the type reported for each file, and stores them in the fields only when every check passes.
 * saveData then copies those fields into the user profile.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Needs m_pUserProfile and m_stUserProfile from JUserProfileFragment: the first is passed to the
 * native name getters, the second receives the chosen names.
 */
public class JUserProf_PgTgp01_SelProfiles extends JUserProfileFragment {
//---------------------------------------------------------------------------------------------//
    Spinner m_spnTopo;
    Spinner m_spnGps;
    String  m_sProfileGps;
    /**
     * Holds bare names, without folder or ".dat", matching the spinner items. These names are
     * updated only by onCreateView and by a successful canAdvance.
     */
    String  m_sProfileSt;
//---------------------------------------------------------------------------------------------//
    public JUserProf_PgTgp01_SelProfiles() {
        m_sProfileGps = "";
        m_sProfileSt = "";
    }
//---------------------------------------------------------------------------------------------//
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View l_RetView;
        //-----------------------------------------------------------------------------------------//
        l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageselprofiles_tgp01, container, false);
        //-----------------------------------------------------------------------------------------//
        String sTitle;
        // Uses the same title rule as the other profile pages: the combined title appears only
        // when the host is exactly JDlgUserProfileMain.
        if (getActivity().getClass() == JDlgUserProfileMain.class){
            sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
            String sSubTitle = getResources().getString(R.string.selProfiles_DlgTitle);
            sTitle += " - " + sSubTitle;
        }else{
            sTitle = getResources().getString(R.string.selProfiles_DlgTitle);
        }
        getActivity().setTitle(sTitle);
        //-----------------------------------------------------------------------------------------//
        m_spnTopo = (Spinner) l_RetView.findViewById(R.id.selProfiles_spnTopo);
        m_spnGps = (Spinner) l_RetView.findViewById(R.id.selProfiles_spnGps);
        //-----------------------------------------------------------------------------------------//
        // Inizializza//
        m_sProfileSt = NativeLibGmw2scom.UserProfile_GetProfileNameTopog(m_pUserProfile);
        // Keeps only what follows the last backslash, so "dir\\Site1" becomes "Site1" and can
        // match a spinner item. A name with no backslash is left as is.
        int iPosChar = m_sProfileSt.lastIndexOf('\\');
        if(iPosChar != -1){
            m_sProfileSt = m_sProfileSt.substring(iPosChar + 1);
        }
        //-----------------------------------------------------------------------------------------//
        m_sProfileGps = NativeLibGmw2scom.UserProfile_GetProfileNameGps(m_pUserProfile);
        iPosChar = m_sProfileGps.lastIndexOf('\\');
        if(iPosChar != -1){
            m_sProfileGps = m_sProfileGps.substring(iPosChar + 1);
        }
        //-----------------------------------------------------------------------------------------//
        loadData();
        //-----------------------------------------------------------------------------------------//
        return l_RetView;
    }
//---------------------------------------------------------------------------------------------//
    @Override
    public boolean canAdvance(){
        boolean bRet          = false;
        String  sProfileSt    = "";
        String  sProfileGps   = "";
        String  sPathFile;
        int     iPosSt;
        int     iPosGps;
        int     nType;
        //-----------------------------------------------------------------------------------------//
        iPosSt  = m_spnTopo.getSelectedItemPosition();
        iPosGps = m_spnGps.getSelectedItemPosition();
        // A spinner with no items reports -1 as its position, for example when the folder is
        // missing or holds no .dat file.
        if(iPosSt < 0 || iPosGps < 0){
            bRet = false;
            GToast.makeTextErr(getActivity(), R.string.selProfiles_toastSelBoth, Toast.LENGTH_LONG).show();
        }else{
            sProfileSt  = m_spnTopo.getSelectedItem().toString();
            sProfileGps = m_spnGps.getSelectedItem().toString();
            //-------------------------------------------------------------------------------------//
            if(sProfileGps.compareTo(sProfileSt) == 0){
                GToast.makeTextErr(getActivity(), R.string.selProfiles_toastSame, Toast.LENGTH_LONG).show();
            }else{
                //---------------------------------------------------------------------------------//
                // Verifica i profili
                sPathFile = NativeLibGdk1io.GetProfileUserFolderWthSlash();
                // The topographic file must report type 0. A result of -1 leads to the open-error
                // toast, and any other value leads to the validity toast.
                nType = NativeLibGmw2scom.UserProfile_LoadProfileType(sPathFile + sProfileSt + ".dat");
                if(nType == -1){
                    GToast.makeTextErr(getActivity(), R.string.selProfiles_toastTopoOpen, Toast.LENGTH_LONG).show();
                }else{
                    if(nType != 0){
                        GToast.makeTextErr(getActivity(), R.string.selProfiles_toastTopoValid, Toast.LENGTH_LONG).show();
                    }else{
                        // The folder is fetched again, and the GPS file must report type 1, with
                        // the same handling for -1 and other values.
                        sPathFile = NativeLibGdk1io.GetProfileUserFolderWthSlash();
                        nType = NativeLibGmw2scom.UserProfile_LoadProfileType(sPathFile + sProfileGps + ".dat");
                        if(nType == -1){
                            GToast.makeTextErr(getActivity(), R.string.selProfiles_toastGpsOpen, Toast.LENGTH_LONG).show();
                        }else{
                            if(nType != 1) {
                                GToast.makeTextErr(getActivity(), R.string.selProfiles_toastGpsValid, Toast.LENGTH_LONG).show();
                            }else{
                                // The fields change only here, so a saveData call after a failed
                                // check writes the names held before.
                                m_sProfileSt  = sProfileSt;
                                m_sProfileGps = sProfileGps;
                                bRet = true;
                            }
                        }
                    }
                }
                //---------------------------------------------------------------------------------//
            }
        }
        //-----------------------------------------------------------------------------------------//
        return bRet;
    }
//---------------------------------------------------------------------------------------------//
    private void loadData(){
        FilenameFilter filter;
        //-----------------------------------------------------------------------------------------//
        String l_sBaseProfilePath = NativeLibGdk1io.GetProfileUserFolderWthSlash();
        //-----------------------------------------------------------------------------------------//
        File l_BasePath = new File(l_sBaseProfilePath);
        // When the folder does not exist, neither spinner gets an adapter, so canAdvance sees -1
        // and asks for both choices.
        if(l_BasePath.exists()){
            //-------------------------------------------------------------------------------------//
            filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File l_CurrFile = new File(dir, filename);
                    //-------------------------------------------------------------------------------//
                    if (!l_CurrFile.canRead()) return  false;
                    return filename.toLowerCase(Locale.getDefault()).endsWith(".dat");
                    //-------------------------------------------------------------------------------//
                }
            };
            //-------------------------------------------------------------------------------------//
            String[] l_arProfFiles = l_BasePath.list(filter);
            //-------------------------------------------------------------------------------------//
            // Costruisce l'array list dei file trovati
            ArrayList<String> l_alProfiles = new ArrayList<>();
            // The list keeps the order File.list returns, which is not guaranteed to be sorted.
            for (String l_sFile : l_arProfFiles) {
                // Elimina l'estensione
                String l_sFileName = l_sFile.substring(0, l_sFile.length() - 4);
                l_alProfiles.add(l_sFileName);
            }
            //-------------------------------------------------------------------------------------//
            // Gestione dello spinner relativo ai profili topografici
            //
            ArrayAdapter arrayAdapterTopo = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_activated_1, l_alProfiles);
            arrayAdapterTopo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_spnTopo.setAdapter(arrayAdapterTopo);
            int i;
            // The loop does not stop at the first match, so when two items share a name, the last
            // one is selected. With no match, the spinner keeps its default first item.
            for(i=0; i<m_spnTopo.getCount(); i++){
                if(m_spnTopo.getItemAtPosition(i).toString().equals(m_sProfileSt)){
                    m_spnTopo.setSelection(i);
                }
            }
            //-------------------------------------------------------------------------------------//
            // Gestione dello spinner relativo ai profili GPS
            //
            ArrayAdapter arrayAdapterGps = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_activated_1, l_alProfiles);
            arrayAdapterGps.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_spnGps.setAdapter(arrayAdapterGps);
            for(i=0; i<m_spnGps.getCount(); i++){
                if(m_spnGps.getItemAtPosition(i).toString().equals(m_sProfileGps)){
                    m_spnGps.setSelection(i);
                }
            }
            //-------------------------------------------------------------------------------------//
        }
    }
//---------------------------------------------------------------------------------------------//
    @Override
    public void saveData() {
        // Stores the bare names without folder or extension, as chosen in canAdvance or read in
        // onCreateView.
        m_stUserProfile.m_sFileProfSt  = m_sProfileSt;
        m_stUserProfile.m_sFileProfGps = m_sProfileGps;
    }
//---------------------------------------------------------------------------------------------//
}
