/*
 * Edits the list of active projections that the native library keeps. The region spinner picks a
 * region, and fillProjectionTree opens a temporary predefined-project handle for that region and
 * fills a grouped tree from it. Tree selections arrive in onSelectionChanged(boolean, long, long),
 * which stores itemData and subItemData. The add action reads those two values back through a
 * fresh handle to find a projection id, and appends it to activeAdapter unless it is already
 * there; delete removes the adapter's selected row. OK writes every row's name and id to the
 * native store and returns RESULT_OK, while cancel finishes without writing anything.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ActiveProjectsAdapter;
import lannebex.mercurio.basesupport.GroupedListController;
import lannebex.mercurio.basesupport.MercurioExpandableListView;
import lannebex.mercurio.basesupport.ProjectionChangeListener;
import lannebex.mercurio.basesupport.SelectionListener;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GButtonBlu;
import lannebex.mercurio.basesupport.component.GImageButton;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.StructTpsProjSys;

public class JDlgSelProjectionsActive extends ActionBarActivity implements SelectionListener, ProjectionChangeListener {

    GImageButton addButton;
    GImageButton delButton;
    GButtonBlu   okButton;
    GButtonBlu   cancelButton;
    GButtonBlu   userButton;
    ListView     projectList;
    GroupedListController activeTree;
    ActiveProjectsAdapter activeAdapter;
    GSpinner    regionSpinner;
    /**
     * Region names in the order the native collection returns them. The spinner position indexes
     * this array, and selectedRegion holds the name passed to every predefined-project call.
     */
    String[] regionNames;
    String selectedRegion;

    ThrottledClickListener addAction = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Both selection fields are reset to -1 each time the tree is rebuilt, so nothing is
            // added until a new tree selection arrives.
            if (subItemData < 0) return;

            long pProjectCreated = NativeLibGc2cogr.TpsProjM_NewPreDefProject(selectedRegion);

            String newTpsProjId = "";
            // Group data 0 is the GENERIC group, and its sub data is the system index itself.
            // Other groups store index + 1 and sub data indexes that system's projection list, as
            // built in fillProjectionTree. For example, group 3 with sub 2 reads projection 2 of
            // system 2.
            if (itemData == 0) {

                // The vector count sizes the name and id arrays before the native call fills the
                // struct. GENERIC systems are exactly those whose count was 0 when the tree was
                // built, so only the system name and id are read here.
                int numVec = NativeLibGc2cogr.TpsProjM_GetPreDefProjectNuVect(pProjectCreated, (int)subItemData);
                StructTpsProjSys struct = new StructTpsProjSys();
                struct.m_sListProjName = new String[numVec];
                struct.m_sListProjId = new String[numVec];
                NativeLibGc2cogr.TpsProjM_GetPreDefProject(pProjectCreated, (int)subItemData, struct);
                String projName = struct.m_sSysName;
                newTpsProjId = struct.m_sSysId;

            } else if (itemData > 0) {

                int numVec = NativeLibGc2cogr.TpsProjM_GetPreDefProjectNuVect(pProjectCreated, (int)itemData - 1);
                StructTpsProjSys struct = new StructTpsProjSys();
                struct.m_sListProjName = new String[numVec];
                struct.m_sListProjId = new String[numVec];
                NativeLibGc2cogr.TpsProjM_GetPreDefProject(pProjectCreated, (int)itemData - 1, struct);
                String projName = struct.m_sListProjName[(int)subItemData];
                newTpsProjId = struct.m_sListProjId[(int)subItemData];
            }

            // The temporary handle is deleted on every path once the id has been copied out. This
            // includes a negative itemData, where newTpsProjId stays empty.
            NativeLibGc2cogr.TpsProjM_DeletePreDefProject(pProjectCreated);

            // values[1] holds the projection id, matching the second argument of addItem, so the
            // same id is never listed twice.
            Boolean bExist = false;
            for (int i = 0; i < activeAdapter.getCount(); i++) {
                ActiveProjectsAdapter.ProjectionItem projItem = (ActiveProjectsAdapter.ProjectionItem)activeAdapter.getItem(i);
                if (newTpsProjId.equals(projItem.values[1])) {
                    bExist = true;
                    break;
                }
            }
            if (!bExist) {
                // The shown name comes from the native lookup by id rather than from the struct,
                // so GENERIC and listed projections are named the same way.
                String projName  = NativeLibGc2cogr.TpsProjM_GetTpsProjNameFromId(newTpsProjId);
                activeAdapter.addItem(projName, newTpsProjId, "", "", "");
                projectList.setAdapter(activeAdapter);
            }

        }
    };

    /**
     * Removes the adapter's selected row only when the index lies inside the rows; a negative
     * index means no selection. updateButtons then recomputes the delete state from whatever
     * selection the adapter reports after removal.
     */
    ThrottledClickListener delAction = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            int iItem = activeAdapter.getSelectedIndex();
            if (iItem >= 0 && iItem < activeAdapter.getCount()) {
                activeAdapter.removeItem(iItem);
                projectList.setAdapter(activeAdapter);
                updateButtons();
            }
        }
    };

    /**
     * Copies the rows in order into parallel arrays, with names from values[0] and ids from
     * values[1], and passes them to the native store. An empty list gives two zero-length arrays.
     */
    ThrottledClickListener okAction = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            int nu = activeAdapter.getCount();
            String[] sName = new String[nu];
            String[] sId   = new String[nu];

            for (int i = 0; i < nu; i++) {
                ActiveProjectsAdapter.ProjectionItem projItem = (ActiveProjectsAdapter.ProjectionItem)activeAdapter.getItem(i);
                sName[i] = projItem.values[0];
                sId[i] = projItem.values[1];
            }

            NativeLibGc2cogr.TpsProjM_SaveActiveProjects(sId, sName);

            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * No setResult call is made, so the caller receives the default canceled result and the native
     * active list is not written.
     */
    ThrottledClickListener cancelAction = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            finish();
        }
    };

    /**
     * Request code 700 is matched in onActivityResult, which rebuilds the region spinner whatever
     * result code comes back.
     */
    ThrottledClickListener userAction = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Intent intentNext = new Intent(JDlgSelProjectionsActive.this, JDlgUserProjList.class);
            startActivityForResult(intentNext, 700);
        }
    };

    /**
     * Each spinner selection re-reads the region and rebuilds the tree for it, which clears
     * itemData and subItemData. It then refreshes the buttons, so add is disabled until a tree row
     * is picked again.
     */
    AdapterView.OnItemSelectedListener regionListener  = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            readSelectedRegion();
            fillProjectionTree();
            updateButtons();
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * regionIndex keeps the spinner position across fillRegionSpinner calls. itemData and
     * subItemData are the group and sub data of the tree selection, with -1 meaning none.
     */
    int     regionIndex = 0;
    long    itemData = -1;
    long    subItemData = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lgo_activity_mercurio_sel_projections_active);

        regionSpinner = (GSpinner)findViewById(R.id.sel_projections_active_cmbRegion);
        MercurioExpandableListView treeView = (MercurioExpandableListView)findViewById(R.id.sel_projections_active_tree);
        activeTree = new GroupedListController();
        // The controller gets the saved state and this activity as its callback target.
        activeTree.attach(getBaseContext(), treeView, this, savedInstanceState);
        addButton = (GImageButton)findViewById(R.id.sel_projections_active_btnAdd);
        delButton = (GImageButton)findViewById(R.id.sel_projections_active_btnDel);
        projectList = (ListView)findViewById(R.id.sel_projections_active_list);
        okButton = (GButtonBlu)findViewById(R.id.sel_projections_active_btnOk);
        cancelButton = (GButtonBlu)findViewById(R.id.sel_projections_active_btnCanc);
        userButton = (GButtonBlu)findViewById(R.id.sel_projections_active_btnUser);

        addButton.setOnClickListener(addAction);
        delButton.setOnClickListener(delAction);
        okButton.setOnClickListener(okAction);
        cancelButton.setOnClickListener(cancelAction);
        userButton.setOnClickListener(userAction);
        regionSpinner.setOnItemSelectedListener(regionListener);
        
        // The adapter is either new or rebuilt from the bundle; loadActiveProjections then appends
        // the native active list to it in both cases.
        if (savedInstanceState == null) {
            activeAdapter = new ActiveProjectsAdapter(this, this, 1);
        } else {
            activeAdapter = new ActiveProjectsAdapter(this, this, savedInstanceState, 1);
        }
        // updateButtons runs after the adapter is filled because it reads the adapter's selected
        // index.
        fillRegionSpinner();
        loadActiveProjections();
        updateButtons();
    }

    /**
     * Add is enabled only when both tree values are non-negative; delete only when the selected
     * index is inside the adapter's rows. For example, right after a region change both fields are
     * -1, so add is off.
     */
    void updateButtons() {

        boolean bEnaAdd = itemData >= 0 && subItemData >= 0;

        int iItem = activeAdapter.getSelectedIndex();
        boolean bEnaDel = (iItem >= 0 && iItem < activeAdapter.getCount());

        addButton.setEnabled(bEnaAdd);
        delButton.setEnabled(bEnaDel);
    }

    @Override
    public void onSelectionChanged(int index) {
        updateButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the spinner from the native region list, keeping regionIndex when it is still in
     * range and falling back to 0 otherwise. For example, with regions A and B and regionIndex 3,
     * the index becomes 0 and selectedRegion becomes A. With no regions, selectedRegion keeps its
     * previous value. The spinner is disabled when there is at most one region.
     */
    void fillRegionSpinner() {

        regionSpinner.setAdapter(null);
        ArrayAdapter<String> adp;
        adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        regionNames = NativeLibGc2cogr.TpsProjM_GetRegionCollect();
        int nRegion = regionNames.length;
        for (int i = 0; i < nRegion; i++) {
            adp.add(regionNames[i]);
        }
        regionSpinner.setAdapter(adp);
        if (regionIndex >= nRegion) regionIndex = 0;
        regionSpinner.setSelection(regionIndex);
        if (nRegion > 0 && regionIndex >= 0) selectedRegion = regionNames[regionIndex];
        regionSpinner.setEnabled(nRegion > 1);
    }

    /**
     * Makes two passes over the region's systems. The first pass puts each system without
     * projections under one GENERIC group, with group data 0 and sub data equal to the system
     * index. The second pass adds each system that has projections as a header row (group data
     * index+1, sub data 0, last flag false) plus one row per projection. Example: S0 with no
     * projections and S1 with two give GENERIC/S0 as (0,0), then the S1 header as (2,0) and rows
     * (2,0) and (2,1).
     */
    private void fillProjectionTree() {

        String textOneA = "GENERIC";

        int iProj;

        activeTree.clearEntries();

        Boolean bGenericInserted = false;
        long pProjectCreated = NativeLibGc2cogr.TpsProjM_NewPreDefProject(selectedRegion);
        int numSystProj = NativeLibGc2cogr.TpsProjM_GetNumPreDefProject(pProjectCreated);
        // First pass adds the generic systems, second pass the systems with their projections
        for(int step = 0; step < 2; step++) {

            for(iProj = 0; iProj < numSystProj; iProj++){

                // Each system is read in both passes, with its arrays sized from its vector count
                // before the native fill.
                int numVec = NativeLibGc2cogr.TpsProjM_GetPreDefProjectNuVect(pProjectCreated, iProj);
                StructTpsProjSys struct = new StructTpsProjSys();
                struct.m_sListProjName = new String[numVec];
                struct.m_sListProjId = new String[numVec];
                NativeLibGc2cogr.TpsProjM_GetPreDefProject(pProjectCreated, iProj, struct);
                String projName = struct.m_sSysName;

                if (step == 0) {
                    if (numVec == 0) {
                        bGenericInserted = true;
                        activeTree.addGroupEntry(textOneA, 0, projName, iProj, true);
                    }
                }else {

                    int jAt;
                    if (numVec > 0) {
                        activeTree.addGroupEntry(projName, iProj + 1, "", 0, false);
                        for (jAt = 0; jAt < numVec; jAt++) {
                            String subProjName = struct.m_sListProjName[jAt];
                            activeTree.addGroupEntry(projName, iProj + 1, subProjName, jAt, true);
                        }
                    }
                }
            }
        }

        // The rebuilt tree has no selection, so clearing these values keeps add disabled until the
        // user picks a row.
        itemData = -1;
        subItemData = -1;

        // When GENERIC exists it was added first, so it is group 0 and the only group expanded;
        // otherwise all groups stay collapsed and the list is just refreshed.
        activeTree.collapseAll();
        if (bGenericInserted) {
            activeTree.expandGroup(0);
        }else {
            activeTree.refreshList();
        }

        // The handle is released only after both passes have read from it.
        NativeLibGc2cogr.TpsProjM_DeletePreDefProject(pProjectCreated);

    }

    /**
     * Asks the native side for the count, sizes both arrays to it, and lets the call fill the ids
     * and names. It then appends each pair as a row with the name first and the id second, the
     * column order okAction reads back.
     */
    public void loadActiveProjections() {

        int nuProj = NativeLibGc2cogr.TpsProjM_GetNuActiveProjects();
        String[] tpsId = new String[nuProj];
        String[] sysName = new String[nuProj];
        NativeLibGc2cogr.TpsProjM_GetActiveProjects(tpsId, sysName);

        for (int i = 0; i < nuProj; i++) {
            activeAdapter.addItem(sysName[i], tpsId[i], "", "", "");
        }
        projectList.setAdapter(activeAdapter);
    }

    @Override
    public void onSelectionChanged(boolean isActive, long iItemData, long iSubItemData) {
        itemData = iItemData;
        subItemData = iSubItemData;
        updateButtons();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){

        if (requestCode == 700){
            fillRegionSpinner();
            updateButtons();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("iItemData", itemData);
        outState.putLong("iSubItemData", subItemData);
    }

    /**
     * Maps the spinner position to a region name; a position outside regionNames, such as -1 with
     * nothing selected, yields an empty name.
     */
    void readSelectedRegion() {
        regionIndex = regionSpinner.getSelectedItemPosition();
        if (regionIndex >= 0 && regionIndex < regionNames.length) {
            selectedRegion = regionNames[regionIndex];
            return;
        }
        selectedRegion = "";
    }

};
