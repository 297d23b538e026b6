/*
 * Shows satellite signal bars one page at a time, with Prev and Next buttons to move through
 * toolbarData.sortedSatellites. A page shows up to pageOffset satellites, and consecutive pages
 * start pageSize apart, so with the defaults each page overlaps the next by nine.
 * ensureToolbarData clamps currentPage and resets the button states whenever new data arrives, and
 * the click listener moves it; the buttons' enabled state is what keeps currentPage between 0 and
 * the last page index.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;

public class GpsBarSignalFragment extends GpsToolbarFragment
{
    protected JViewGpsSignal signalView;
    protected Button prevButton, nextButton;
    protected int currentPage = 0;
    protected int pageSize = 9; // numero di satelliti per cui si sposta una pagina
    /**
     * Computed from pageSize only when the object is constructed; changing pageSize later does not
     * update it.
     */
    protected int pageOffset = 2*pageSize; // numero di satelliti mostrati in una pagina

    public GpsBarSignalFragment()
    {
        super();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

    {
        super.onCreateView(inflater, container, savedInstanceState);
        if (container==null) return null;
        View view = inflater.inflate(R.layout.lgb_fragment_mercurio_gpsbar_signal, container,false);
        signalView = view.findViewById(R.id.barsignal_viewcontainer);

        prevButton = view.findViewById(R.id.barsignal_btnPrev);
        nextButton = view.findViewById(R.id.barsignal_btnNext);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        // se non c'è dato gps valido, disattivo entrambi i bottoni, 'next' resta acceso solo se i dati hanno più di una pagina;
        prevButton.setEnabled(false);
        // Next starts enabled only when the satellites do not all fit in the first window of
        // pageOffset entries.
        if ( toolbarData!=null )
        {
            nextButton.setEnabled( toolbarData.sortedSatellites.size() > pageOffset );
        }
        else nextButton.setEnabled(false);

        return view;
    }


    @Override
    public void ensureToolbarData(long gpsData)
    {
        super.ensureToolbarData(gpsData);

        if (toolbarData != null)
        {
            // imposto le pagine attive in base ai nuovi dati
            if ( toolbarData.sortedSatellites.size() <= pageOffset )
            {
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                currentPage = 0;
            }
            else
            {
                // nMaxPages holds the last page index. For example, 30 satellites give (30-18)/9 +
                // 1 = 2, and page 2 covers 18..29. 27 satellites also give 2, but 9 % 9 == 0 drops
                // it to 1, whose window 9..26 already ends at the last satellite.
                int nMaxPages = (toolbarData.sortedSatellites.size() - pageOffset)/pageSize + 1; // indice dell'ultima pagina
                if ( (toolbarData.sortedSatellites.size() - pageOffset)%pageSize == 0 ) nMaxPages--;

                if ( currentPage > nMaxPages ) // la pagina corrente non esiste più, torno all'ultima
                {
                    currentPage = nMaxPages;
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(false);
                }
                else
                {
                    prevButton.setEnabled(currentPage > 0);
                    nextButton.setEnabled(currentPage < nMaxPages);
                }
            }

            // aggiorno la view con i satelliti della pagina corrente
            int currentFrom = toolbarData.sortedSatellites.size()>pageOffset ? currentPage*pageSize : 0;
            // currentTo is clamped to the list size, so the last page can be shorter than
            // pageOffset. With a single page the whole list is passed.
            int currentTo = toolbarData.sortedSatellites.size()>pageOffset ? currentPage*pageSize + pageOffset : toolbarData.sortedSatellites.size();
            if (currentTo>toolbarData.sortedSatellites.size()) currentTo = toolbarData.sortedSatellites.size();
            signalView.setSatellites(toolbarData.sortedSatellites, currentFrom, currentTo);
        }
    }

    ThrottledClickListener clickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            if (toolbarData != null)
            {
                if (view.getId() == R.id.barsignal_btnPrev)
                {
                    // There is no lower-bound check here: Prev is disabled on page 0, which is
                    // what keeps currentPage from going negative.
                    currentPage--;
                    prevButton.setEnabled(currentPage > 0);
                    nextButton.setEnabled(true);
                }
                else if (view.getId() == R.id.barsignal_btnNext)
                {
                    currentPage++;
                    // Same last-page formula as in ensureToolbarData, recomputed from the current
                    // list size.
                    int nMaxPages = (toolbarData.sortedSatellites.size() - pageOffset)/pageSize + 1;
                    if ( (toolbarData.sortedSatellites.size() - pageOffset)%pageSize == 0 ) nMaxPages--;
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(currentPage < nMaxPages);
                }
            }
            else
            {
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
            }
        }
    };
}
