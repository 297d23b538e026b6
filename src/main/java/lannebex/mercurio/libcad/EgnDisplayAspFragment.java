/*
 * Edits the display options of the option object the host has selected. These cover visibility,
 * color and line width for the symb item (its controls are named Var) and for the name, desc and
 * quot items, plus a code-enabled flag and a GIS setting. The fields are the working copy: load()
 * fills them from the native library, syncState(false) pushes them into the controls,
 * syncState(true) reads the controls back, and save() writes the fields to the native object.
 * Every box, spinner and color button updates a field and then calls updateEnabledStates, which
 * copies symb's color and width into any linked item and repaints the controls. When the fragment
 * is recreated, the fields come from the instance-state bundle instead of being reloaded.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GSpinnerWidth;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * EditablePage is served by load, save and apply; load also runs from onCreateView when there is
 * no saved state.
 */
public class EgnDisplayAspFragment extends DisPageBase implements EditablePage {

	/**
	 * Set from the native object in load(); syncState(false) uses it to enable or disable the GIS
	 * label and spinner.
	 */
	boolean allowGisSettings;
    /**
     * Nesting depth of syncState calls. While it is above zero, updateEnabledStates returns at
     * once, so listeners fired by syncState's own setChecked calls cannot re-enter syncState.
     */
    int updateDepth;
    /**
     * Which color the open color dialog edits: 0 symb, 1 name, 2 desc, 3 quot. It is set before
     * the dialog starts and read when the result arrives.
     */
    short selectedColorTarget;
    TableRow tableRow;
    CheckBox codeEnabledCheck;
    /**
     * A line-width code, not a list position; setSpinnerValue and getSpinnerValue convert between
     * the two. The name, desc and quot widths copy it when their same-width box is checked.
     */
    short symbLineWidth;
    CheckBox quotColCheck;
    CheckBox descColCheck;
    CheckBox nameColCheck;
    CheckBox nameSpessCheck;
    CheckBox descSpessCheck;
    CheckBox quotSpessCheck;
    CheckBox quotVisCheck;
    CheckBox descVisCheck;
    CheckBox nameVisCheck;
    CheckBox varVisCheck;
    Button quotColButton;
    Button descColButton;
    Button nameColButton;
    Button varColButton;
    TextView gisImpLabel;
    GSpinnerWidth symbSpessSpinner;
    GSpinnerWidth nameSpessSpinner;
    GSpinnerWidth descSpessSpinner;
	GSpinnerWidth quotSpessSpinner;
    /**
     * When true, updateEnabledStates overwrites quotColor with symbColor and disables the quot
     * color button; equalDescCol and equalNameCol do the same for their items.
     */
    boolean equalQuotCol;
    boolean equalDescCol;
    boolean equalNameCol;
    
    /**
     * Position in the GisImp spinner, stored to the native object as it is.
     */
    int gisType;
    /**
     * True when the selected option list has type 5. It picks the width list with three leading
     * entries instead of one, so it must be set before any width is converted to or from a spinner
     * position.
     */
    boolean specialOpzType;
    boolean displayQuot;
    boolean displayDesc;
    boolean displaySymb;
    boolean displayName;
    short symbColor;
    short nameColor;
    short descColor;
    short quotColor;
	/**
	 * Same-width links: when one is set, updateEnabledStates copies symbLineWidth into the
	 * matching width and disables that spinner.
	 */
	boolean equalQuotLw;
	boolean equalDescLw;
	boolean equalNameLw;
	short nameLineWidth;
	short descLineWidth;
	short quotLineWidth;
	
