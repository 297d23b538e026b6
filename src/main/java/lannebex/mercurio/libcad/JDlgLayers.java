/*
 * Lists the CAD engine's layers in a scrolling list and edits them through a native layer-dialog
 * session identified by ctrlDialogHandle. onCreate builds the shared linetype list, and
 * LayerAdapter loads one LayerItem per visible layer from the engine. Each row lets the user
 * toggle on, frozen, locked and current, pick a color, linetype or line weight, and rename the
 * layer. Each per-row edit goes through the same steps: selectLayerRow narrows the native
 * selection to that row, the native "selected layers" call applies the change, restoreSelection
 * puts the previous selection back, and the matching LayerItem is updated and redrawn. The OK
 * button submits the session and the back key restores it, and rotation state is kept in the
 * Bundle as parallel arrays.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GButtonColor;
import lannebex.mercurio.basesupport.component.GSpinnerWidth;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

/**
 * Activity behind the layers screen; the filter spinner and the new, delete, current and OK
 * buttons it wires up in onCreate are inherited from LayerTypeDialog.
 */
public class JDlgLayers extends LayerTypeDialog {
    /**
     * Owns the row list and the listeners of every row; created in onCreate only after
     * ctrlDialogHandle is set.
     */
    private JDlgLayers.LayerAdapter layerAdapter;
    ListView listView;
    protected int grayColor;
    /**
     * Linetype names with the ByBlock and ByLayer entries left out; one instance is shared by
     * every row's linetype spinner, so a spinner position maps straight to a name here.
     */
    ArrayAdapter<String> ltypeAdapter;
    protected long cadEngine;
    /**
     * Native dialog session passed to every CtrlDialog call; it is 0 when the launching intent has
     * no "iLLCtrlDlg" extra.
     */
    protected long ctrlDialogHandle;
    protected boolean modified;
    /**
     * Row icons loaded once in onCreate; getView swaps them by state instead of loading resources
     * per row.
     */
    protected Drawable onDrawable;
    protected Drawable offDrawable;
    protected Drawable lockedDrawable;
    protected Drawable unlockedDrawable;
    protected Drawable frozenDrawable;
    protected Drawable unfrozenDrawable;
    protected Drawable menuOkDrawable;
    protected Drawable uncurrentDrawable;


    /**
     * Filter spinner: position 0 shows all layers, 1 only used ones and 2 only unused ones, as
     * decided in LayerAdapter.reloadLayers, which also clears the native selection.
     */
    AdapterView.OnItemSelectedListener spinnerItemListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
            layerAdapter.reloadLayers(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    };

    /**
     * Moves a line-weight spinner to the entry for the stored weight, the inverse of
     * lineWeightForIndex: weight 29 goes to index 0 and any other weight w goes to w + 1, so
     * weight 5 selects index 6.
     */
    private void selectLineWeight(Spinner spinner, short iLw) {
        // An empty spinner has no entry to select, so the call is skipped.
        if (spinner.getCount() == 0 ) return;
        // Indexes past the spinner's count fall back to entry 0.
        int nIndex = (iLw == 29? 0: iLw + 1);
        spinner.setSelection(nIndex > spinner.getCount()? 0: nIndex);
    }


    private String ltypeNameAt(int index) {
        return ltypeAdapter.getItem(index);
    }

    /**
     * Linear search of ltypeAdapter by exact, case-sensitive name. An unknown name, such as
     * ByLayer which was never added, returns 0, so the spinner shows the first linetype.
     */
    private int ltypePosition(String ltypeName) {
        int ltypeCount = ltypeAdapter.getCount();
        for (int i = 0; i < ltypeCount; ++i ) if (ltypeAdapter.getItem(i).equals(ltypeName)) return i;
        return 0;
    }

    private void selectLtype(Spinner spinner, String ltypeName) {
        if (spinner != null) spinner.setSelection(ltypePosition(ltypeName));
    }


