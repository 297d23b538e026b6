/*
 * Lets the user pick one geoid from the native catalogue of available geoids, grouped by region
 * and then by country, and start its download. Choosing a region in the spinner rebuilds the
 * country-to-geoid tree and clears the current pick. A pick in the tree arrives through
 * onSelectionChanged and sets countryIndex and geoidIndex. Add passes the three indexes to
 * GeoidDownloadTask, and Cancel simply finishes.
 */
package lannebex.mercurio.gpsorientation;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.GroupedListController;
import lannebex.mercurio.basesupport.MercurioExpandableListView;
import lannebex.mercurio.basesupport.SelectionListener;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GButtonBlu;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;

public class JProiezDlgGeoidAdd extends ActionBarActivity implements SelectionListener {
    GroupedListController geoidTree;
    GSpinner regionSpinner;
    String regionNames[];
    GButtonBlu cancelButton;
    GButtonBlu addButton;

    ThrottledClickListener addListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // No geoid has been picked yet. updateAddButton also keeps the button disabled in this
            // case.
            if (countryIndex < 0)
                return;

            new GeoidDownloadTask(JProiezDlgGeoidAdd.this).execute(
                    regionIndex, countryIndex, geoidIndex);
        }
    };
    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            finish();
        }
    };

    AdapterView.OnItemSelectedListener regionSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            readSelectedRegion();
            fillGeoidTree();
            updateAddButton();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Indexes into the native catalogue. A value of -1 means no country or geoid is picked, and
     * both are reset to -1 whenever the tree is rebuilt.
     */
    int regionIndex = 0;
    int countryIndex = -1;
    int geoidIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lgo_activity_mercurio_geoid_add);

        regionSpinner = (GSpinner) findViewById(R.id.dlg_geoid_add_cmbRegion);
        MercurioExpandableListView listView = (MercurioExpandableListView) findViewById(R.id.dlg_geoid_add_tree);
        geoidTree = new GroupedListController();
        // This activity is passed as the SelectionListener, so picks in the tree call
        // onSelectionChanged.
        geoidTree.attach(getBaseContext(), listView, this, savedInstanceState);
        cancelButton = (GButtonBlu) findViewById(R.id.dlg_geoid_add_btnExit);
        addButton = (GButtonBlu) findViewById(R.id.dlg_geoid_add_btnCanc);

        cancelButton.setOnClickListener(cancelListener);
        addButton.setOnClickListener(addListener);

        regionSpinner.setOnItemSelectedListener(regionSelectedListener);

        fillRegionSpinner();

        updateAddButton();
    }

    void updateAddButton() {
        // Add is enabled only when both a country and a geoid index are set.
        boolean enabled = countryIndex >= 0 && geoidIndex >= 0;
        addButton.setEnabled(enabled);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void fillRegionSpinner() {
        // The old adapter is removed before a new one is built from the native region names.
        regionSpinner.setAdapter(null);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);

        regionNames = NativeLibGc2cogr.AvailGeoidM_GetRegionNames();
        int nuRegions = regionNames.length;
        for (int i = 0; i < nuRegions; i++)
            adapter.add(regionNames[i]);

        regionSpinner.setAdapter(adapter);

        // The tree is filled only by regionSelectedListener, so it relies on the spinner reporting
        // this selection. With a single region the spinner is disabled but that region is still
        // selected.
        regionSpinner.setSelection(regionIndex);
        regionSpinner.setEnabled(nuRegions > 1);
    }

    private void fillGeoidTree() {
        geoidTree.clearEntries();

        // Group ids are country indexes and element ids are geoid indexes within that country.
        // Country 1, geoid 2 is added with ids 1 and 2, and a later pick on it sets countryIndex
        // to 1 and geoidIndex to 2.
        int countries = NativeLibGc2cogr.AvailGeoidM_GetNuCountrydByRegion(regionIndex);
        String[] countriesNames = NativeLibGc2cogr.AvailGeoidM_GetCountryNameByRegion(regionIndex);
        for (int i = 0; i < countries; i++) {
            int geoids = NativeLibGc2cogr.AvailGeoidM_GetNuGeoidByCountry(regionIndex, i);
            String[] geoidsNames = NativeLibGc2cogr.AvailGeoidM_GetGeoidNameByCountry(regionIndex, i);

            for (int j = 0; j < geoids; j++)
                geoidTree.addGroupEntry(countriesNames[i], i, geoidsNames[j], j, true);
        }

        // The old indexes referred to the previous region, so the pick is cleared.
        countryIndex = -1;
        geoidIndex = -1;

        geoidTree.collapseAll();
        geoidTree.refreshList();
    }

    @Override
    public void onSelectionChanged(boolean isGroup, long groupId, long elementId) {
        // isGroup is not checked; both ids are cast straight to int indexes.
        countryIndex = (int) groupId;
        geoidIndex = (int) elementId;

        updateAddButton();
    }

    void readSelectedRegion() {
        regionIndex = regionSpinner.getSelectedItemPosition();
    }
}
