/*
 * Shows the active geoids kept by native code and lets the user remove some, add more through
 * JProiezDlgGeoidAdd, or back out. The list is held as five parallel arrays read from native code
 * and shown through ActiveProjectsAdapter. Removals are saved to native code at once, and when an
 * add returns RESULT_OK the list is read from native code again. A snapshot taken at first launch
 * lets Cancel write the original list back, while OK keeps whatever native code holds.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ActiveProjectsAdapter;
import lannebex.mercurio.basesupport.ProjectionChangeListener;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;

public class JProiezDlgGeoidList extends ActionBarActivity implements ProjectionChangeListener {
    protected ListView listView;

    /**
     * Current active geoids, one geoid per index across the five arrays.
     */
    String[] activeRegions;
    String[] activeCountries;
    String[] activeGeoidCodes;
    String[] activeGeoidNames;
    String[] activeGeoidFlags;
    int activeCount;

    /**
     * Snapshot of the list as it was at first launch; Cancel writes it back, and it is carried
     * through the saved bundle.
     */
    String[] savedRegions;
    String[] savedCountries;
    String[] savedGeoidCodes;
    String[] savedGeoidNames;
    String[] savedGeoidFlags;
    int savedCount;

    protected Button deleteButton;
    protected Button addButton;
    protected Button cancelButton;
    protected Button okButton;

    private ActiveProjectsAdapter adapter;

    ThrottledClickListener deleteListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // Only a valid row index is removed; any other click is ignored.
            int selected = adapter.getSelectedIndex();
            if (selected >= 0 && selected < adapter.getCount()) {
                adapter.removeItem(selected);
                // The adapter is set again so the list view redraws without the removed row.
                listView.setAdapter(adapter);

                // The five arrays are rebuilt from the remaining adapter rows as new arrays, which
                // leaves the snapshot arrays untouched.
                int entriesCount = adapter.getCount();
                activeRegions = new String[entriesCount];
                activeCountries = new String[entriesCount];
                activeGeoidCodes = new String[entriesCount];
                activeGeoidNames = new String[entriesCount];
                activeGeoidFlags = new String[entriesCount];

                for (int i = 0; i < entriesCount; i++) {
                    // Item columns are in the order region, name, code, country, flags, as added
                    // in fillList. This differs from the argument order of
                    // TpsProjM_SaveActiveGeoids.
                    ActiveProjectsAdapter.ProjectionItem ptr = (ActiveProjectsAdapter.ProjectionItem) adapter.getItem(i);
                    activeRegions[i] = ptr.values[0];
                    activeGeoidNames[i] = ptr.values[1];
                    activeGeoidCodes[i] = ptr.values[2];
                    activeCountries[i] = ptr.values[3];
                    activeGeoidFlags[i] = ptr.values[4];
                }
                // The removal is saved to native code immediately, and only Cancel can undo it.
                NativeLibGc2cogr.TpsProjM_SaveActiveGeoids(activeRegions, activeCountries, activeGeoidCodes, activeGeoidNames, activeGeoidFlags);

                updateDeleteButton();
            }
        }
    };
    ThrottledClickListener addListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            Intent callIntent = new Intent(JProiezDlgGeoidList.this, JProiezDlgGeoidAdd.class);
            // Request code 1001 is matched in onActivityResult.
            JProiezDlgGeoidList.this.startActivityForResult(callIntent, 1001);
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // Writes the snapshot back to native code before reporting RESULT_CANCELED.
            NativeLibGc2cogr.TpsProjM_SaveActiveGeoids(
                    savedRegions, savedCountries, savedGeoidCodes, savedGeoidNames, savedGeoidFlags);
            setResult(RESULT_CANCELED);
            finish();
        }
    };
    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // Changes are already in native code, so OK only reports RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lgo_activity_mercurio_geoid_list);

        listView = (ListView) findViewById(R.id.geoid_list_listGeoid);
        deleteButton = (Button) findViewById(R.id.geoid_list_btnDel);
        addButton = (Button) findViewById(R.id.geoid_list_btnAdd);
        cancelButton = (Button) findViewById(R.id.geoid_list_btnCanc);
        okButton = (Button) findViewById(R.id.geoid_list_btnOk);

        readActiveGeoids();

        // On first launch the snapshot shares the freshly read arrays. This works because
        // readActiveGeoids and the delete handler assign new arrays instead of writing into
        // existing ones.
        if (savedInstanceState == null) {
            savedCount = activeCount;
            savedRegions = activeRegions;
            savedCountries = activeCountries;
            savedGeoidCodes = activeGeoidCodes;
            savedGeoidNames = activeGeoidNames;
            savedGeoidFlags = activeGeoidFlags;

            adapter = new ActiveProjectsAdapter(this, this, 3);
        } else {
            // After recreation the snapshot comes from the bundle, while the active list is read
            // again from native code, which already holds any saved removals.
            savedCount = savedInstanceState.getInt("geoidListSavedCount");
            savedRegions = savedInstanceState.getStringArray("geoidListSavedRegions");
            savedCountries = savedInstanceState.getStringArray("geoidListSavedCountries");
            savedGeoidCodes = savedInstanceState.getStringArray("geoidListSavedGeoidCodes");
            savedGeoidNames = savedInstanceState.getStringArray("geoidListSavedGeoidNames");
            savedGeoidFlags = savedInstanceState.getStringArray("geoidListSavedGeoidFlags");

            adapter = new ActiveProjectsAdapter(this, this, savedInstanceState, 3);
        }

        deleteButton.setOnClickListener(deleteListener);
        addButton.setOnClickListener(addListener);
        cancelButton.setOnClickListener(cancelListener);
        okButton.setOnClickListener(okListener);

        // fillList clears the adapter and refills it from the active arrays, so the rows shown
        // follow native code even when the adapter was built from the bundle.
        fillList();

        updateDeleteButton();
    }

    void updateDeleteButton() {
        //Pulsante disable/enable
        int selected = adapter.getSelectedIndex();
        // Delete is enabled only when the adapter's selected index points at an existing row.
        boolean enabled = selected >= 0 && selected < adapter.getCount();
        deleteButton.setEnabled(enabled);
    }

    public void readActiveGeoids() {
        // The count is read first so the five arrays can be sized before native code fills them.
        activeCount = NativeLibGc2cogr.TpsProjM_GetNuActiveGeoids();
        activeRegions = new String[activeCount];
        activeCountries = new String[activeCount];
        activeGeoidCodes = new String[activeCount];
        activeGeoidNames = new String[activeCount];
        activeGeoidFlags = new String[activeCount];

        NativeLibGc2cogr.TpsProjM_GetActiveGeoids(activeRegions, activeCountries, activeGeoidCodes, activeGeoidNames, activeGeoidFlags);
    }

    public void fillList() {
        adapter.clearItems();

        // Columns go in as region, name, code, country, flags, and the delete handler reads them
        // back in this order.
        for (int i = 0; i < activeCount; i++)
            adapter.addItem(activeRegions[i], activeGeoidNames[i], activeGeoidCodes[i], activeCountries[i], activeGeoidFlags[i]);

        listView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("geoidListSavedCount", savedCount);
        savedInstanceState.putStringArray("geoidListSavedRegions", savedRegions);
        savedInstanceState.putStringArray("geoidListSavedCountries", savedCountries);
        savedInstanceState.putStringArray("geoidListSavedGeoidCodes", savedGeoidCodes);
        savedInstanceState.putStringArray("geoidListSavedGeoidNames", savedGeoidNames);
        savedInstanceState.putStringArray("geoidListSavedGeoidFlags", savedGeoidFlags);
    }

    @Override
    public void onSelectionChanged(int position) {
        updateDeleteButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is read again only when the add screen ends with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            readActiveGeoids();
            fillList();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