    /**
     * Hands the layout resource to LayerTypeDialog before onCreate runs.
     */
    public JDlgLayers () {
        setLayout(R.layout.lcad_activity_mercurio_layers);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDrawable = getResources().getDrawable(R.drawable.lcad_on);
        offDrawable = getResources().getDrawable(R.drawable.lcad_off);
        lockedDrawable = getResources().getDrawable(R.drawable.lcad_locked);
        unlockedDrawable = getResources().getDrawable(R.drawable.lcad_unlocked);
        frozenDrawable = getResources().getDrawable(R.drawable.lcad_frozen);
        unfrozenDrawable = getResources().getDrawable(R.drawable.lcad_unfrozen);
        menuOkDrawable = getResources().getDrawable(R.drawable.lcad_menuok);
        uncurrentDrawable = getResources().getDrawable(R.drawable.lcad_uncurrent);

        // Engine handle used only while the linetype list is filled; the field of the same name is
        // set further down.
        long cadEngine = NativeLibGmw8flce.GetCadEng();

        ltypeAdapter = new ArrayAdapter<String>(this, R.layout.lcad_listrow);

        // These two linetypes are fetched only so the loop can skip them, leaving the row spinners
        // with named linetypes only.
        long ltypeByBlock = NativeLibGcd6cden.GcadEng_GetLtypeByBlock(cadEngine);
        long ltypeByLayer = NativeLibGcd6cden.GcadEng_GetLtypeByLayer(cadEngine);

        int noLtypes = NativeLibGcd6cden.GcadEng_GetNoLtypes(cadEngine);

        for (int i = 0; i< noLtypes; i++) {
            long lType = NativeLibGcd6cden.GcadEng_GetLtype(cadEngine, i);
            if (lType == ltypeByBlock || lType == ltypeByLayer)
                continue;
            String sLtypeName = NativeLibGcd6cden.GcadEng_GetLtypeName(cadEngine, lType);
            ltypeAdapter.add(sLtypeName);
        }

        listView = (ListView)this.findViewById(R.id.layers_listview);
        grayColor = getResources().getColor(android.R.color.darker_gray);
        this.cadEngine  = NativeLibGmw8flce.GetCadEng();
        // The adapter constructors call reloadLayers or restoreState, which pass this handle to
        // the native selection calls, so it must be read before the adapter is built.
        this.ctrlDialogHandle = getIntent().getLongExtra("iLLCtrlDlg", 0);
        this.modified = false;

        // On a fresh start the layers are read from the engine with filter 0 (all layers); after
        // recreation the rows come back from the Bundle, including selection and the row being
        // edited.
        if (savedInstanceState == null)
            layerAdapter = new JDlgLayers.LayerAdapter();
        else
            layerAdapter = new JDlgLayers.LayerAdapter(savedInstanceState);

        // Attached before the listeners are set, because the button handlers and the filter
        // listener use layerAdapter.
        listView.setAdapter(layerAdapter);


        filterSpinner.setOnItemSelectedListener(spinnerItemListener);

        addButton.setOnClickListener(buttonClickHandler);
        deleteButton.setOnClickListener(buttonClickHandler);
        currentButton.setOnClickListener(buttonClickHandler);
        okButton.setOnClickListener(buttonClickHandler);
    }

    /**
     * Saves the row state so that an activity recreated mid-edit rebuilds the same rows without
     * going back to the engine.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        layerAdapter.saveState(outState);
    }

    /**
     * Isolates one row so that a native "selected layers" call affects only that layer. It
     * unselects every other row in both the local list and the native session, selects the target,
     * and, when current is true, moves the current flag to the target. It returns the previously
     * selected indices followed by the target index if the target was newly selected, else -1.
     * Example: rows 0 and 2 selected, edit row 1, result [0, 2, 1].
     */
    private ArrayList<Integer> selectLayerRow(int index, boolean current) {
        ArrayList<Integer> selLayers = new ArrayList<Integer>();
        int newSelIndex = -1;
        for (int i = 0; i < this.layerAdapter.layers.size(); i++) {
            LayerAdapter.LayerItem layerItem = this.layerAdapter.layers.get(i);
            boolean prevSel = layerItem.selected;
            boolean prevCur = layerItem.current;

            // Every previously selected row is recorded, the target included, so restoreSelection
            // can select it again.
            if (prevSel) selLayers.add(i);

            if (i == index) {
                layerItem.selected = true;
                if (current) layerItem.current = true;
                this.layerAdapter.layers.set(i, layerItem);

                // Only a row that was not already selected is added to the native selection and
                // marked for removal afterwards.
                if (!prevSel) {
                    NativeLibGcd6cden.GcadEng_CtrlDialogAddLayerSel(this.cadEngine, this.ctrlDialogHandle, layerItem.handle);

                    newSelIndex = i;
                }
            } else if (prevSel || prevCur) {
                layerItem.selected = false;
                if (current) layerItem.current = false;
                this.layerAdapter.layers.set(i, layerItem);
                if (prevSel)
                    NativeLibGcd6cden.GcadEng_CtrlDialogRemoveLayerSel(this.cadEngine, this.ctrlDialogHandle, layerItem.handle);
            }
        }
        // The last element is always present, so restoreSelection can read it without a size
        // check.
        selLayers.add(newSelIndex);
        return selLayers;
    }

    /**
     * Undoes selectLayerRow after the native call. It re-selects each recorded row locally and
     * natively, then unselects the target if selectLayerRow had selected it only for the edit. For
     * [0, 2, 1] rows 0 and 2 end up selected and row 1 does not; for [0, 2, -1] nothing is
     * unselected. Current flags are not restored.
     */
    private void restoreSelection(ArrayList<Integer> selLayers) {
        int len = selLayers.size();
        // Stops one short because the last entry is the target marker, not a previous selection.
        for (int i = 0; i < len - 1; i++) {
            int idx = selLayers.get(i);
            LayerAdapter.LayerItem layerItem = this.layerAdapter.layers.get(idx);
            layerItem.selected = true;
            this.layerAdapter.layers.set(idx, layerItem);
            NativeLibGcd6cden.GcadEng_CtrlDialogAddLayerSel(this.cadEngine, this.ctrlDialogHandle, layerItem.handle);
        }
        int newSelRow = selLayers.get(len - 1);
        if (newSelRow != -1) {
            LayerAdapter.LayerItem layerItem = this.layerAdapter.layers.get(newSelRow);
            layerItem.selected = false;
            this.layerAdapter.layers.set(newSelRow, layerItem);
            NativeLibGcd6cden.GcadEng_CtrlDialogRemoveLayerSel(this.cadEngine, this.ctrlDialogHandle, layerItem.handle);
        }
    }


