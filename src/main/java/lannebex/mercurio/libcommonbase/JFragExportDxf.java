/*
 * Collects the options for a DXF or DWG export (file format, explode blocks, export hidden items)
 * and runs the export through a native call. onCreateView inflates the layout and wires the format
 * listener. It restores the format index, both check boxes and the target path from a saved Bundle
 * if there is one; otherwise it uses the format index read from the INI and leaves both boxes
 * unchecked. onSaveInstanceState stores the same four values. doExport reads the current widget
 * state, maps the format position to a version number and file extension, saves the position back
 * to the INI and returns the native result.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

public class JFragExportDxf extends JMercurioFragment {
	
	protected CheckBox m_ChkExplode;
	protected Spinner m_SpnFileFormat;
	protected CheckBox m_ChkExportHidden;
	protected String m_sExportFile = "";
	/**
	 * Read from the INI entry when the instance is created, so the format last used by doExport is
	 * preselected; saved state and the spinner listener overwrite it later.
	 */
	int m_nFormatSel = NativeLibGdk1io.GetIntValueFromIni("Esportazione", "TypeDxfDwg", 0); // Valore di default: 0
	
	static final String SAVED_BUNDLE_EXPLODE = "bExplode";
	static final String SAVED_BUNDLE_EXPFORMAT = "nFileFormat";
	static final String SAVED_BUNDLE_EXPFILE = "sExpFilePath";
	static final String SAVED_BUNDLE_EXPHIDDEN = "bExpHidden";
	
	/**
	 * The path is stored without an extension; doExport appends ".DWG" or ".DXF" to it.
	 */
	public void setExportFile(String a_sExportFile) {
		m_sExportFile = a_sExportFile;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Carica la vista delle opzioni di esportazione.
		View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_export_dxfdwg, container, false);
		m_SpnFileFormat = (Spinner)l_RetView.findViewById(R.id.exportdxf_spnFormats);
		m_ChkExplode = (CheckBox)l_RetView.findViewById(R.id.exportdxf_chkExplode);
		m_ChkExportHidden = (CheckBox)l_RetView.findViewById(R.id.exportdxf_chkExpNoVis);
		boolean l_bExplode = false;
		boolean l_bExpHidden = false;
		m_SpnFileFormat.setOnItemSelectedListener(OnFormatSelectedListener);
		if(savedInstanceState != null) {
			// Riprende i valori salvati 
			m_nFormatSel = savedInstanceState.getInt(SAVED_BUNDLE_EXPFORMAT);
			l_bExplode = savedInstanceState.getBoolean(SAVED_BUNDLE_EXPLODE);
			l_bExpHidden = savedInstanceState.getBoolean(SAVED_BUNDLE_EXPHIDDEN);
			m_sExportFile = savedInstanceState.getString(SAVED_BUNDLE_EXPFILE);
		}
		m_SpnFileFormat.setSelection(m_nFormatSel);
		m_ChkExplode.setChecked(l_bExplode);
		m_ChkExportHidden.setChecked(l_bExpHidden);
		return (l_RetView);
	}
	
	AdapterView.OnItemSelectedListener OnFormatSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> l_parent, View l_view,
				int l_position, long l_id) {
			m_nFormatSel = l_position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
		
	};
	
	/* @see android.app.Fragment#onSaveInstanceState (android.os.Bundle)
	 *
	 */
	@Override
	public void onSaveInstanceState (Bundle savedInstanceState) {
		// Saves the spinner's live position rather than m_nFormatSel, so the stored value always
		// matches what is on screen.
		savedInstanceState.putInt(SAVED_BUNDLE_EXPFORMAT, m_SpnFileFormat.getSelectedItemPosition());
		savedInstanceState.putBoolean(SAVED_BUNDLE_EXPLODE, m_ChkExplode.isChecked());
		savedInstanceState.putBoolean(SAVED_BUNDLE_EXPHIDDEN, m_ChkExportHidden.isChecked());
		savedInstanceState.putString(SAVED_BUNDLE_EXPFILE, m_sExportFile);
		super.onSaveInstanceState (savedInstanceState);
	}
	
	public boolean doExport() {
		m_nFormatSel = m_SpnFileFormat.getSelectedItemPosition();
		boolean l_bExplodeBlocks = m_ChkExplode.isChecked(); 
		boolean l_bExportHidden = m_ChkExportHidden.isChecked(); 
		// Positions 0 and 1 are DWG, positions 2 and 3 are DXF. For example, position 2 gives
		// l_bIsDwg false, version 3 and the path plus ".DXF".
		boolean l_bIsDwg = (m_nFormatSel < 2);
		long	l_eVersion = 0;
		String	l_sExportFile = m_sExportFile;
		// A position outside 0..3 keeps version 0 and appends no extension.
		switch(m_nFormatSel) {
		case 0:
				l_eVersion = 7;
				l_sExportFile += ".DWG";
				break;
		case 1:
				l_eVersion = 6;
				l_sExportFile += ".DWG";
				break;
		case 2:
				l_eVersion = 3;
				l_sExportFile += ".DXF";
				break;
		case 3:
				l_eVersion = 0;
				l_sExportFile += ".DXF";
				break;
		}
		
		// Archivia in INI
		NativeLibGdk1io.WriteIntValueInIni("Esportazione", "TypeDxfDwg", m_nFormatSel);
		
		// The boolean from the native export is returned unchanged to the caller.
		return(NativeLibGmw9obbp.FExportDXFDWGFile(l_sExportFile, l_bIsDwg, l_bExplodeBlocks, l_bExportHidden, l_eVersion));
	}
}
