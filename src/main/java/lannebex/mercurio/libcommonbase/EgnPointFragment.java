package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GenericSpinnerAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.GTextView;
import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.basesupport.component.JAutoFromFileEditTextView;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

/**
 * The name/description and code GUI modes come from which view ids initViews sets. Subclasses
 * supply those ids and override the hooks at the end.
 */
public class EgnPointFragment extends BaseFragment {
    // Type of name/description GUI.
    static public enum EgnDataType
    {
        // No name/description GUI.
        eEgdtNone(0),
        // Name/description GUI, but without "Info" button.
        eEgdtNoInfo(1),
        // Name/description GUI, with "Info" button (i.e. can open the extended notation dialog).
        eEgdtFull(2);

        // Ctor.
        EgnDataType(final int value) {
            m_iValue = value;
        }

        // Data.
        public final int m_iValue;
    }

    // Type of code GUI.
    static public enum CodeDisplayType
    {
        // No code GUI.
        eEcdtNone(0),
        // Code summary only.
        eEcdtCodeSummary(1),
        // Full code interaction (code, line/area name, variable type).
        eEcdtFull(2);

        // Ctor.
        CodeDisplayType(final int value) {
            m_iValue = value;
        }

        // Data.
        public final int m_iValue;
    }

    // SetOnThrottledClickListeners.
    ThrottledClickListener infoClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {onInfoClicked();}
    };
    ThrottledClickListener gisClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // Check mode.
            assert egnDataType != EgnDataType.eEgdtNone;
            // Assertions run only when enabled in the VM, so the mode check is repeated for normal
            // runs.
            if (egnDataType == EgnDataType.eEgdtNone)
                return;

            // Get note handle.
            final long pNoteEgn = getNoteHandle();
            // Zero means there is no note, so the dialog is not opened.
            if ( pNoteEgn == 0 )
                return;

            // Prepare note and open the extended notation dialog.
            prepareNote();
            final String name = getThemeName();
            // The notation dialog starts on page 7 only when the GIS library holds at least one
            // theme, otherwise on page 0.
            final int pageIx = NativeLibGmw2dtgis.LibGis_GetNumThemes(NativeLibGmw8flce.GetLibGis() ) == 0 ? 0 : 7;
            openPointNotation(pNoteEgn, cloudItem, name, pageIx, false /* bOptPresent */);
        }
    };
    ThrottledClickListener searchClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            openCodeManager(descrEdit.getText().toString() );
        }
    };
    TextWatcher descrTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(final Editable s) {
            // This acts only when the description is emptied and the drop-down-on-empty flag is
            // on, which onResume sets. Before the first resume, clearing the text shows nothing.
            // The suggestions are reloaded for empty text, and the drop-down opens after the
            // current edit has finished.
            if ( String.valueOf(s).isEmpty()  &&  descrEdit != null  &&  descrEdit.isShowDropDownOnEmpty() ) {
                loadDescrFile("");
                new Handler().postDelayed(new Runnable() {
                    public void run()
                    {descrEdit.showDropDown();}
                }, 50);
            }
        }
    };
    ThrottledClickListener codesClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // Check mode.
            assert codeDisplayType != CodeDisplayType.eEcdtNone;
            if (codeDisplayType == CodeDisplayType.eEcdtNone)
                return;

            // Store description.
            resetDescr();

            // Load temp data.
            final long vCodeTmpData = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
            loadTmpCodes(vCodeTmpData);
            // The codes dialog allows several codes only in full code mode.
            final boolean bMultiCodes = codeDisplayType == CodeDisplayType.eEcdtFull;

            // Open code dialog.
            final Intent intent = new Intent(getActivity(), JDlgEgnCodes.class);
            // The vector handle travels to the codes dialog and comes back under the same key with
            // request 15049. There onActivityResult applies it on RESULT_OK and deletes it; it is
            // not deleted here.
            intent.putExtra("vTmpCodes", vCodeTmpData);
            intent.putExtra("bMultiCodes", bMultiCodes);
            startActivityForResult(intent, 15049);
        }
    };
    View.OnTouchListener codeTouchListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
            //Reset list of items to get complete list
            if (event.getAction() == MotionEvent.ACTION_UP  &&  pendingDropDown)  {
                // The auto-complete adapter is filtered by what was typed. A fresh copy of
                // allCodesAdapter lets the drop-down show every code after a code was typed or
                // picked. Returning false below lets the edit handle the touch as usual.
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line);
                final int n = allCodesAdapter.getCount();
                for ( int i = 0;  i < n;  ++i )
                    adapter.add(allCodesAdapter.getItem(i).toString() );
                codeEdit.setAdapter(adapter);
                codeEdit.dismissDropDown();
                codeEdit.showDropDown();
            }

            return false;
        }
    };
    View.OnClickListener codeClickListener = new View.OnClickListener() {
        @Override public void onClick(final View v) {
            // The first click after a code change selects the whole text, so the next keystroke
            // replaces it. The selection is posted 50 ms later so it runs after the edit has
            // handled the click.
            if ( pendingDropDown ) {
                pendingDropDown = false;
                new Handler().postDelayed(new Runnable() {
                    public void run()
                    {codeEdit.selectAll();}
                }, 50);
            }
        }
    };
    private AdapterView.OnItemClickListener codeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View item, int pos,long id) {
            // pendingDropDown is set again on every pick or keystroke, so the next touch shows the
            // full list once more.
            pendingDropDown = true;
            final String text = ((TextView) item).getText().toString();
            onCodeChanged(text);
        }
    };
    TextWatcher codeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            pendingDropDown = true;
            final String text = String.valueOf(s);
            onCodeChanged(text);
        }
        @Override
        public void afterTextChanged(final Editable s) {
            // Same as for the description, but without reloading suggestions.
            if ( String.valueOf(s).isEmpty()  &&  codeEdit != null  &&  codeEdit.isShowDropDownOnEmpty() ) {
                new Handler().postDelayed(new Runnable() {
                    public void run()
                    {codeEdit.showDropDown();}
                }, 50);
            }
        }
    };

    // Loads the description suggestions from the descriptions store file and sets the given text.
    // @param sText The text to set.
    public void loadDescrFile(final String sText) {
        // Load descriptions from the store file.
        descrEdit.setSuggestionsAndText(getActivity(), sText, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc() );
    }

    // Records the use of the currently typed description.
    public void saveDescr() {
        // Get typed description text.
        final String sDescr = descrEdit.getText().toString();

        // Record text use.
        descrEdit.recordUse(sDescr);
    }

    // Creates the view.
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle state) {
        // Initialize...
        final View view = super.onCreateView(inflater, parent, state);
        // Init view/sub-view ids.
        initViews();
        // Init modes based on view/sub-view ids, which were set in initViews().
        if (nameViewId != -1  &&  descrViewId != -1  &&  infoButtonViewId != -1  &&  gisButtonViewId != -1  &&  descrButtonViewId != -1)
            egnDataType = EgnDataType.eEgdtFull;
        else if (nameViewId != -1  &&  descrViewId != -1   &&  infoButtonViewId == -1  &&  gisButtonViewId != -1  &&  descrButtonViewId != -1)
            egnDataType = EgnDataType.eEgdtNoInfo;
        else if (nameViewId == -1  &&  descrViewId == -1  &&  infoButtonViewId == -1  &&  gisButtonViewId == -1  &&  descrButtonViewId == -1)
            egnDataType = EgnDataType.eEgdtNone;
        else {
            // Any mix of name/description ids other than all five, all but the info button, or
            // none, counts as a layout error. With assertions off, it falls back to no
            // name/description GUI.
            assert false;
            egnDataType = EgnDataType.eEgdtNone;
        }

        // All six ids give full code mode, only the summary and code button give summary mode, and
        // none gives no code GUI. Other mixes fall to none below. initViews must have set the ids
        // before this point.
        if (codeSummaryViewId != -1  &&  codeButtonViewId != -1  &&  codeViewId != -1  &&  lineAreaViewId != -1   &&  spinnerViewId != -1  &&  codeDescViewId != -1)
            codeDisplayType = CodeDisplayType.eEcdtFull;
        else if (codeSummaryViewId != -1  &&  codeButtonViewId != -1  &&  codeViewId == -1  &&  lineAreaViewId == -1  &&  spinnerViewId == -1  &&  codeDescViewId == -1)
            codeDisplayType = CodeDisplayType.eEcdtCodeSummary;
        else if (codeSummaryViewId == -1  &&  codeButtonViewId == -1  &&  codeViewId == -1  &&  lineAreaViewId == -1  &&  spinnerViewId == -1  &&  codeDescViewId == -1)
            codeDisplayType = CodeDisplayType.eEcdtNone;
        else {
            assert false;
            codeDisplayType = CodeDisplayType.eEcdtNone;
        }

        // Without a layout the modes are still set, but no views are looked up. Every view field
        // stays null and the super view is returned.
        if (layoutId == -1)
            return view;

        // Inflate the layout.
        final View viewFull = inflater.inflate(layoutId, parent, false );

        // Set parts of the layout to their ids, based on modes.
        switch (egnDataType) {
            case eEgdtNone:
                // All null.
                break;

            case eEgdtNoInfo:
                nameEdit = viewFull.findViewById(nameViewId);
                gisButton = viewFull.findViewById(gisButtonViewId);
                descrEdit = viewFull.findViewById(descrViewId);
                descrButton = viewFull.findViewById(descrButtonViewId);
                break;

            case eEgdtFull:
                nameEdit = viewFull.findViewById(nameViewId);
                infoButton = viewFull.findViewById(infoButtonViewId);
                gisButton = viewFull.findViewById(gisButtonViewId);
                descrEdit = viewFull.findViewById(descrViewId);
                descrButton = viewFull.findViewById(descrButtonViewId);
                break;

            default:
                break;
        }

        switch (codeDisplayType) {
            case eEcdtCodeSummary:
                codeButton = viewFull.findViewById(codeButtonViewId);
                codeSummaryEdit = viewFull.findViewById(codeSummaryViewId);
                break;

            case eEcdtFull:
                codeEdit = viewFull.findViewById(codeViewId);
                codeButton = viewFull.findViewById(codeButtonViewId);
                varTypeLabel = viewFull.findViewById(codeDescViewId);
                lineAreaEdit = viewFull.findViewById(lineAreaViewId);
                varTypeSpinner = viewFull.findViewById(spinnerViewId);
                codeSummaryEdit = viewFull.findViewById(codeSummaryViewId);
                break;

            default:
                break;
        }

        // Set special listeners, based on parts of the layout.
        if (infoButton != null)
            infoButton.setOnClickListener(infoClickListener);
        if (gisButton != null)
            gisButton.setOnClickListener(gisClickListener);
        // The description watcher is attached only together with the search button; both exist in
        // eEgdtNoInfo and eEgdtFull.
        if (descrButton != null) {
            descrEdit.addTextChangedListener(descrTextWatcher);
            descrButton.setOnClickListener(searchClickListener);
        }
        if (codeButton != null) {
            codeButton.setOnClickListener(codesClickListener);
        }
        if (codeEdit != null) {
            codeEdit.setOnTouchListener(codeTouchListener);
            codeEdit.setOnClickListener(codeClickListener);
            codeEdit.setOnItemClickListener(codeItemClickListener);
            codeEdit.addTextChangedListener(codeTextWatcher);
        }
        // Auto-complete thresholds for the code and line/area edits.
        if (codeEdit != null)
            codeEdit.setThreshold(1);
        if (lineAreaEdit != null)
            lineAreaEdit.setThreshold(100);

        // Set view content.
        if ( egnDataType != EgnDataType.eEgdtNone ) {
            refreshNote();
            // On fresh creation the suggestions are loaded from the descriptions file around the
            // layout's text. On recreation only the text saved under "sPointDesc" by
            // onSaveInstanceState is restored, without loading suggestions.
            if ( state == null ) {
                final String sDescr = getDescrText();
                descrEdit.setSuggestionsAndText(getActivity(), sDescr, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc() );
            } else {
                descrEdit.setText( state.getString("sPointDesc") );
            }
            nameEdit.requestFocus();
        }

        // Restore last code/line/area used.
        final String sLastCodeUsed = isCodeEnabled() ? NativeLibGdk1io.GetStringValueFromIni("Code", isGpsMode() ? "LastCodeUsedGps" : "LastCodeUsedTs", "") : "";
        // The last code and line/area are read only when codes are enabled. The keys, chosen by
        // isGpsMode, are the ones saveLastCodes writes. lastLineArea is consumed by the first
        // linework or area code change.
        lastLineArea = isCodeEnabled() ? NativeLibGdk1io.GetStringValueFromIni("Code", isGpsMode() ? "LastLineAreaUsedGps" : "LastLineAreaUsedTs", "") : "";

        // Load code database and set code.
        populateCodes(sLastCodeUsed);

        // Display code.
        if (codeDisplayType != CodeDisplayType.eEcdtNone) {
            // This runs after populateCodes, so the view reflects the code text and temp codes
            // just set.
            refreshCodeView();
        }

        return viewFull;
    }

    @Override
    public void onResume() {
        // The flag is switched on only here, so the watchers' drop-down on empty text stays
        // inactive during view creation.
        super.onResume();
        // Prepare it, required to keep track of the dropDown.
        if ( descrEdit != null  )
            descrEdit.setShowDropDownOnEmpty(true);
        if ( codeEdit != null  )
            codeEdit.setShowDropDownOnEmpty(true);
    }

    // Saves per-instance state.
    @Override
    public void onSaveInstanceState(final Bundle state) {
        // Save text.
        if ( descrEdit != null )
            state.putString("sPointDesc", descrEdit.getText().toString() );

        // Call super.
        super.onSaveInstanceState(state);
    }

    // Saves the last code and line/area used.
    protected void saveLastCodes() {
        // Save code name.
        if ( isCodeEnabled() ) {
            final String code = codeEdit.getText().toString();
            // This is written only when codes are enabled, which the default isCodeEnabled never
            // allows. The keys match those read in onCreateView.
            NativeLibGdk1io.WriteStringValueInIni("Code", isGpsMode() ? "LastCodeUsedGps" : "LastCodeUsedTs", code);

            // Save line/area name.
            final String lineArea = lineAreaEdit.getText().toString();
            NativeLibGdk1io.WriteStringValueInIni("Code", isGpsMode() ? "LastLineAreaUsedGps" : "LastLineAreaUsedTs", lineArea);
        }
    }

    // Overrides: BaseFragment.
    @Override
    protected void onFinishing() {
        // Save last codes used.
        saveLastCodes();

        // Call super.
        super.onFinishing();
    }

    // Overrides: BaseFragment.
    @Override
    public boolean isReady() {
        // Save description.
        resetDescr();

        // Save last codes used.
        saveLastCodes();

        // Call super.
        return super.isReady();
    }

    // Load code database and set code.
    protected void populateCodes( final String sLastCodeUsed) {
        // Only full mode has the code edit and adapters used below.
        if (codeDisplayType != CodeDisplayType.eEcdtFull)
            return;

        // Populate code list adapters (two times: one for auto-complete, one with the complete list).
        codeEdit.setAdapter(null);
        // Both adapters hold the same codes. acodeAdapter is the one the auto-complete filters,
        // while allCodesAdapter stays complete for the touch listener to copy.
        allCodesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line);
        final ArrayAdapter<String> acodeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line);
        final long pLibCodes = NativeLibGmw8flce.GetLibCodes();
        final int n = NativeLibGmw2dtgn.LibCodes_GetNumCodes(pLibCodes);
        for ( int i = 0;  i < n;  ++i ) {
            final String codeStr = NativeLibGmw2dtgn.Code_GetCodeId( NativeLibGmw2dtgn.LibCodes_GetCodeAt(pLibCodes, i ) );
            acodeAdapter.add(codeStr);
            allCodesAdapter.add(codeStr);
        }
        codeEdit.setAdapter(acodeAdapter);

        // Populate code list.
        if ( sLastCodeUsed.isEmpty() ) {
            // No last code: take it from the temp codes.
            final long vCodeTmpData = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
            loadTmpCodes(vCodeTmpData);
            final int tmpSize = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Size(vCodeTmpData);
            // With no stored last code, one temp code fills the code edit, several fill the
            // summary, and none leaves both untouched. The setText here fires the code watcher
            // unless suppressAutoFill is set.
            if ( tmpSize == 1 ) {
                final String sLastCode = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeId(vCodeTmpData, 0 );
                codeEdit.setText(sLastCode);
            }
            else if (tmpSize > 1  ) {
                final String sCodeSummary = NativeLibGmw2dtgn.FCodeUtils_GetEgnCodeSummary(vCodeTmpData);
                codeSummaryEdit.setText(sCodeSummary);
            }
        }
        else {
            codeEdit.setText(sLastCodeUsed);
        }
    }

    // Refresh the GIS button icon, based on the theme being present.
    public void refreshNote() {
        final String name = getThemeName();
        // A non-zero theme handle means the theme is in the GIS library, which selects the GIS
        // icon; otherwise the note icon is used.
        final boolean bIsGisHere = NativeLibGmw2dtgis.LibGis_FindTheme(NativeLibGmw8flce.GetLibGis(), name) != 0;
        if (gisButton != null)
            gisButton.setImageResource( bIsGisHere ? R.drawable.lcb_miscgis : R.drawable.lcb_miscnote);
    }

    // Take temp codes from code name controls.
    public void collectCodes(final long vCodeTmpData) {
        // Check mode.
        assert egnDataType != EgnDataType.eEgdtNone  ||  codeDisplayType != CodeDisplayType.eEcdtNone;
        // There is nothing to collect without either GUI.
        if (egnDataType == EgnDataType.eEgdtNone  &&  codeDisplayType == CodeDisplayType.eEcdtNone )
            return;

        // Save name and descr's text.
        if (egnDataType != EgnDataType.eEgdtNone) {
            // Name and description are kept even if the code part returns early below.
            savedName = nameEdit.getText().toString();
            savedDescr = descrEdit.getText().toString();
        }

        // Codes only in full mode.
        if (codeDisplayType != CodeDisplayType.eEcdtFull)
            return;

        // Get code.
        if (codeEdit.getVisibility() != View.VISIBLE)
            return;

        // The code edit is hidden when several codes are shown as a summary, and the check above
        // then leaves the vector as it is. An unknown code also leaves it unchanged.
        final String code = codeEdit.getText().toString();
        final long pLibCodes = NativeLibGmw8flce.GetLibCodes();
        final long pCodeData = NativeLibGmw2dtgn.LibCodes_FindCode(pLibCodes, code);
        if (pCodeData == 0) {
            return;
        }

        // Get line/area name and var type.
        String sLine = "";
        NativeLibGmw2dtgn.enumCodeVrtType iVrt = NativeLibGmw2dtgn.enumCodeVrtType.eCvtNone;
        // Point codes carry an empty line/area name and eCvtNone.
        if (NativeLibGmw2dtgn.Code_GetCodeType(pCodeData) != NativeLibGmw2dtgn.enumCodeType.eCtPoint.m_iValue) {
            sLine = lineAreaEdit.getText().toString();
            // This is an exact, case-sensitive match against the current line/area suggestions;
            // the iColsNum argument is ignored.
            final int iLineExisting = findAdapterIndex((ArrayAdapter) lineAreaEdit.getAdapter(), -1, sLine);

            if (iLineExisting == -1  &&  !isNewCodeAllowed())
            {
                // Not an existing item: fix the adapter to avoid vanishing of this unknown item.
                NativeLibGmw2dtgn.enumCodeType pcCodeType = NativeLibGmw2dtgn.enumCodeType.ValtoEnum(
                        NativeLibGmw2dtgn.Code_GetCodeType(pCodeData));
                boolean foundExisting = false;
                if ((pcCodeType == NativeLibGmw2dtgn.enumCodeType.eCtLinework && NativeLibGmw2dtgn.LibCodes_FindCodeLinework(pLibCodes, sLine) != 0) ||
                        (pcCodeType == NativeLibGmw2dtgn.enumCodeType.eCtArea && NativeLibGmw2dtgn.LibCodes_FindCodeArea(pLibCodes, sLine) != 0)) {
                    foundExisting = true;
                }
                // An empty name, or one already used by a linework or area in the library, is
                // replaced with a newly generated name for this code.
                if (foundExisting || sLine.isEmpty()) {
                    //Generate a good name
                    if (NativeLibGmw2dtgn.Code_GetCodeType(pCodeData) == NativeLibGmw2dtgn.enumCodeType.eCtLinework.m_iValue)
                        sLine = NativeLibGmw2dtgn.LibCodes_GenerateNewLineworkName(pLibCodes, pCodeData);
                    else if (NativeLibGmw2dtgn.Code_GetCodeType(pCodeData) == NativeLibGmw2dtgn.enumCodeType.eCtArea.m_iValue)
                        sLine = NativeLibGmw2dtgn.LibCodes_GenerateNewAreaName(pLibCodes, pCodeData);
                    lineAreaEdit.setText(sLine);
                }
                // Create new adapter.
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line);
                // The typed or generated name is appended to a copy of the current suggestions so
                // it stays in the drop-down.
                for (int i = 0; i < lineAreaEdit.getAdapter().getCount(); i++)
                    adapter.add(lineAreaEdit.getAdapter().getItem(i).toString());
                adapter.add(sLine);
                lineAreaEdit.setAdapter(adapter);
            }

            // Get var type: get selected item as int, then convert it to enum.
            final int iVarType = varTypeSpinner.getSelectedItemPosition();
            // The spinner position maps to a variation type value through varTypeAdapter, whose
            // values refreshCodeView set in the same order.
            iVrt = NativeLibGmw2dtgn.enumCodeVrtType.ValtoEnum(
                    (int) varTypeAdapter.getItemAt(iVarType));
        }

        // Replace codes.
        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Clear(vCodeTmpData);
        // The vector is replaced by exactly one entry; any earlier codes in it are dropped.
        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_PushBack(vCodeTmpData, pCodeData, sLine, iVrt.m_iValue);

        // Repopulate/etc codes.
        applyTmpCodes(vCodeTmpData);
    }

    // Refresh the code view.
    public void refreshCodeView() {
        assert codeDisplayType != CodeDisplayType.eEcdtNone;
        if (codeDisplayType == CodeDisplayType.eEcdtNone) {
            return;
        }

        if (codeDisplayType == CodeDisplayType.eEcdtFull) {
            // Initially clear adapters.
            lineAreaEdit.setAdapter(null);
            varTypeSpinner.setAdapter(null);

            // Initially hide all except typing area.
            codeEdit.setVisibility(View.VISIBLE);
            varTypeLabel.setVisibility(View.INVISIBLE);
            lineAreaEdit.setVisibility(View.INVISIBLE);
            varTypeSpinner.setVisibility(View.INVISIBLE);
        }
        // The summary is hidden in every mode here. It is shown again below only in summary mode
        // or when there are several codes.
        codeSummaryEdit.setVisibility(View.GONE);

        // Load temp codes.
        final long vCodeTmpData = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
        loadTmpCodes(vCodeTmpData);
        final int size = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Size(vCodeTmpData);

        // If only one code, set the description from the code's description (if allowed).
        if (egnDataType != EgnDataType.eEgdtNone  &&  size == 1) {
            final String sCodeDescr = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeDesc(vCodeTmpData, 0);
            // The description is overwritten with the code's own description only for a single
            // code, a non-empty code description, and when allowAutoFill agrees.
            if ( !sCodeDescr.isEmpty()  &&  allowAutoFill())
                descrEdit.setText(sCodeDescr);
        }

        // Setup data.
        if (codeDisplayType == CodeDisplayType.eEcdtCodeSummary  ||  size > 1) {
            // More than one code: set summary.
            if (codeDisplayType == CodeDisplayType.eEcdtFull)
                codeEdit.setVisibility(View.GONE);
            // Summary mode always takes this branch, whatever the number of codes. In full mode
            // the code edit is hidden, so collectCodes leaves the vector alone.
            codeSummaryEdit.setVisibility(View.VISIBLE);
            final String sCodeSummary = NativeLibGmw2dtgn.FCodeUtils_GetEgnCodeSummary(vCodeTmpData);
            codeSummaryEdit.setText(sCodeSummary);
            NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(vCodeTmpData);
        } else if (size == 0) {
            // No codes: clear the code edit.
            if (codeDisplayType == CodeDisplayType.eEcdtFull)
                codeEdit.setText("");
            // Each branch deletes the vector this method created.
            NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(vCodeTmpData);

        } else if (size == 1) {
            // One code: set name, and separate/complex data if necessary.
            assert size == 1;
            lastCode = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeId(vCodeTmpData, 0);
            // lastCode is assigned before setText, so the onCodeChanged call fired by the code
            // text watcher sees the same text and returns at once instead of rebuilding the temp
            // codes.
            codeEdit.setText(lastCode);
            codeEdit.setSelection(lastCode.length());
            final NativeLibGmw2dtgn.enumCodeType type = NativeLibGmw2dtgn.enumCodeType.ValtoEnum(
                    NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeType(vCodeTmpData, 0));
            if (type == NativeLibGmw2dtgn.enumCodeType.eCtPoint) {
                // Point code: set nothing more.
                NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(vCodeTmpData);

            } else {
                // Linework/area code: set label, line/area item, & var type.
                varTypeLabel.setVisibility(View.VISIBLE);
                lineAreaEdit.setVisibility(View.VISIBLE);
                varTypeSpinner.setVisibility(View.VISIBLE);

                // Get code and populate the line/area adapter.
                final long pLibCodes = NativeLibGmw8flce.GetLibCodes();
                final long pCode = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeAt(vCodeTmpData, 0);

                // The adapter starts with the names of the lineworks or areas that already belong
                // to this code.
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line);

                if (type == NativeLibGmw2dtgn.enumCodeType.eCtLinework) {
                    varTypeLabel.setText( getResources().getString(R.string.Linework_Def_Name) );
                    long[] lineworkList = NativeLibGmw2dtgn.LibCodes_FindCodeLineworks(pLibCodes, pCode);
                    for (long linework : lineworkList) {
                        final String name = NativeLibGmw2dtgn.CodeLinework_GetName(linework);
                        adapter.add(name);
                    }
                } else if (type == NativeLibGmw2dtgn.enumCodeType.eCtArea) {
                    varTypeLabel.setText( getResources().getString(R.string.Area_Def_Name) );
                    long[] lineworkList = NativeLibGmw2dtgn.LibCodes_FindCodeAreas(pLibCodes, pCode);
                    for (long linework : lineworkList) {
                        final String name = NativeLibGmw2dtgn.CodeArea_GetName(linework);
                        adapter.add(name);
                    }
                } else {
                    assert false;
                }
                String sLine = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetName(vCodeTmpData, 0);

                // Add name (if it's not there already).
                if ((type == NativeLibGmw2dtgn.enumCodeType.eCtLinework && NativeLibGmw2dtgn.LibCodes_FindCodeLinework(pLibCodes, sLine) == 0) ||
                        (type == NativeLibGmw2dtgn.enumCodeType.eCtArea && NativeLibGmw2dtgn.LibCodes_FindCodeArea(pLibCodes, sLine) == 0)) {
                    // A name not yet in the library is offered as a new one.
                    adapter.add(sLine);
                } else {
                    long pType;
                    if (type == NativeLibGmw2dtgn.enumCodeType.eCtLinework) {
                        final long pLinework = NativeLibGmw2dtgn.LibCodes_FindCodeLinework(pLibCodes, sLine);
                        pType = NativeLibGmw2dtgn.CodeLinework_GetCode(pLinework);
                        // A name used by another code is replaced by a generated one. If it
                        // belongs to this code, it is already in the adapter from the list above.
                        if (pType != pCode) {
                            // Name belongs to another code: generate a good name
                            sLine = NativeLibGmw2dtgn.LibCodes_GenerateNewLineworkName(pLibCodes, pCode);
                            adapter.add(sLine);
                        }
                    } else if (type == NativeLibGmw2dtgn.enumCodeType.eCtArea) {
                        final long pArea = NativeLibGmw2dtgn.LibCodes_FindCodeArea(pLibCodes, sLine);
                        pType = NativeLibGmw2dtgn.CodeArea_GetCode(pArea);
                        if (pType != pCode) {
                            // Name belongs to another code: generate a good name
                            sLine = NativeLibGmw2dtgn.LibCodes_GenerateNewAreaName(pLibCodes, pCode);
                            adapter.add(sLine);
                        }
                    }
                }
                lineAreaEdit.setAdapter(adapter);

                // Populate var type adapter list.
                final ArrayList<String> spinnerItemList = new ArrayList<String>();
                final ArrayList<Integer> spinnerItemValueList = new ArrayList<Integer>();
                final ArrayList<Integer> spinnerItemImageList = new ArrayList<Integer>();
                final int vrtTypes[] = NativeLibGmw2dtgn.FCodeUtils_GetLineworkVrtTypes(
                        type == NativeLibGmw2dtgn.enumCodeType.eCtArea);
                for (int i = 0; i < vrtTypes.length; ++i) {
                    addVrtTypeItem(
                            NativeLibGmw2dtgn.enumCodeVrtType.ValtoEnum(vrtTypes[i]),
                            spinnerItemList,
                            spinnerItemValueList,
                            spinnerItemImageList);
                }

                varTypeAdapter = new GenericSpinnerAdapter<Integer>(
                        getActivity(),
                        spinnerItemList,
                        spinnerItemImageList);
                varTypeAdapter.setItems(spinnerItemValueList);
                varTypeAdapter.setHideFirstRow(true);
                varTypeSpinner.setAdapterTxtImg(varTypeAdapter);

                // Set line/area name.
                lineAreaEdit.setText(sLine);

                // Set var type last, through spinner index (since that depends on adapter.setItems).
                final int iVarTypeIdx = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetVrtType(vCodeTmpData, 0);
                selectSpinnerVrtType(varTypeSpinner, iVarTypeIdx);

                // Free/etc.
                NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(vCodeTmpData);
            }
        }
    }

    // Adds a new variation type item to the variation type GUI item list.
    // @param ieVarType The variation type to be added.
    // @param poVarTypeList The output list of variation type names.
    // @param poVarTypeValueList The output list of variation type values.
    // @param poVarTypeImageList The output list of variation type images.
    public void addVrtTypeItem(final NativeLibGmw2dtgn.enumCodeVrtType ieVarType, final ArrayList<String> poVarTypeList, final ArrayList<Integer> poVarTypeValueList, final ArrayList<Integer> poVarTypeImageList) {
        // Get variation type name and set item.
        final String sMenuItem = NativeLibGmw2dtgn.FCodeUtils_ConvertVrtTypeToName(ieVarType.m_iValue);
        // The name, value and image lists are filled in step, so one index picks matching entries.
        // Types without a case below add no image.
        poVarTypeList.add(sMenuItem);
        poVarTypeValueList.add(ieVarType.m_iValue);

        // Set variation type image.
        switch (ieVarType) {
            case eCvtNone:
                poVarTypeImageList.add(R.drawable.mer_dispt_cmb);
                break;
            case eCvtArcStart:
            case eCvtArcEnd:
            case eCvtArcEndStart:
            case eCvtArcEndClose:
                poVarTypeImageList.add(R.drawable.mer_disarc3pt_cmb);
                break;
            case eCvtBreak:
                poVarTypeImageList.add(R.drawable.mer_disptsquad_cmb);
                break;
            case eCvtClose:
                poVarTypeImageList.add(R.drawable.mer_modtaglio_cmb);
                break;
            case eCvtCirc:
                poVarTypeImageList.add(R.drawable.mer_discer3pt_cmb);
                break;
            case eCvtCircRad:
                poVarTypeImageList.add(R.drawable.mer_discer_cmb);
                break;
            case eCvtRect:
                poVarTypeImageList.add(R.drawable.mer_disparal_cmb);
                break;
            default: //nothing
                break;
        }

    }

    // Searches an adapter to find an item, and returns the item's index, if found.
    // @param pAdpList The adapter to search into.
    // @param iColsNum Unused.
    // @param sSearch The text to search for.
    // @return The index of the text in the adapter, if found, or -1 if not found.
    public int findAdapterIndex(final ArrayAdapter<String> pAdpList, final int iColsNum, final String sSearch) {
        // This returns the first exact match.
        final int iCount = pAdpList.getCount();
        for (int i = 0; i < iCount; ++i)
            if ((pAdpList.getItem(i)).toString().compareTo(sSearch) == 0)
                return i;

        return -1;
    }

    // Selects an item in a variation type spinner, by its value.
    // @param pSpinner The variation type spinner.
    // @param iVarType The variation type value.
    // @return true, if the internal selection was changed.
    public boolean selectSpinnerVrtType(final GSpinner pSpinner, final int iVarType) {
        // Get selected item index.
        final int iSel = pSpinner.getSelectedItemPosition();

        // Set selection to new value's index.
        final int iCount = pSpinner.getCount();
        // The loop runs over the spinner's count but reads values from varTypeAdapter, so the
        // spinner must be showing that adapter.
        for (int i = 0; i < iCount; ++i) {
            if ((int) varTypeAdapter.getItemAt(i) == iVarType) {
                // If the value is already selected, nothing changes and false is returned.
                if (i == iSel)
                    return false;

                pSpinner.setSelection(i);
                return true;
            }
        }

        // Not found: select an invalid index.
        pSpinner.setSelection(-1);
        // An unknown value clears the selection with index -1 and reports false.
        return false;
    }

    // Set cloud item.
    public void setCloudItem(final long val)
    {cloudItem = val;}

    // Updates the code data when the code text changes.
    protected void onCodeChanged(final String text) {
        // Do nothing if auto-filling is suppressed.
        if (suppressAutoFill)
            return;

        //Avoid trigger multiple times
        //During digits this happen, cut down processing
        if ( lastCode.compareToIgnoreCase(text.trim()) == 0)
            return;

        // The duplicate check above compares case-insensitively against the trimmed text, but the
        // raw text is stored. With lastCode "ab", typing "AB " returns early; with lastCode "ab ",
        // typing "AB" does not.
        lastCode = text;

        // Do nothing if not in full code mode.
        assert codeDisplayType == CodeDisplayType.eEcdtFull;
        if (codeDisplayType != CodeDisplayType.eEcdtFull)
            return;

        // Get code.
        final String code = codeEdit.getText().toString();
        final long pLibCodes = NativeLibGmw8flce.GetLibCodes();
        // The lookup uses the edit's current text, not the text argument. A zero handle means the
        // code is not in the library.
        final long pCodeData = NativeLibGmw2dtgn.LibCodes_FindCode(pLibCodes, code);

        // Get line/area name and var type.
        String sLine = "";
        // The vector is created even for an unknown code. It is then cleared and applied empty,
        // which drops any earlier temp code, and it is deleted right after applyTmpCodes, so
        // applyTmpCodes must not keep the handle.
        final long vCodeTmpData = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
        if (pCodeData != 0) {
            loadTmpCodes(vCodeTmpData);
            final int size = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Size(vCodeTmpData);
            if (size == 1)
                sLine = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetName(vCodeTmpData,0);
            // Line/area name priority runs as follows. First comes the last name saved for this
            // mode, used once and then cleared. Next, a generated name when the code has no
            // lineworks yet. Then the stored temp name when there was exactly one temp code. Last,
            // the name of the code's last linework.
            if ( NativeLibGmw2dtgn.Code_GetCodeType(pCodeData) == NativeLibGmw2dtgn.enumCodeType.eCtLinework.m_iValue) {
                if (!lastLineArea.isEmpty()) {
                    sLine = lastLineArea;
                    lastLineArea = "";
                } else {
                    long[] pLw = NativeLibGmw2dtgn.LibCodes_FindCodeLineworks(pLibCodes, pCodeData);

                    if (pLw.length == 0)
                        sLine = NativeLibGmw2dtgn.LibCodes_GenerateNewLineworkName(pLibCodes, pCodeData);
                    else if (sLine.isEmpty())
                    {
                        //Get last
                        sLine = NativeLibGmw2dtgn.CodeLinework_GetName(pLw[pLw.length-1]);
                    }
                }
            } else if ( NativeLibGmw2dtgn.Code_GetCodeType(pCodeData) == NativeLibGmw2dtgn.enumCodeType.eCtArea.m_iValue) {
                if (!lastLineArea.isEmpty()) {
                    sLine = lastLineArea;
                    lastLineArea = "";
                } else {
                    long[] pAreas = NativeLibGmw2dtgn.LibCodes_FindCodeAreas(pLibCodes, pCodeData);

                    if (pAreas.length == 0)
                        sLine = NativeLibGmw2dtgn.LibCodes_GenerateNewAreaName(pLibCodes, pCodeData);
                    else if (sLine.isEmpty())
                    {
                        //Get last
                        sLine = NativeLibGmw2dtgn.CodeArea_GetName(pAreas[pAreas.length-1]);
                    }
                }
            }
        }
        // Replace codes.
        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Clear(vCodeTmpData);
        // The variation type is always reset to eCvtNone when the code changes; the spinner value
        // is read back only in collectCodes.
        if (pCodeData != 0)
            NativeLibGmw2dtgn.TEgnCodeTmpDataVec_PushBack(vCodeTmpData, pCodeData, sLine, NativeLibGmw2dtgn.enumCodeVrtType.eCvtNone.m_iValue);

        // Repopulate/etc codes.
        applyTmpCodes(vCodeTmpData);
        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(vCodeTmpData);

        // Refresh code view.
        if (pCodeData != 0)
            refreshCodeView();
        else {
            // Hide summary, line/area item and var type.
            codeSummaryEdit.setVisibility(View.GONE);
            lineAreaEdit.setAdapter(null);
            varTypeSpinner.setAdapter(null);
            varTypeLabel.setVisibility(View.INVISIBLE);
            lineAreaEdit.setVisibility(View.INVISIBLE);
            varTypeSpinner.setVisibility(View.INVISIBLE);
        }
    }

    // Get name text (Edit).
    public String getNameText()
    {return nameEdit != null ? nameEdit.getText().toString() : "";}

    // Get description text (Edit).
    public String getDescrText()
    {return descrEdit != null ? descrEdit.getText().toString() : "";}

    // Save values in memory.
    public void saveFormText() {
        if (nameEdit != null)
            savedName = nameEdit.getText().toString();
        if (descrEdit != null)
            savedDescr = descrEdit.getText().toString();
    }

    // Get saved name.
    public String getSavedName()
    {return savedName;}

    // Get saved description.
    public String getSavedDescr()
    {return savedDescr;}

    // Store description suggestions to the descriptions file.
    public void resetDescr()
    {
        if( descrEdit != null) {
            // Store description/update description file.
            descrEdit.saveSuggestions(NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
        }
    }

    // Adds the typed code to the code library, if it's not there yet.
    public boolean validateCodeName() {
        if ( codeEdit != null ) {
            // Get text and test it.
            final String code = codeEdit.getText().toString().trim();
            final long pLibCodes = NativeLibGmw8flce.GetLibCodes();
            // Codes are trimmed before lookup. An empty code, or one already in the library, adds
            // nothing. Like commitNewCode, it returns true only for an error, and it finds none.
            if ( !code.isEmpty()  &&  NativeLibGmw2dtgn.LibCodes_FindCode(pLibCodes, code) == 0) {
                // Add code as a point code.
                NativeLibGmw2dtgn.LibCodes_AddCode(pLibCodes, NativeLibGmw2dtgn.enumCodeType.eCtPoint.m_iValue, code);
                // Adding the code and repopulating calls codeEdit.setText, which fires the code
                // text watcher. The flag makes onCodeChanged return early, so the new code is not
                // pushed as a temp code from here. It must be cleared afterwards, or all later
                // typing is ignored.
                suppressAutoFill = true;
                populateCodes(code);
                suppressAutoFill = false;
            }
        }
        return false;
    }

    // Checks for an empty line/area name: shows an error and returns true if so.
    public boolean commitNewCode()  {
        // Check empty line/area name.
        if ( lineAreaEdit.getVisibility() == View.VISIBLE  &&  lineAreaEdit.getText().toString().isEmpty() ) {
            // Show the error message.
            CustomToast.makeErrorToast( getActivity(), R.string.ToastMsg_MsgCodeNoName, Toast.LENGTH_LONG).
                    show();
            // True here means the check failed: the line/area edit is visible with an empty name,
            // and an error toast is shown.
            return true;
        }

        return false;
    }

    public void openPointNotation(final long pNoteEgn, final long cloudItem, final String sTheme, final int nStartPage, final boolean bOpt) {
        // The acquisition option flag is set only when a handle exists.
        if (getOpzAcquisPt() != 0)
            NativeLibGmw3dtsa.OpzAcquisPt_SetPunHasData(getOpzAcquisPt(), true);

        // The note takes the current name and description before the dialog opens. They come back
        // in onPointNotationResult only on RESULT_OK.
        NativeLibGmw2dtgn.Egn_SetNome(pNoteEgn, getNameText());
        NativeLibGmw2dtgn.Egn_SetSecScri(pNoteEgn, getDescrText());
        final Intent intent = new Intent(getActivity(), JDlgExtraPointNotationMain.class);
        intent.putExtra("pNoteEgn", pNoteEgn);
        intent.putExtra("pNoteCloudItem", cloudItem);
        intent.putExtra("nStartPage", nStartPage);
        intent.putExtra("sThemeName", sTheme);
        intent.putExtra("pAcquisPt", getAcquisPt());
        intent.putExtra("pOpzAcquisPt", getOpzAcquisPt());
        // Request code 15043 is matched in onActivityResult.
        startActivityForResult(intent, 15043);
    }

    public void onPointNotationResult(final int resCode, final long pNoteEgn, final String sTheme) {
        // Read OK results.
        if (resCode == Activity.RESULT_OK) {
            String name = NativeLibGmw2dtgn.Egn_GetNome(pNoteEgn);
            String descr = NativeLibGmw2dtgn.Egn_GetSecScri(pNoteEgn);
            nameEdit.setText(name);
            descrEdit.setText(descr);
        }

        // Repopulate theme.
        applyThemeName(sTheme);

        //Repopulate also alphanumeric field
        refreshAfterNote();

        // Update GIS button icon, and notify.
        refreshNote();
        onNoteUpdated();
    }

    public void openCodeManager(final String sCurrentDesc) {
        final Intent intent = new Intent(getActivity(), JDlgCodeManager.class);
        intent.putExtra("sCodeSel", sCurrentDesc);
        // This uses request 15048. On any result other than RESULT_OK, onCodeSelected gets empty
        // text, which reloads the description suggestions with no text.
        startActivityForResult(intent, 15048);
    }

    public void onCodeSelected(final String sCode) {
        loadDescrFile(sCode);
    }

    // Receives results from the notation, code manager and codes dialogs.
    @Override
    public void onActivityResult(final int reqCode, final int resCode, final Intent data) {
        // Call super.
        super.onActivityResult(reqCode, resCode, data);

        // Manage incoming request code.
        if (reqCode == 15043) {
            // The theme name and note handle come back under "sThemeName" and "resPntEgn"; a
            // missing handle reads as 0.
            final String sTheme = data.getStringExtra("sThemeName");
            final long pNoteEgn = data.getLongExtra("resPntEgn", 0);
            onPointNotationResult(resCode, pNoteEgn, sTheme);
        }

        // Receive code selection.
        if (reqCode == 15048)
            onCodeSelected(resCode == Activity.RESULT_OK ? data.getStringExtra("sCodeSel") : "");

        // Receive codes from JDlgEgnCodes (Codes dialog).
        if (reqCode == 15049) {
            // Get codes.
            final long vCodeTmpData = data.getLongExtra("vTmpCodes", 0);
            // Codes are applied only on RESULT_OK, but the returned vector is deleted below on any
            // result whenever its handle is non-zero.
            if (resCode == Activity.RESULT_OK)
                applyTmpCodes(vCodeTmpData);

            // Repopulate/etc.
            suppressAutoFill = true;
            populateCodes("");
            refreshCodeView();

            // Free memory.
            if (vCodeTmpData != 0)
                NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(vCodeTmpData);
            suppressAutoFill = false;
        }
    }

    /*  stubs allow empty implementations, override as needed  */

    public void initViews() {}

    /**
     * The default hooks do nothing or return neutral values. With them, last codes are never saved
     * or restored, and GPS ini keys would be chosen.
     */
    public void loadTmpCodes(final long vCodeTmpData) {}

    public void applyTmpCodes(final long vCodeTmpData) {}

    public String getThemeName()
    {return "";}

    public void applyThemeName(final String sThemeName) {}

    public void prepareNote() {}

    public void onNoteUpdated() {}

    public void refreshAfterNote() {}

    public long getAcquisPt()
    {return 0;}

    public long getOpzAcquisPt()
    {return 0;}

    public long  getNoteHandle()
    {return 0;}

    public void onInfoClicked() {}

    public boolean allowAutoFill()
    {return true;}

    public boolean isCodeEnabled()
    {return false;}

    public boolean isNewCodeAllowed()
    {return false;}

    public boolean isGpsMode()
    {return true;}


    // Views.
    protected GEditTxt nameEdit = null;
    protected JAutoFromFileDescrEditTextView descrEdit = null;
    protected ImageButton infoButton = null;
    protected ImageButton gisButton = null;
    protected ImageButton descrButton = null;
    protected GEditTxt codeSummaryEdit = null;
    protected ImageButton codeButton = null;
    protected JAutoFromFileEditTextView codeEdit = null;
    protected JAutoFromFileEditTextView lineAreaEdit = null;
    protected GSpinner varTypeSpinner = null;
    protected GTextView varTypeLabel = null;
    private long cloudItem = 0;

    // Data.
    protected EgnDataType egnDataType = EgnDataType.eEgdtNone;
    protected CodeDisplayType codeDisplayType = CodeDisplayType.eEcdtNone;
    protected String savedName = "";
    protected String savedDescr = "";
    /**
     * This is the last code text seen by onCodeChanged, used to skip repeated calls for the same
     * code.
     */
    protected String lastCode = "";
    /**
     * This is filled from the ini in onCreateView and cleared once used.
     */
    protected String lastLineArea = "";
    /**
     * While true, onCodeChanged ignores text changes, including those made by code.
     */
    protected boolean suppressAutoFill = false;
    /**
     * It starts true so the first touch on the code edit shows the full code list.
     */
    protected boolean pendingDropDown = true;

    // IDs.
    protected int layoutId = -1;
    /**
     * -1 means the view is absent; initViews sets the ids that the layout has.
     */
    protected int nameViewId = -1;
    protected int descrViewId = -1;
    protected int infoButtonViewId = -1;
    protected int gisButtonViewId = -1;
    protected int descrButtonViewId = -1;
    protected int codeSummaryViewId = -1;
    protected int codeButtonViewId = -1;
    protected int codeViewId = -1;
    protected int lineAreaViewId = -1;
    protected int spinnerViewId = -1;
    protected int codeDescViewId = -1;

    // Adapters.
    ArrayAdapter<String> allCodesAdapter = null;
    GenericSpinnerAdapter<Integer> varTypeAdapter = null;
}