    /**
     * Color-picker results are handled by the adapter, which holds the row being edited.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        layerAdapter.onColorPicked(requestCode, resultCode, data);
    }

    /**
     * Back leaves without a result after the native session has been told to restore, so the
     * changes made in this screen are rolled back there rather than submitted.
     */
    @Override
    public void onBackPressed() {
        NativeLibGcd6cden.GcadEng_CtrlDialogRestore(this.cadEngine, this.ctrlDialogHandle);
        finish();
    }

    /**
     * Dispatches the four bottom buttons by view id through the throttled listener, so fast
     * repeated taps do not reach the native session.
     */
    ThrottledClickListener buttonClickHandler = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(final View v) {
            int id = v.getId();
            boolean btnDelete = id == R.id.layers_btnDel;
            boolean btnCurrent = id == R.id.layers_btnCur;
            boolean btnOk = id == R.id.layers_btnOk;

            if (id == R.id.layers_btnNew) {
                // The new layer is added as the only selected row: the selection is cleared first,
                // then the layer is appended with selected true, which also registers it natively,
                // and the list scrolls to it at the end.
                long pLayer = NativeLibGcd6cden.GcadEng_CtrlDialogCreateNewLayer(cadEngine, ctrlDialogHandle);

                layerAdapter.clearSelection();

                layerAdapter.loadLayer(pLayer, true);

                int layersCount = layerAdapter.layerCount();

                listView.setSelection(layersCount - 1);

            } else if (btnDelete) {
                // The native selection count is checked first; with nothing selected only a
                // warning is shown and no delete is attempted.
                int nbSelLayers = NativeLibGcd6cden.GcadEng_CtrlDialogGetNoSelLayers(cadEngine, ctrlDialogHandle);
                int nError = R.string.Layers_NoDel;
                if (nbSelLayers == 0) {
                    showAlert(v, R.string.Warning, R.string.Layers_NoDel);
                } else {
                    nError = NativeLibGcd6cden.GcadEng_CtrlDialogDeleteSelLayers(cadEngine, ctrlDialogHandle);
                    // Codes 0, 3 and 4 all reload the list with the filter currently chosen; 3 and
                    // 4 then also warn with Layers_CantDel1Ofy and Layers_CantDelXOfy
                    // respectively.
                    if (nError == 0 ||
                            nError == 3 ||
                            nError == 4) {
                        int iFilterSelect = filterSpinner.getSelectedItemPosition();
                        layerAdapter.reloadLayers(iFilterSelect);

                        if (nError == 3 ||
                                nError == 4) {
                            nError = (nError == 3?
                                    R.string.Layers_CantDel1Ofy: R.string.Layers_CantDelXOfy);
                            showAlert(v, R.string.Warning, nError);
                        }
                    } else {
                        // Code 1 shows Layers_NoDel; any other code outside 0, 3 and 4 shows
                        // Layers_CantDelSingle, and the list is not reloaded.
                        nError = (nError == 1? R.string.Layers_NoDel: R.string.Layers_CantDelSingle);
                        showAlert(v, R.string.Warning, nError);
                    }
                }
            } else if (btnCurrent) {
                // Here code 3 is the only branch that updates the rows; 0, 1 and any other code
                // show Layers_NoSel, Layers_MultiSel and Layers_CantCurrent.
                int nError = NativeLibGcd6cden.GcadEng_CtrlDialogSetCurrentLayer(cadEngine, ctrlDialogHandle);
                if (nError == 3) {
                    // Controllo il layer selezionato è corrente; nel caso effettuo l'azione di refresh.
                    for (int i = 0; i < layerAdapter.layers.size(); i++) {
                        LayerAdapter.LayerItem layerItem = layerAdapter.layers.get(i);
                        if (layerItem.selected) {
                            layerItem.current = true;
                            layerAdapter.layers.set(i, layerItem);
                        } else if (layerItem.current) {
                            layerItem.current = false;
                            layerAdapter.layers.set(i, layerItem);
                        }
                    }
                    layerAdapter.notifyDataSetChanged();

                } else {
                    nError = (nError == 0? R.string.Layers_NoSel: (nError == 1? R.string.Layers_MultiSel: R.string.Layers_CantCurrent));
                    showAlert(v, R.string.Warning, nError);
                }
            } else if (btnOk) {
                // Commits the native session and returns RESULT_OK to the caller.
                NativeLibGcd6cden.GcadEng_CtrlDialogSubmit(cadEngine, ctrlDialogHandle);
                setResult(RESULT_OK);
                finish();
            }

        }
    };

    /**
     * Spinner index 0 stands for weight 29 and index n for weight n - 1, so index 3 gives weight
     * 2.
     */
    private short lineWeightForIndex (int index) {
        return (index == 0? (short) 29: (short)(index - 1));
    }

    /**
     * Adapter over the in-memory LayerItem list; it reads layers from the engine, keeps each row's
     * selection in step with the native session, and builds rows whose listeners find their
     * LayerItem through the position stored in each view's tag.
     */
    class LayerAdapter extends BaseAdapter {
        /**
         * Row targeted by the rename dialog and the color picker. It outlives those dialogs and
         * activity recreation through "iSelPos" in the Bundle.
         */
        private  int selectedPosition;
        /**
         * Text put into the rename field; after a rejected name it holds that name so the reopened
         * dialog shows it again.
         */
        String editedName;
        View editView;
        private long cadEngine;
        public ArrayList<LayerItem> layers;
        /**
         * Checkbox toggle: flips the row's selected flag and adds or removes the layer in the
         * native selection to match.
         */
        View.OnClickListener selectClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                int idx = (Integer) v.getTag();
                LayerItem layerItem = layers.get(idx);

                boolean prevSel = layerItem.selected;
                layerItem.selected = !layerItem.selected;

                if (!prevSel)
                    NativeLibGcd6cden.GcadEng_CtrlDialogAddLayerSel(cadEngine, ctrlDialogHandle, layerItem.handle);
                else
                    NativeLibGcd6cden.GcadEng_CtrlDialogRemoveLayerSel(cadEngine, ctrlDialogHandle, layerItem.handle);

                layers.set(idx, layerItem);
                layerAdapter.notifyDataSetChanged();
            }
        };
        /**
         * Opens the rename dialog for the tapped row unless its name is exactly "0", so that layer
         * can never be renamed here.
         */
        ThrottledClickListener nameClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(final View txt) {
                selectedPosition = (Integer) txt.getTag();
                LayerItem myLayerItem = layers.get(selectedPosition);
                if (!myLayerItem.name.equals(new String("0"))) {
                    editedName = ((TextView) txt).getText().toString();
                    editView = txt;
                    showNameDialog();
                }
            }
        };

        /**
         * The on, frozen, locked and current icons share this listener and are told apart by view
         * id; the row comes from the Integer tag set in getView.
         */
        protected ThrottledClickListener iconClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(final View imgView) {
                int id = imgView.getId();
                boolean imgOn = id == R.id.row_layer_imgon;
                boolean imgFroze = id == R.id.row_layer_imgfroze;
                boolean imgLock = id == R.id.row_layer_imglock;
                boolean imgCur = id == R.id.row_layer_imgcur;

                Integer ntag = (Integer) imgView.getTag();
                int currentRow = ntag.intValue();
                LayerItem layerItem = layers.get(currentRow);
                if (imgOn) {
                    boolean prevOn = layerItem.on;
                    layerItem.on = !layerItem.on;
                    // The local flag is toggled first; selectLayerRow and restoreSelection reuse
                    // the same LayerItem object, so the toggled value survives them.
                    ArrayList<Integer> selLayers = selectLayerRow(currentRow, false);
                    // The layer's old on state is passed, so a layer that was on is the one
                    // switched off.
                    NativeLibGcd6cden.GcadEng_CtrlDialogSetSelLayersOff(cadEngine, ctrlDialogHandle, prevOn);
                    restoreSelection(selLayers);
                    layers.set(currentRow, layerItem);
                    layerAdapter.notifyDataSetChanged();
                } else if (imgFroze) {
                    // The current layer cannot be frozen; only a warning is shown and nothing
                    // changes.
                    if (layerItem.current) {
                        showAlert(imgView, R.string.Warning, R.string.Layers_NoCurFroze);
                    } else {
                        // Holds the frozen state the row is switching to, the negation of the old
                        // value, and that is what the native call receives.
                        boolean prevFroze = !layerItem.frozen;
                        layerItem.frozen = !layerItem.frozen;
                        ArrayList<Integer> selLayers = selectLayerRow(currentRow, false);
                        NativeLibGcd6cden.GcadEng_CtrlDialogFreezeSelLayers(cadEngine, ctrlDialogHandle, prevFroze);
                        restoreSelection(selLayers);
                        layers.set(currentRow, layerItem);
                        layerAdapter.notifyDataSetChanged();
                    }
                } else if (imgLock) {
                    // As with freezing, this holds the new locked state, which is passed to the
                    // native call.
                    boolean prevLock = !layerItem.locked;
                    layerItem.locked = !layerItem.locked;
                    ArrayList<Integer> selLayers = selectLayerRow(currentRow, false);
                    NativeLibGcd6cden.GcadEng_CtrlDialogLockSelLayers(cadEngine, ctrlDialogHandle, prevLock);
                    restoreSelection(selLayers);
                    layers.set(currentRow, layerItem);
                    layerAdapter.notifyDataSetChanged();
                } else if (imgCur) {
                    // With current true, selectLayerRow also moves the local current flag to this
                    // row before the native call makes it current; the native result code is not
                    // checked here.
                    ArrayList<Integer> selLayers = selectLayerRow(currentRow, true);
                    NativeLibGcd6cden.GcadEng_CtrlDialogSetCurrentLayer(cadEngine, ctrlDialogHandle);
                    restoreSelection(selLayers);
                    layerAdapter.notifyDataSetChanged();
                }
            }

        } ;

        /**
         * Remembers the row in selectedPosition, then opens the color picker preset with the row's
         * color; the result returns through onActivityResult to onColorPicked under request code
         * 101.
         */
        ThrottledClickListener colorClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(final View colorBtn) {
                selectedPosition = (Integer) colorBtn.getTag();
                LayerItem myLayerItem = layers.get(selectedPosition);
                Intent intent = new Intent(getBaseContext(), JDlgChooseColor.class);
                intent.putExtra("iColorIn", myLayerItem.color);
                intent.putExtra("bColorEnable", false);
                startActivityForResult(intent, 101);
            }
        };

        /**
         * Linetype spinner listener: the native call is made only when the picked name differs
         * from the stored one. This matters because getView sets the selection on every redraw,
         * and without the check a redraw could send a linetype change to the engine.
         */
        AdapterView.OnItemSelectedListener ltypeSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                Spinner thisSpinner = (Spinner)p;
                Integer position = (Integer) thisSpinner.getTag();
                LayerItem layerItem = layers.get(position);
                String oldVal = layerItem.ltypeName;
                layerItem.ltypeName = JDlgLayers.this.ltypeNameAt(pos);
                if (!oldVal.equals(layerItem.ltypeName)) {
                    ArrayList<Integer> selLayers = selectLayerRow(position, false);
                    NativeLibGcd6cden.GcadEng_CtrlDialogSetSelLayersLt(cadEngine, ctrlDialogHandle, layerItem.ltypeName);
                    restoreSelection(selLayers);
                    layers.set(position, layerItem);
                    layerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        };

        /**
         * Converts the spinner index to a weight and, as with linetypes, sends a change only when
         * the weight differs from the stored one.
         */
        AdapterView.OnItemSelectedListener lineWeightSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                Spinner thisSpinner = (Spinner)p;
                Integer position = (Integer) thisSpinner.getTag();
                LayerItem layerItem = layers.get(position);
                short oldLinew = layerItem.lineWeight;
                layerItem.lineWeight = lineWeightForIndex(pos);

                if (oldLinew != layerItem.lineWeight) {
                    ArrayList<Integer> selLayers = selectLayerRow(position, false);
                    NativeLibGcd6cden.GcadEng_CtrlDialogSetSelLayersLw(cadEngine, ctrlDialogHandle, layerItem.lineWeight);
                    restoreSelection(selLayers);
                    layers.set(position, layerItem);
                    layerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };

        /**
         * Fresh adapter: reads every layer from the engine, filter 0.
         */
        public LayerAdapter() {
            this.cadEngine = NativeLibGmw8flce.GetCadEng();
            this.layers = new ArrayList<LayerItem>();
            reloadLayers(0);
        }

        /**
         * Rebuilds from a Bundle written by saveState instead of querying the engine.
         */
        public LayerAdapter(Bundle bundle) {
            this.cadEngine = NativeLibGmw8flce.GetCadEng();
            this.layers = new ArrayList<LayerItem>();
            restoreState(bundle);
        }

        /**
         * Unselects every row locally, then clears the native selection in one call, so both sides
         * start empty.
         */
        public void clearSelection() {
            int len = this.layers.size();
            for (int i = 0; i < len; i++) {
                LayerItem layerItem = this.layers.get(i);
                layerItem.selected = false;
                this.layers.set(i, layerItem);
            }
            NativeLibGcd6cden.GcadEng_CtrlDialogClearLayerSel(this.cadEngine, ctrlDialogHandle);
            notifyDataSetChanged();
        }

        /**
         * Appends a row, and when it is selected also adds it to the native selection so the two
         * stay in step.
         */
        public void addLayer(long pLayer, String layerName, boolean on, boolean frozen, boolean locked, boolean current,
                             short color, String colorName, String ltypeName, short lineWeight, boolean selected) {
            LayerItem layerItem = new LayerItem(pLayer, layerName, on, frozen, locked, current, color, colorName,
                    ltypeName, lineWeight, selected);
            this.layers.add(layerItem);
            if (selected) NativeLibGcd6cden.GcadEng_CtrlDialogAddLayerSel(cadEngine, ctrlDialogHandle,layerItem.handle);
        }

        /**
         * Reads every displayed property of the layer from the engine, including the color's
         * display name, and appends it as a new row.
         */
        public void loadLayer(long pLayer, boolean selected) {
            String layerName =
                    NativeLibGcd6cden.GcadEng_GetLayerName(cadEngine, pLayer);
            boolean on =
                    NativeLibGcd6cden.GcadEng_IsLayerOn(cadEngine, pLayer);
            boolean frozen =
                    NativeLibGcd6cden.GcadEng_IsLayerFrozen(cadEngine, pLayer);
            boolean locked =
                    NativeLibGcd6cden.GcadEng_IsLayerLocked(cadEngine, pLayer);
            boolean current =
                    NativeLibGcd6cden.GcadEng_IsLayerCurrent(cadEngine, pLayer);
            short color =
                    NativeLibGcd6cden.GcadEng_GetLayerColor(cadEngine, pLayer);
            String colorName = NativeLibGcd6cden.GcadEng_GetColorName(NativeLibGmw8flce.GetCadEng(), color);
            String ltypeName =
                    NativeLibGcd6cden.GcadEng_GetLayerLtypeName(cadEngine, pLayer);
            short lineWeight =
                    NativeLibGcd6cden.GcadEng_GetLayerLw(cadEngine, pLayer);
            this.addLayer(pLayer, layerName, on, frozen, locked, current, color, colorName, ltypeName, lineWeight, selected);
        }

        public int layerCount() {
            return this.layers.size();
        }

        /**
         * Writes each LayerItem field into its own array, all indexed by row position, under keys
         * that restoreState reads back.
         */
        public void saveState(Bundle outState) {
            int len = this.layerCount();
            long handles[] = new long[len];
            String names[] = new String[len];
            boolean ons[] = new boolean[len];
            boolean fronzes[] = new boolean[len];
            boolean locks[] = new boolean[len];
            boolean currents[] = new boolean[len];
            short colors[] = new short[len];
            String colorNames[] = new String[len];
            String ltypenames[] = new String[len];
            short linews[] = new short[len];
            boolean selects[] = new boolean[len];
            for (int i = 0; i < len; i++) {
                LayerItem layerItem = this.layers.get(i);
                handles[i] = layerItem.handle;
                names[i] = layerItem.name;
                ons[i] = layerItem.on;
                fronzes[i] = layerItem.frozen;
                locks[i] = layerItem.locked;
                currents[i] = layerItem.current;
                colors[i] = layerItem.color;
                colorNames[i] = layerItem.colorName;
                ltypenames[i] = layerItem.ltypeName;
                linews[i] = layerItem.lineWeight;
                selects[i] = layerItem.selected;
            }
            outState.putLongArray("pLayer", handles);
            outState.putStringArray("sName", names);
            outState.putBooleanArray("bOn", ons);
            outState.putBooleanArray("bFrozen", fronzes);
            outState.putBooleanArray("bLocked", locks);
            outState.putBooleanArray("bCurrent", currents);
            outState.putShortArray("iColor", colors);
            outState.putStringArray("sColorName", colorNames);
            outState.putStringArray("sLtypeName", ltypenames);
            outState.putShortArray("iLw", linews);
            outState.putBooleanArray("bSel", selects);
            outState.putInt("iSelPos", selectedPosition);
        }

        /**
         * Applies a picked color to the row in selectedPosition. Null data, any request code other
         * than 101 and any result other than RESULT_OK are ignored; a missing "iColorOut" extra
         * gives color 1.
         */
        public void onColorPicked(int requestCode, int resultCode, Intent data) {

            if (data != null) {
                switch (requestCode) {
                    case 101: {
                        if (resultCode == Activity.RESULT_OK) {
                            LayerItem layerItem = this.layers.get(selectedPosition);
                            layerItem.color = data.getShortExtra("iColorOut", (short) 1);
                            layerItem.colorName = NativeLibGcd6cden.GcadEng_GetColorName(cadEngine, layerItem.color);
                            ArrayList<Integer> selLayers = selectLayerRow(selectedPosition, false);
                            NativeLibGcd6cden.GcadEng_CtrlDialogSetSelLayersColor(cadEngine, ctrlDialogHandle, layerItem.color);
                            restoreSelection(selLayers);
                            this.layers.set(selectedPosition, layerItem);
                            layerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        /**
         * Discards all rows and reloads them from the engine through the given filter. The native
         * selection is cleared first because every reloaded row arrives unselected.
         */
        public void reloadLayers(int iFilterSelect) {

            NativeLibGcd6cden.GcadEng_CtrlDialogClearLayerSel(this.cadEngine, ctrlDialogHandle);

            for (int i = this.layers.size() - 1; i >= 0; i--)
                this.layers.remove(i);

            this.clearLayers();

            int noLayers = NativeLibGcd6cden.GcadEng_GetNoLayers(this.cadEngine);
            long arrayObj[] = new long[noLayers];
            int noUsed = 0;
            for (int i = 0; i < noLayers; i++) {
                long pLayer = NativeLibGcd6cden.GcadEng_GetLayer(this.cadEngine, i);
                boolean itemUsed = NativeLibGcd6cden.GcadEng_IsItemUsed(this.cadEngine, pLayer);
                // Example: with filter 1 a used layer is kept and an unused one skipped; filter 2
                // keeps only unused layers; any other nonzero value keeps none.
                boolean addLayer = (iFilterSelect == 0 ? true :
                        (itemUsed && iFilterSelect == 1) || (!itemUsed && iFilterSelect == 2));
                if (!addLayer)
                    continue;

                // Elimino se è un layer privato
                if (!NativeLibGcd6cden.GcadEng_IsLayerPrivate(this.cadEngine, pLayer)) {
                    // Handles are gathered first and loaded afterwards; only the first noUsed
                    // slots of arrayObj are filled.
                    arrayObj[noUsed] = NativeLibGcd6cden.GcadEng_GetLayer(this.cadEngine, i);
                    noUsed++;
                }
            }

            for (int j = 0; j < noUsed; j++) {
                loadLayer(arrayObj[j], false);
            }

            this.notifyDataSetChanged();
        }

        /**
         * Rebuilds the list from the state written by saveState.
         *
         * @param savedInstanceState the bundle written by saveState
         */
        protected void restoreState(Bundle savedInstanceState) {
            // Clears the native selection so that addLayer can re-register exactly the rows saved
            // as selected.
            NativeLibGcd6cden.GcadEng_CtrlDialogClearLayerSel(this.cadEngine, ctrlDialogHandle);

            long handles[] = savedInstanceState.getLongArray("pLayer");
            String names[] = savedInstanceState.getStringArray("sName");
            boolean ons[] = savedInstanceState.getBooleanArray("bOn");
            boolean frozen[] = savedInstanceState.getBooleanArray("bFrozen");
            boolean locked[] = savedInstanceState.getBooleanArray("bLocked");
            boolean currents[] = savedInstanceState.getBooleanArray("bCurrent");
            short colors[] = savedInstanceState.getShortArray("iColor");
            String colorNames[] = savedInstanceState.getStringArray("sColorName");
            String ltypeNames[] = savedInstanceState.getStringArray("sLtypeName");
            short linews[] = savedInstanceState.getShortArray("iLw");
            boolean sel[] = savedInstanceState.getBooleanArray("bSel");
            selectedPosition = savedInstanceState.getInt("iSelPos", 0);

            // The loop uses the handle array's length for all eleven arrays, which saveState
            // writes with equal lengths.
            int len = handles.length;
            for (int i = 0; i < len; i++) {
                this.addLayer(handles[i], names[i], ons[i], frozen[i], locked[i], currents[i], colors[i], colorNames[i],
                        ltypeNames[i], linews[i], sel[i]);
            }

            this.notifyDataSetChanged();
        }

        public void clearLayers() {
            this.layers.clear();
        }

        @Override
        public int getCount() {
            return this.layers.size();
        }

        @Override
        public Object getItem(int position) {
            return layers.get(position).handle;
        }

        /**
         * The layer handle doubles as the row id; getItem returns the same handle.
         */
        @Override
        public long getItemId(int position) {
            return layers.get(position).handle;
        }

        /**
         * Turns an engine color index into an opaque Android color. Indexes 0 and 256 are drawn as
         * 255. The engine value's byte at bits 16 to 23 and its low byte swap places, so
         * 0x00112233 becomes 0xFF332211.
         */
        private int colorRgb(long cadEngine, short iColor) {
            if ((iColor == 0) || (iColor == 256))
                iColor = (short) 255;
            int colorARGB = NativeLibGcd6cden.GcadEng_GetColorRef(cadEngine, iColor);
            int r = red(colorARGB), g = green(colorARGB), b = blue(colorARGB);
            return 0xff000000 | (b << 16) | (g << 8) | r;
        }

        private int red(int color) { return (color & 0x00FF0000) >> 16; }
        private int green(int color) { return (color & 0x0000FF00) >> 8; }
        private int blue(int color) { return (color & 0x000000FF) >> 0; }

        /**
         * Rebinds a recycled or newly inflated row. Each interactive view gets the current
         * position as its tag and its listener every time, because a recycled view may have last
         * shown another row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.lcad_layers_listrow, parent, false);

            CheckBox selCheck = (CheckBox) convertView.findViewById(R.id.row_layer_chkSel);
            TextView nameText = (TextView) convertView.findViewById(R.id.row_layer_nome);
            ImageView onImg = (ImageView) convertView.findViewById(R.id.row_layer_imgon);
            ImageView frozeImg = (ImageView) convertView.findViewById(R.id.row_layer_imgfroze);
            ImageView lockImg = (ImageView) convertView.findViewById(R.id.row_layer_imglock);
            ImageView curImg = (ImageView) convertView.findViewById(R.id.row_layer_imgcur);
            GButtonColor colorImg = (GButtonColor) convertView.findViewById(R.id.row_layer_imgcol);
            TextView nomeColoreText = (TextView) convertView.findViewById(R.id.row_layer_nomecol);
            Spinner ltypeCombo = (Spinner) convertView.findViewById(R.id.row_layer_nomelt);
            GSpinnerWidth lwCombo = (GSpinnerWidth) convertView.findViewById(R.id.row_layer_lw);

            LayerItem layerItem = this.layers.get(position);

            selCheck.setTag(new Integer(position));
            selCheck.setChecked(layerItem.selected);
            selCheck.setOnClickListener(selectClickListener);


            // Linetype
            ltypeCombo.setAdapter(ltypeAdapter);

            // Layer name
            nameText.setText(layerItem.name);
            nameText.setTag(new Integer(position));
            nameText.setOnClickListener(nameClickListener);

            // On
            onImg.setImageDrawable(layerItem.on ? onDrawable : offDrawable);
            onImg.setTag(new Integer(position));

            // Frozen
            frozeImg.setImageDrawable(layerItem.frozen ? frozenDrawable : unfrozenDrawable);
            frozeImg.setTag(new Integer(position));

            // Locked
            lockImg.setImageDrawable(layerItem.locked ? lockedDrawable : unlockedDrawable);
            lockImg.setTag(new Integer(position));

            // Current
            curImg.setImageDrawable(layerItem.current ? menuOkDrawable : uncurrentDrawable);
            curImg.setTag(new Integer(position));

            onImg.setOnClickListener(iconClickListener);
            frozeImg.setOnClickListener(iconClickListener);
            lockImg.setOnClickListener(iconClickListener);
            curImg.setOnClickListener(iconClickListener);

            int rgbColor = colorRgb(cadEngine, layerItem.color);

            colorImg.setBackgroundColor(rgbColor);
            colorImg.setColor(rgbColor);

            nomeColoreText.setText(layerItem.colorName);

            colorImg.setTag(new Integer(position));

            colorImg.setOnClickListener(colorClickListener);

            // The stored linetype is selected before this call's listener is set; the listener's
            // equality check keeps any later notification from sending an unchanged value.
            selectLtype(ltypeCombo, layerItem.ltypeName);

            ltypeCombo.setTag(new Integer(position));
            ltypeCombo.setOnItemSelectedListener(ltypeSelectedListener);

            // The line weight is likewise selected before its listener is attached.
            selectLineWeight(lwCombo, layerItem.lineWeight);

            lwCombo.setTag(new Integer(position));
            lwCombo.setOnItemSelectedListener(lineWeightSelectedListener);

            return convertView;
        }

        /**
         * Builds the rename dialog: a single-line field preset with editedName, cursor at the end,
         * checked against the engine when OK is pressed.
         */
        protected void showNameDialog() {

            // Create a title
            Activity activity = (Activity)editView.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.DlgEditLayerName);
            builder.setView(editView);

            // Create a LayoutParams instance to apply to the parent of your layout
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0f);

            // Create a LinearLayout to fit the layout params
            LinearLayout parent = new LinearLayout(activity);
            parent.setOrientation(LinearLayout.VERTICAL);
            parent.setLayoutParams(param);

            // The same LayoutParams object is given to both the container and the field, so these
            // margins apply to both.
            param.setMargins(30, 20, 30, 20);

            // Create an edittext to edit the name
            final EditText edit = new EditText(activity);
            edit.setLayoutParams(param);
            edit.setText(editedName);
            // The field keeps the row's name TextView in its tag so the OK handler can update that
            // view directly.
            edit.setTag(editView);
            edit.setSingleLine();
            edit.setSelection(edit.getText().length());

            // Then add it to the parent view
            parent.addView(edit);

            builder.setView(parent);

            // Done button
            builder.setPositiveButton(R.string.GenBtnOkay,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface which, int whichButton) {
                            LayerItem myLayerItem = layers.get(selectedPosition);
                            String newName = edit.getText().toString();
                            // The engine checks the name for this layer; 0 accepts it, 1 maps to
                            // Layers_NoLen, 2 to Layers_NotUnique and any other code to
                            // Layers_NotValid.
                            int nError = NativeLibGcd6cden.GcadEng_CtrlDialogIsLayerNameCorrect(cadEngine, ctrlDialogHandle, myLayerItem.handle, newName);
                            if (nError == 0) {
                                TextView editView = (TextView) edit.getTag();
                                editView.setText(newName);
                                // The row is isolated around the rename and the previous selection
                                // is put back afterwards, as for the other edits.
                                ArrayList<Integer> selLayers = selectLayerRow(selectedPosition, false);
                                myLayerItem.name = newName;
                                NativeLibGcd6cden.GcadEng_SetLayerName(cadEngine, myLayerItem.handle, myLayerItem.name);
                                restoreSelection(selLayers);
                                layers.set(selectedPosition, myLayerItem);
                                layerAdapter.notifyDataSetChanged();
                            } else {
                                nError = (nError == 1 ? R.string.Layers_NoLen :
                                        (nError == 2 ? R.string.Layers_NotUnique : R.string.Layers_NotValid));
                                // Keeps the rejected text so that the dialog reopened by
                                // showWarning starts from what the user typed.
                                editedName = newName;
                                showWarning(edit, R.string.Warning, nError);
                            }
                        }
                    });

            // Cancel button which does nothing but leave the dialog
            builder.setNegativeButton(R.string.GenBtnCancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int whichButton) {
                            dlg.cancel();
                        }
                    }
            );

            // Show it
            builder.show();
        }

        /**
         * Shows a warning and reopens the rename dialog when it is dismissed, so the user can
         * correct the name.
         */
        protected void showWarning(View v, int title, int message) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showNameDialog();
                }

            });
            alertDialog.create().show();
        }

        /**
         * One row's data: the layer handle, its display properties and its selected flag. Handlers
         * edit these objects in place and then call notifyDataSetChanged.
         */
        public class LayerItem {
            /**
             * Boxed handle, returned as the row item by getItem and also stored in saveState.
             */
            public Long handle;
            public String name;
            public boolean on, frozen, locked, current, selected;
            public short color;
            public String colorName;
            public String ltypeName;
            public short  lineWeight;

            private LayerItem(long handle, String name, boolean on, boolean frozen, boolean locked, boolean current,
                              short color, String colorName, String ltypeName, short lineWeight, boolean selected) {
                this.handle = handle;
                this.name = new String(name);
                this.on = on;
                this.frozen = frozen;
                this.locked = locked;
                this.current = current;
                this.color = color;
                this.colorName = new String(colorName);
                this.ltypeName = new String(ltypeName);
                this.lineWeight = lineWeight;
                this.selected = selected;
            }
        }

    };
}