    Spinner gisImpSpinner;
	/**
	 * Starts true and keeps that value through load() outside code mode, because load() reads it
	 * only in code mode. While it is false, updateEnabledStates does nothing.
	 */
	boolean codeEnabled = true;
    boolean editQuot, editDesc, editName;
    /**
     * Kept as the raw number read from the native object; only zero is tested, and zero disables
     * the symb controls and all six link boxes.
     */
    int editSymb;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean hideRow = false;
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.lcad_fragment_mercurio_egndis_page_asp, container, false);
        tableRow = (TableRow) v.findViewById(R.id.egnasp_tableRow);
        codeEnabledCheck = (CheckBox) v.findViewById(R.id.egnasp_chkCodeEanbled);
        quotColCheck = (CheckBox) v.findViewById(R.id.egnasp_chkQuoCol);
        descColCheck = (CheckBox) v.findViewById(R.id.egnasp_chkDICCol);
        nameColCheck = (CheckBox) v.findViewById(R.id.egnasp_chkNomeCol);
        nameSpessCheck = (CheckBox) v.findViewById(R.id.egnasp_chkNomeSpess);
        descSpessCheck = (CheckBox) v.findViewById(R.id.egnasp_chkDICSpess);
        quotSpessCheck = (CheckBox) v.findViewById(R.id.egnasp_chkQuoSpess);
        quotVisCheck = (CheckBox) v.findViewById(R.id.egnasp_chkQuoVis);
        descVisCheck = (CheckBox) v.findViewById(R.id.egnasp_chkDICVis);
        nameVisCheck = (CheckBox) v.findViewById(R.id.egnasp_chkNomeVis);
        varVisCheck = (CheckBox) v.findViewById(R.id.egnasp_chkVarVis);
        quotColButton = (Button) v.findViewById(R.id.egnasp_btnQuoCol);
        descColButton = (Button) v.findViewById(R.id.egnasp_btnDICCol);
        nameColButton = (Button) v.findViewById(R.id.egnasp_btnNomeCol);
        varColButton = (Button) v.findViewById(R.id.egnasp_btnVarCol);
        gisImpLabel = (TextView) v.findViewById(R.id.egnasp_lblGisImp);
        symbSpessSpinner = (GSpinnerWidth) v.findViewById(R.id.egnasp_spnSpess);
        nameSpessSpinner = (GSpinnerWidth) v.findViewById(R.id.egnasp_spnNomeSpess);
        descSpessSpinner = (GSpinnerWidth) v.findViewById(R.id.egnasp_spnDICSpess);
        quotSpessSpinner = (GSpinnerWidth) v.findViewById(R.id.egnasp_spnQuoSpess);
        gisImpSpinner = (Spinner) v.findViewById(R.id.egnasp_spnGisImp);
        // Listeners are attached before any value is loaded, so the setChecked calls made while
        // loading or restoring already reach checkListener; the updateDepth guard stops them from
        // cascading.
        codeEnabledCheck.setOnCheckedChangeListener(checkListener);
        quotColCheck.setOnCheckedChangeListener(checkListener);
        descColCheck.setOnCheckedChangeListener(checkListener);
        nameColCheck.setOnCheckedChangeListener(checkListener);
        nameSpessCheck.setOnCheckedChangeListener(checkListener);
        descSpessCheck.setOnCheckedChangeListener(checkListener);
        quotSpessCheck.setOnCheckedChangeListener(checkListener);
        quotVisCheck.setOnCheckedChangeListener(checkListener);
        descVisCheck.setOnCheckedChangeListener(checkListener);
        nameVisCheck.setOnCheckedChangeListener(checkListener);
        varVisCheck.setOnCheckedChangeListener(checkListener);
        quotColButton.setOnClickListener(buttonListener);
        descColButton.setOnClickListener(buttonListener);
        nameColButton.setOnClickListener(buttonListener);
        varColButton.setOnClickListener(buttonListener);
        symbSpessSpinner.setOnItemSelectedListener(spinnerListener);
        nameSpessSpinner.setOnItemSelectedListener(spinnerListener);
        descSpessSpinner.setOnItemSelectedListener(spinnerListener);
        quotSpessSpinner.setOnItemSelectedListener(spinnerListener);
        gisImpSpinner.setOnItemSelectedListener(spinnerListener);
        // The four width spinners share one adapter built from cadoptions_lw;
        // refreshSpinnerAdapters later calls each spinner's setAdapter(boolean) with
        // specialOpzType.
        ArrayAdapter<CharSequence> lwAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.cadoptions_lw, android.R.layout.simple_spinner_item);
        lwAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        symbSpessSpinner.setAdapter(lwAdapter);
        nameSpessSpinner.setAdapter(lwAdapter);
        descSpessSpinner.setAdapter(lwAdapter);
        quotSpessSpinner.setAdapter(lwAdapter);
        // Reset before load() or the restore path, since both reach syncState, which counts up
        // from this value.
        updateDepth = 0;
        ArrayAdapter<CharSequence> gisAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.GisImp, android.R.layout.simple_spinner_item);
        gisAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gisImpSpinner.setAdapter(gisAdapter);
        // Only these keys are restored, and they must match the ones written in
        // onSaveInstanceState. allowGisSettings is set only by load(), which
        // is skipped on this path.
        if (savedInstanceState != null) {
            symbColor = savedInstanceState.getShort("nEgnAspIcnColSimb");
            nameColor = savedInstanceState.getShort("nEgnAspIcnColNome");
            descColor = savedInstanceState.getShort("nEgnAspIcnColDesc");
            quotColor = savedInstanceState.getShort("nEgnAspIcnColQuot");
            symbLineWidth = savedInstanceState.getShort("iEgnAspLwSimb");
            nameLineWidth = savedInstanceState.getShort("iEgnAspLwNameSimb");
            descLineWidth = savedInstanceState.getShort("iEgnAspLwDescSimb");
            quotLineWidth = savedInstanceState.getShort("iEgnAspLwQuotSimb");
            gisType = savedInstanceState.getInt("iEgnAspTypeGis");
            specialOpzType = savedInstanceState.getBoolean("bEgnAspSpecialOpz");
            // Called right after specialOpzType is restored, so the width spinners are set up for
            // it before any width is shown.
            refreshSpinnerAdapters();
            codeEnabled = savedInstanceState.getBoolean("bCodeEnabled");
            equalQuotCol = savedInstanceState.getBoolean("bEgnAspEquCol3");
            equalDescCol = savedInstanceState.getBoolean("bEgnAspEquCol2");
            equalNameCol = savedInstanceState.getBoolean("bEgnAspEquCol");
            equalNameLw = savedInstanceState.getBoolean("bEgnAspEquColLw");
            equalDescLw = savedInstanceState.getBoolean("bEgnAspEquDescLw");
            equalQuotLw = savedInstanceState.getBoolean("bEgnAspEquQuotLw");
            displayQuot = savedInstanceState.getBoolean("bEgnAspDisQuot");
            displayDesc = savedInstanceState.getBoolean("bEgnAspDisDesc");
            displayName = savedInstanceState.getBoolean("bEgnAspDisNome");
            displaySymb = savedInstanceState.getBoolean("bEgnAspDisSimb");
            editQuot = savedInstanceState.getBoolean("bEgnAspEditQuot");
            editDesc = savedInstanceState.getBoolean("bEgnAspEditDesc");
            editName = savedInstanceState.getBoolean("bEgnAspEditNome");
            // Read as an int, the type it is written with in onSaveInstanceState.
            editSymb = savedInstanceState.getInt("bEgnAspEditSimb");
        } 
        else load();
        // Applies to the whole activity window: the soft keyboard is kept hidden when the window
        // gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Copies linked colors and widths from symb and pushes the fields into the controls
        // through syncState(false); it does nothing while codeEnabled is false.
        updateEnabledStates();
        // The row is hidden with GONE, so it takes no space, whenever the host is not in code
        // mode.
        if (!host.isCodeMode()) hideRow = true;
        // hideRow is true only when the host has no entity.
        tableRow.setVisibility(hideRow ? View.GONE : View.VISIBLE);
        return v;
    }

    /**
     * Shared by all eleven boxes; the view id decides which field takes the new state. The
     * code-enabled box is handled first and on its own because it also changes which controls are
     * enabled; its id matches none of the else-if branches below.
     */
    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            boolean isQuotCol = id == R.id.egnasp_chkQuoCol;
            boolean isDescCol = id == R.id.egnasp_chkDICCol;
            boolean isNameCol = id == R.id.egnasp_chkNomeCol;
            boolean isNameSpess = id == R.id.egnasp_chkNomeSpess;
            boolean isDescSpess = id == R.id.egnasp_chkDICSpess;
			boolean isQuotSpess = id == R.id.egnasp_chkQuoSpess;
            boolean isQuotVis= id == R.id.egnasp_chkQuoVis;
            boolean isDescVis = id == R.id.egnasp_chkDICVis;
            boolean isNameVis = id == R.id.egnasp_chkNomeVis;
			boolean isVarVis  = id == R.id.egnasp_chkVarVis;
			boolean isCodeEnabled  = id == R.id.egnasp_chkCodeEanbled;
			
			if(isCodeEnabled)
			{
				codeEnabled = codeEnabledCheck.isChecked();
				refreshControls(); 
			}
			
            // At most one branch runs per event, copying the box's state into the field it
            // mirrors.
            if (isQuotCol) equalQuotCol = quotColCheck.isChecked();
            else if (isDescCol) equalDescCol = descColCheck.isChecked();
            else if (isNameCol) equalNameCol = nameColCheck.isChecked();
            else if (isNameSpess) equalNameLw = nameSpessCheck.isChecked();
            else if (isDescSpess) equalDescLw = descSpessCheck.isChecked();
            else if (isQuotSpess) equalQuotLw = quotSpessCheck.isChecked();
            else if (isQuotVis) displayQuot = quotVisCheck.isChecked();
            else if (isDescVis) displayDesc = descVisCheck.isChecked();
            else if (isNameVis) displayName  = nameVisCheck.isChecked();
			else if (isVarVis) displaySymb = varVisCheck.isChecked();
				
			
            // Runs for every box. For example, checking the name color box sets nameColor to
            // symbColor and disables nameColButton; while codeEnabled is false it returns without
            // doing anything.
            updateEnabledStates();
        }
    };

    /**
     * Attached only to the four color buttons. It opens JDlgChooseColor with request code 101; the
     * chosen color returns through onActivityResult, which uses selectedColorTarget to find the
     * field.
     */
    ThrottledClickListener buttonListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            int id = view.getId();
            short color;
			boolean isQuotCol = id == R.id.egnasp_btnQuoCol;
            boolean isDescCol = id == R.id.egnasp_btnDICCol;
            boolean isNameCol = id == R.id.egnasp_btnNomeCol;
            boolean isVarCol = id == R.id.egnasp_btnVarCol;
            boolean isColorButton = isQuotCol || isDescCol || isNameCol || isVarCol;
            if (isColorButton) {
                // The nested conditionals give Var 0, name 1, desc 2 and quot 3, the same numbers
                // onActivityResult tests.
                selectedColorTarget = (short) (isVarCol ? 0 : isNameCol ? 1 : isDescCol ? 2 : 3);
				int currentColor = isVarCol ? symbColor : isNameCol ? nameColor : isDescCol ? descColor : quotColor;
				// A stored 300 is sent to the dialog as 255; the field keeps 300 until a new color
				// is returned.
				if (currentColor == 300) currentColor = 255; 
				color = (short)currentColor;
				
                Intent intent = new Intent(getActivity(), JDlgChooseColor.class);
                intent.putExtra("iColorIn", color);
                // specialOpzType goes to the dialog as bColorEnable.
                intent.putExtra("bColorEnable", specialOpzType);
                startActivityForResult(intent, 101);
            } 
			else 
            {
					// Reached only for a view that is none of the four color buttons; onCreateView
					// gives this listener to no other view.
					updateEnabledStates();
            }
        }
    };

    /**
     * Attached to the four width spinners and the GIS spinner, and reads them all. The refresh then
     * copies the symbol width into each text whose "same width" box is checked.
     */
    Spinner.OnItemSelectedListener spinnerListener = new Spinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // All five spinners are read whichever one changed. For example, position 6 in a
            // normal width list gives width code 5.
            gisType = gisImpSpinner.getSelectedItemPosition();
            symbLineWidth = getSpinnerValue(symbSpessSpinner);
            nameLineWidth = getSpinnerValue(nameSpessSpinner);
            descLineWidth = getSpinnerValue(descSpessSpinner);
            quotLineWidth = getSpinnerValue(quotSpessSpinner);
            updateEnabledStates();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Moves state between fields and controls: true reads the controls into the fields, false
     * writes the fields into the controls. Colors and edit flags are only written out, never read,
     * because no control holds them. The depth counter stays raised for the whole call, so
     * listeners that fire during it cannot re-enter updateEnabledStates.
     */
    private void syncState(boolean writeData) {
        updateDepth++;
        if (writeData) {
			codeEnabled = codeEnabledCheck.isChecked();
			displaySymb = varVisCheck.isChecked();
			displayName = nameVisCheck.isChecked();
            displayDesc = descVisCheck.isChecked();
            displayQuot = quotVisCheck.isChecked();
			
            equalNameLw = nameSpessCheck.isChecked();
            equalDescLw = descSpessCheck.isChecked();
            equalQuotLw = quotSpessCheck.isChecked();
			
            equalNameCol = nameColCheck.isChecked();
            equalDescCol = descColCheck.isChecked();
            equalQuotCol = quotColCheck.isChecked();
			
            gisType = gisImpSpinner.getSelectedItemPosition();
			
            // Positions become codes under the current specialOpzType, so that flag must match the
            // list the spinners show.
            symbLineWidth = getSpinnerValue(symbSpessSpinner);
            nameLineWidth = getSpinnerValue(nameSpessSpinner);
            descLineWidth = getSpinnerValue(descSpessSpinner);
            quotLineWidth = getSpinnerValue(quotSpessSpinner);
        } 
		else 
        {
			// Each setChecked that changes a box also runs checkListener, which writes the same
			// value back into its field. For the code-enabled box it also calls refreshControls,
			// which updateDepth does not hold back.
			codeEnabledCheck.setChecked(codeEnabled);
			varVisCheck.setChecked(displaySymb);
			nameVisCheck.setChecked(displayName);
			descVisCheck.setChecked(displayDesc);
			quotVisCheck.setChecked(displayQuot);

			nameSpessCheck.setChecked(equalNameLw);
			descSpessCheck.setChecked(equalDescLw);
			quotSpessCheck.setChecked(equalQuotLw);

			nameColCheck.setChecked(equalNameCol);
			descColCheck.setChecked(equalDescCol);
			quotColCheck.setChecked(equalQuotCol);


            // gisType is used directly as the list position.
            gisImpSpinner.setSelection(gisType);

            // One engine handle is fetched and shared by the four color conversions.
            long engine = NativeLibGmw8flce.GetCadEng();

            setButtonColor(engine, varColButton, R.id.egnasp_laybtnVarCol, symbColor);
            setButtonColor(engine, nameColButton, R.id.egnasp_laybtnNomeCol, nameColor);
            setButtonColor(engine, descColButton, R.id.egnasp_laybtnDICCol, descColor);
            setButtonColor(engine, quotColButton, R.id.egnasp_laybtnQuoCol, quotColor);
            // Widths are set after the boxes, through setSpinnerValue, which falls back to
            // position 0 for a code outside the list.
            setSpinnerValue(symbSpessSpinner, symbLineWidth);
            setSpinnerValue(nameSpessSpinner, nameLineWidth);
            setSpinnerValue(descSpessSpinner, descLineWidth);
            setSpinnerValue(quotSpessSpinner, quotLineWidth);
            // When editSymb is zero, the symb controls and all six link boxes go to disableViews;
            // the count argument, 11, equals the number of ids listed.
            if (editSymb == 0) {
                disableViews(R.layout.lcad_fragment_mercurio_egndis_page_asp, 11, new int[]{R.id.egnasp_txtTitle1, R.id.egnasp_chkVarVis, R.id.egnasp_laybtnVarCol, R.id.egnasp_btnVarCol, R.id.egnasp_spnSpess, R.id.egnasp_chkNomeCol, R.id.egnasp_chkNomeSpess, R.id.egnasp_chkDICCol, R.id.egnasp_chkDICSpess, R.id.egnasp_chkQuoCol, R.id.egnasp_chkQuoSpess});
                // Unchecking these boxes also runs checkListener, which sets the three equal*Lw
                // and three equal*Col fields to false, so the links are off when the page is
                // saved.
                nameSpessCheck.setChecked(false);
                descSpessCheck.setChecked(false);
                quotSpessCheck.setChecked(false);
                nameColCheck.setChecked(false);
                descColCheck.setChecked(false);
                quotColCheck.setChecked(false);
            }
            // Each item's group of seven views goes to disableViews when its edit flag is false;
            // the count 7 matches the ids listed.
            if (!editName) {
                disableViews(R.layout.lcad_fragment_mercurio_egndis_page_asp, 7, new int[]{R.id.egnasp_txtTitle2, R.id.egnasp_chkNomeVis, R.id.egnasp_chkNomeCol, R.id.egnasp_laybtnNomeCol, R.id.egnasp_btnNomeCol, R.id.egnasp_chkNomeSpess, R.id.egnasp_spnNomeSpess});
                editName = false;
            }
            if (!editDesc) {
                disableViews(R.layout.lcad_fragment_mercurio_egndis_page_asp, 7, new int[]{R.id.egnasp_txtTitle3, R.id.egnasp_chkDICVis, R.id.egnasp_chkDICCol, R.id.egnasp_laybtnDICCol, R.id.egnasp_btnDICCol, R.id.egnasp_chkDICSpess, R.id.egnasp_spnDICSpess});
                editDesc = false;
            }
            if (!editQuot) {
                disableViews(R.layout.lcad_fragment_mercurio_egndis_page_asp, 7, new int[]{R.id.egnasp_txtTitle4, R.id.egnasp_chkQuoVis, R.id.egnasp_chkQuoCol, R.id.egnasp_laybtnQuoCol, R.id.egnasp_btnQuoCol, R.id.egnasp_chkQuoSpess, R.id.egnasp_spnQuoSpess});
                editQuot = false;
            }
            // The GIS controls follow allowGisSettings here, while setControlsEnabled sets the GIS
            // spinner from codeEnabled, so whichever runs last wins.
            gisImpLabel.setEnabled(allowGisSettings);
            gisImpSpinner.setEnabled(allowGisSettings);
        }
        updateDepth--;
    }

    /**
     * Paints the button with toArgb's color for the code. The square layout is visible for every
     * code except 0 and 256; for those it is INVISIBLE and keeps its space. The square is looked
     * up from the button's root view, so its id must resolve there to a RelativeLayout, or the
     * cast or the call fails.
     */
    private void setButtonColor(long engineHandle, Button colorButton, int squareLayoutId, short acadColor) {
		boolean found = false;
        if (acadColor == 0 || acadColor == 256) found = true;
        colorButton.setBackgroundColor(toArgb(engineHandle, acadColor));
        
        View parentView = colorButton.getRootView();
		((RelativeLayout) parentView.findViewById(squareLayoutId)).setVisibility(found ? View.INVISIBLE : View.VISIBLE);
    }

    // Maps a line-width code to its list position: code 29 (and 30, 31 in the extended list) come first
    private void setSpinnerValue(Spinner spinner, short value) {
        // An empty spinner is left untouched.
        if (spinner.getCount() == 0) return;
        int index;
        // Normal list: code 29 gives position 0 and any other code v gives v + 1, so 5 gives 6.
        // Extended list: 29, 30 and 31 give 0, 1 and 2, and any other v gives v + 3, so 5 gives 8.
        if (!specialOpzType) {
            if (value == (short) 29) index = 0;
            else index = value + 1;
        } else if (value == (short) 29) {
            index = 0;
        } else if (value == (short) 30) {
            index = 1;
        } else if (value == (short) 31) {
            index = 2;
        } else {
            index = value + 3;
        }
        // Out-of-range positions become 0, which reads back as code 29; for example, code -2 gives
        // -1 and then 0.
        if (index < 0 || index >= spinner.getCount()) {
            index = 0;
        }
        spinner.setSelection(index);
    }

    /**
     * Inverse of setSpinnerValue. Position 0 gives 29; otherwise the normal list gives position
     * minus one (6 gives 5), and the extended list gives 30 and 31 for positions 1 and 2 and p - 3
     * beyond them (8 gives 5). With nothing selected the position is -1, which yields -2 in the
     * normal list and -4 in the extended one.
     */
    private short getSpinnerValue(Spinner spinner) {
        int i = spinner.getSelectedItemPosition();
        if (!specialOpzType) {
			if (i == 0)  return 29;
			else return (short)(i - 1);
        }
        switch (i) {
            case 0:
                return (short) 29;
            case 1:
                return (short) 30;
            case 2:
                return (short) 31;
            default:
                return (short) (i - 3);
        }
    }

    /**
     * Passes specialOpzType to each width spinner's setAdapter overload; call it whenever
     * specialOpzType changes and before widths are shown, because the position offsets depend on
     * it.
     */
    private void refreshSpinnerAdapters() 
	{
        symbSpessSpinner.setAdapter(specialOpzType);
        nameSpessSpinner.setAdapter(specialOpzType);
        descSpessSpinner.setAdapter(specialOpzType);
        quotSpessSpinner.setAdapter(specialOpzType);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 101 with RESULT_OK and non-null data is handled; every result still reaches
        // the superclass afterwards.
        if (data != null && requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // A result without iColorOut gives color 1.
            short selectedAcadColor = data.getShortExtra("iColorOut", (short) 1);
            // selectedColorTarget picks the field and button; a value other than 0 to 3 changes
            // nothing.
            if (selectedColorTarget == 0) {
                symbColor = selectedAcadColor;
                int argb = toArgb(NativeLibGmw8flce.GetCadEng(), symbColor);
				varColButton.setBackgroundColor(argb);
            } else if (selectedColorTarget == 1) {
                nameColor = selectedAcadColor;
                int argb = toArgb(NativeLibGmw8flce.GetCadEng(), nameColor);
                nameColButton.setBackgroundColor(argb);
            } else if (selectedColorTarget == 2) {
                descColor = selectedAcadColor;
                int argb = toArgb(NativeLibGmw8flce.GetCadEng(), descColor);
                descColButton.setBackgroundColor(argb);
            } else if (selectedColorTarget == 3) {
                quotColor = selectedAcadColor;
                int argb = toArgb(NativeLibGmw8flce.GetCadEng(), quotColor);
                quotColButton.setBackgroundColor(argb);
            }
            // Linked items then take the new symb color: with the name color box checked, a new
            // symbColor of 5 also sets nameColor to 5. When codeEnabled is true, its
            // syncState(false) repaints all four buttons and their squares through setButtonColor.
            updateEnabledStates();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) 
	{
        // Reads the controls into the fields first, so edits that exist only in the widgets are
        // saved too.
        syncState(true);
        outState.putShort("nEgnAspIcnColSimb", symbColor);
        outState.putShort("nEgnAspIcnColNome", nameColor);
        outState.putShort("nEgnAspIcnColDesc", descColor);
        outState.putShort("nEgnAspIcnColQuot", quotColor);
        outState.putShort("iEgnAspLwSimb", symbLineWidth);
        outState.putShort("iEgnAspLwNameSimb", nameLineWidth);
        outState.putShort("iEgnAspLwDescSimb", descLineWidth);
        outState.putShort("iEgnAspLwQuotSimb", quotLineWidth);
        outState.putInt("iEgnAspTypeGis", gisType);
        outState.putBoolean("bEgnAspSpecialOpz", specialOpzType);
        outState.putBoolean("bCodeEnabled", codeEnabled);
        outState.putBoolean("bEgnAspEquCol3", equalQuotCol);
        outState.putBoolean("bEgnAspEquCol2", equalDescCol);
        outState.putBoolean("bEgnAspEquCol", equalNameCol);
        outState.putBoolean("bEgnAspEquColLw", equalNameLw);
        outState.putBoolean("bEgnAspEquDescLw", equalDescLw);  
        outState.putBoolean("bEgnAspEquQuotLw", equalQuotLw);
        outState.putBoolean("bEgnAspDisQuot", displayQuot);
        outState.putBoolean("bEgnAspDisDesc", displayDesc);
        outState.putBoolean("bEgnAspDisNome", displayName);
        outState.putBoolean("bEgnAspDisSimb", displaySymb);
        outState.putBoolean("bEgnAspEditQuot", editQuot);
        outState.putBoolean("bEgnAspEditDesc", editDesc);
        outState.putBoolean("bEgnAspEditNome", editName);
        outState.putInt("bEgnAspEditSimb", editSymb);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void apply() 
	{
        save();
    }

    /**
     * Returns at once while codeEnabled is false or a syncState call is active. Otherwise, for
     * name, desc and quot, it copies symbColor into the color when the same-color box is checked,
     * and copies symbLineWidth into the width and moves its spinner when the same-width box is
     * checked. It enables each button or spinner only if the item is editable and not linked. It
     * ends with syncState(false), which repaints the controls from the fields and applies the edit
     * flags again.
     */
    private void updateEnabledStates() 
	{
        if (!codeEnabled) return;
        if (updateDepth > 0) return;
        boolean isNameColChecked = nameColCheck.isChecked();
        if (isNameColChecked) nameColor = symbColor;
        Button button = nameColButton;
        boolean enabled = editName && !isNameColChecked;
        button.setEnabled(enabled);
        boolean isDescColChecked = descColCheck.isChecked();
        if (isDescColChecked) descColor = symbColor;
        button = descColButton;
        enabled = editDesc && !isDescColChecked;
        button.setEnabled(enabled);
        boolean isQuotColChecked = quotColCheck.isChecked();
        if (isQuotColChecked) quotColor = symbColor;
        button = quotColButton;
        enabled = editQuot && !isQuotColChecked;
        button.setEnabled(enabled);
        boolean isNameSpessChecked = nameSpessCheck.isChecked();
        if (isNameSpessChecked) {
            nameLineWidth = symbLineWidth;
            setSpinnerValue(nameSpessSpinner, nameLineWidth);
        }
        Spinner spinner = nameSpessSpinner;
        enabled = editName && !isNameSpessChecked;
        spinner.setEnabled(enabled);
        boolean isDescSpessChecked = descSpessCheck.isChecked();
        if (isDescSpessChecked) {
            descLineWidth = symbLineWidth;
            setSpinnerValue(descSpessSpinner, descLineWidth);
        }
        spinner = descSpessSpinner;
        enabled = editDesc && !isDescSpessChecked;
        spinner.setEnabled(enabled);
        boolean isQuotSpessChecked = quotSpessCheck.isChecked();
        if (isQuotSpessChecked) {
            quotLineWidth = symbLineWidth;
            setSpinnerValue(quotSpessSpinner, quotLineWidth);
        }
        spinner = quotSpessSpinner;
        enabled = editQuot && !isQuotSpessChecked;
        spinner.setEnabled(enabled);
        syncState(false);
    }

	/**
	 * Does nothing when the code-enabled box is itself disabled, as load() leaves it for point
	 * codes. Otherwise it re-reads codeEnabled from the box and gives that value as the enabled
	 * state to every other box, button and spinner, overriding edit flags and links until
	 * updateEnabledStates runs.
	 */
	public void setControlsEnabled()
	{
		if (!codeEnabledCheck.isEnabled()) 
		{
			return;
		}
	
		codeEnabled = codeEnabledCheck.isChecked();
	
		quotColCheck.setEnabled(codeEnabled);
		descColCheck.setEnabled(codeEnabled);
		nameColCheck.setEnabled(codeEnabled);
			
		nameSpessCheck.setEnabled(codeEnabled);
		descSpessCheck.setEnabled(codeEnabled);
		quotSpessCheck.setEnabled(codeEnabled);

		quotVisCheck.setEnabled(codeEnabled);
		descVisCheck.setEnabled(codeEnabled);
		nameVisCheck.setEnabled(codeEnabled);
		varVisCheck.setEnabled(codeEnabled);
		
		quotColButton.setEnabled(codeEnabled);
		descColButton.setEnabled(codeEnabled);
		nameColButton.setEnabled(codeEnabled);
		varColButton.setEnabled(codeEnabled);
		
		gisImpSpinner.setEnabled(codeEnabled);
        symbSpessSpinner.setEnabled(codeEnabled);
        nameSpessSpinner.setEnabled(codeEnabled);
        descSpessSpinner.setEnabled(codeEnabled);
        quotSpessSpinner.setEnabled(codeEnabled);
		
	}	

	public void refreshControls()
	{
		// Called from checkListener when the code-enabled box changes, including during
		// syncState(false).
		setControlsEnabled();
	}	
	
    @Override
    public void load() 
	{
        // The list type sets specialOpzType, and the spinners are set up for it before any width
        // is read or shown.
        int tipoOpzList = NativeLibGmw2dtgn.OpzListDisEgn_GetTipoOpzList(host.selectedListOpz());
        specialOpzType = tipoOpzList == 5;
        refreshSpinnerAdapters();
        long disEgnOpz = host.selectedOpz();
		
		// In code mode, a point code forces codeEnabled to true and locks the box, while other
		// code types read the flag. Outside code mode codeEnabled keeps its current value, which
		// is true on a new fragment.
		if ( host.isCodeMode() )
		{
			if (NativeLibGmw2dtgn.Code_GetCodeType(host.entryFor(disEgnOpz).codeHandle)  ==  NativeLibGmw2dtgn.enumCodeType.eCtPoint.m_iValue) // point have always code enabled
			{
				codeEnabledCheck.setEnabled(false);
				codeEnabled = true;
			}
			else
			{
				codeEnabledCheck.setEnabled(true);
				codeEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetCodeEnabled(disEgnOpz) != 0;
			}
			
		}
	
        // The native flags come back as numbers, and any non-zero value counts as true.
        displaySymb = NativeLibGmw2dtgn.OpzDisEgn_GetVisSimb(disEgnOpz) != 0;
        displayName = NativeLibGmw2dtgn.OpzDisEgn_GetVisNome(disEgnOpz) != 0;
        displayDesc = NativeLibGmw2dtgn.OpzDisEgn_GetVisDesc(disEgnOpz) != 0;
        displayQuot = NativeLibGmw2dtgn.OpzDisEgn_GetVisQuot(disEgnOpz) != 0;
        equalNameLw = NativeLibGmw2dtgn.OpzDisEgn_GetLwNameSimbEqu(disEgnOpz) != 0;
        equalDescLw = NativeLibGmw2dtgn.OpzDisEgn_GetLwDescSimbEqu(disEgnOpz) != 0;
        equalQuotLw = NativeLibGmw2dtgn.OpzDisEgn_GetLwQuotSimbEqu(disEgnOpz) != 0;
        equalQuotCol = NativeLibGmw2dtgn.OpzDisEgn_GetColQuotEqu(disEgnOpz) != 0;
        equalDescCol = NativeLibGmw2dtgn.OpzDisEgn_GetColDescEqu(disEgnOpz) != 0;
        equalNameCol = NativeLibGmw2dtgn.OpzDisEgn_GetColNomeEqu(disEgnOpz) != 0;
        allowGisSettings = NativeLibGmw2dtgn.OpzDisEgn_IsAllowUseGisSettings(disEgnOpz);
        gisType = NativeLibGmw2dtgn.OpzDisEgn_GetTpGisOpz(disEgnOpz);
        symbColor = NativeLibGmw2dtgn.OpzDisEgn_GetColSimb(disEgnOpz);
        nameColor = NativeLibGmw2dtgn.OpzDisEgn_GetColNome(disEgnOpz);
        descColor = NativeLibGmw2dtgn.OpzDisEgn_GetColDesc(disEgnOpz);
        quotColor = NativeLibGmw2dtgn.OpzDisEgn_GetColQuot(disEgnOpz);
        symbLineWidth = NativeLibGmw2dtgn.OpzDisEgn_GetLwSimb(disEgnOpz);
        nameLineWidth = NativeLibGmw2dtgn.OpzDisEgn_GetLwNomeSimb(disEgnOpz);
        descLineWidth = NativeLibGmw2dtgn.OpzDisEgn_GetLwDescSimb(disEgnOpz);
        quotLineWidth = NativeLibGmw2dtgn.OpzDisEgn_GetLwQuotSimb(disEgnOpz);
        editQuot = NativeLibGmw2dtgn.OpzDisEgn_GetEditQuot(disEgnOpz) != 0;
        editDesc = NativeLibGmw2dtgn.OpzDisEgn_GetEditDesc(disEgnOpz) != 0;
        editName = NativeLibGmw2dtgn.OpzDisEgn_GetEditNome(disEgnOpz) != 0;
        // Kept as the raw number; later code tests only whether it is zero.
        editSymb = NativeLibGmw2dtgn.OpzDisEgn_GetEditSimb(disEgnOpz);
        allowGisSettings &= true;
        // The order matters. The controls first receive the loaded values, then setControlsEnabled
        // applies the code-enabled box to every control, and finally linked values are copied from
        // the symbol and the edit flags are applied again.
        syncState(false);
		setControlsEnabled();
        // While codeEnabled is false this returns at once and leaves the controls as
        // setControlsEnabled set them.
        updateEnabledStates();
    }

    @Override
    public void save() 
	{
        // Reads the controls first so the fields hold the latest widget state. When the selected
        // option is 0 nothing is written, though the fields have already been refreshed.
        syncState(true);
        long disEgnOpz = host.selectedOpz();
        if (disEgnOpz == 0) return;
		
		// Booleans go to the native setters as short 1 or 0.
		int codeEnabledParam = codeEnabled ? 1 : 0;
			
        NativeLibGmw2dtgn.OpzDisEgn_SetCodeEnabled(disEgnOpz, (short)codeEnabledParam);	
        NativeLibGmw2dtgn.OpzDisEgn_SetVisSimb(disEgnOpz,this.displaySymb ? (short) 1 : (short) 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetVisNome(disEgnOpz, this.displayName ? (short) 1 : (short) 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetVisDesc(disEgnOpz, this.displayDesc ? (short) 1 : (short) 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetVisQuot(disEgnOpz, this.displayQuot ? (short) 1 : (short) 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetLwNameSimbEqu(disEgnOpz, this.equalNameLw ? (short) 1 : (short) 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetLwDescSimbEqu(disEgnOpz, this.equalDescLw ? (short) 1 : (short) 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetLwQuotSimbEqu(disEgnOpz, this.equalQuotLw ? (short) 1 : (short) 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetColQuotEqu(disEgnOpz, this.equalQuotCol ? (short) 1 : (short) 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetColDescEqu(disEgnOpz, this.equalDescCol ? (short) 1 : (short) 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetColNomeEqu(disEgnOpz, this.equalNameCol ? (short) 1 : (short) 0);
        // Colors are never read from controls by syncState(true); they hold the values set by
        // load, the saved state, onActivityResult or the linking in updateEnabledStates.
        NativeLibGmw2dtgn.OpzDisEgn_SetColSimb(disEgnOpz, this.symbColor);
        NativeLibGmw2dtgn.OpzDisEgn_SetColNome(disEgnOpz, this.nameColor);
        NativeLibGmw2dtgn.OpzDisEgn_SetColDesc(disEgnOpz, this.descColor);
        NativeLibGmw2dtgn.OpzDisEgn_SetColQuot(disEgnOpz, this.quotColor);
        NativeLibGmw2dtgn.OpzDisEgn_SetLwSimb(disEgnOpz, this.symbLineWidth);
        NativeLibGmw2dtgn.OpzDisEgn_SetLwNomeSimb(disEgnOpz, this.nameLineWidth);
        NativeLibGmw2dtgn.OpzDisEgn_SetLwDescSimb(disEgnOpz, this.descLineWidth);
        NativeLibGmw2dtgn.OpzDisEgn_SetLwQuotSimb(disEgnOpz, this.quotLineWidth);
        NativeLibGmw2dtgn.OpzDisEgn_SetEditQuot(disEgnOpz, this.editQuot ? (short) 1 : (short) 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetEditDesc(disEgnOpz, this.editDesc ? (short) 1 : (short) 0);
        NativeLibGmw2dtgn.OpzDisEgn_SetEditNome(disEgnOpz, this.editName ? (short) 1 : (short)0);
        // editSymb goes back unchanged apart from the narrowing cast to short.
        NativeLibGmw2dtgn.OpzDisEgn_SetEditSimb(disEgnOpz, (short)this.editSymb);
    }
}
