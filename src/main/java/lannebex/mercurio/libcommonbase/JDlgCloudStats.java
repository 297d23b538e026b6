/*
 * Shows a read-only summary of counters and timestamps that the caller passes as int extras on the
 * launching intent: commits, status reads, and four kinds of added points. onCreate reads every
 * extra, finds the matching labels in the layout, then writes each counter into a GStaticInt and
 * each timestamp into a TextView as formatted text. No state is kept outside the views. A caller
 * must use exactly these extra keys, or the screen shows zeros and dashes.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.component.label.GStaticInt;
import lannebex.mercurio.main.R;

import java.util.Locale;

public class JDlgCloudStats extends ActionBarActivity {

    /**
     * The order matters here: super.onCreate runs first, and setContentView must come before any
     * findViewById call, because the lookups search the content view and return null until it is
     * set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // restoring instance state
        super.onCreate(savedInstanceState);
        // setting layout
        setContentView(R.layout.lcb_activity_mercurio_cloudstats);

        // A missing extra falls back to 0 through the getIntExtra default, so a caller that sends
        // nothing gets an all-zero screen instead of an error.
        int iNumCommitOk = getIntent().getIntExtra("iNumCommitOk", 0);
        int iNumCommitFailed = getIntent().getIntExtra("iNumCommitFailed", 0);
        int iNumStatusOk = getIntent().getIntExtra("iNumStatusOk", 0);
        int iNumStatusFailed = getIntent().getIntExtra("iNumStatusFailed", 0);

        int iNumAddCelPnts = getIntent().getIntExtra("iNumAddCelPnts", 0);
        int iNumAddGpsPnts = getIntent().getIntExtra("iNumAddGpsPnts", 0);
        int iNumAddCnPnts = getIntent().getIntExtra("iNumAddCnPnts", 0);
        int iNumAddOriPnts = getIntent().getIntExtra("iNumAddOriPnts", 0);

        // Each timestamp arrives as six separate ints. Below, only the year field decides whether
        // the timestamp is shown, so a caller marks an event that never happened by leaving the
        // year at 0 or omitting it.
        int iLastCommitOk_Year = getIntent().getIntExtra("iLastCommitOk_Year", 0);
        int iLastCommitOk_Month = getIntent().getIntExtra("iLastCommitOk_Month", 0);
        int iLastCommitOk_Day = getIntent().getIntExtra("iLastCommitOk_Day", 0);
        int iLastCommitOk_Hour = getIntent().getIntExtra("iLastCommitOk_Hour", 0);
        int iLastCommitOk_Min = getIntent().getIntExtra("iLastCommitOk_Min", 0);
        int iLastCommitOk_Sec = getIntent().getIntExtra("iLastCommitOk_Sec", 0);

        int iLastCommitFailed_Year = getIntent().getIntExtra("iLastCommitFailed_Year", 0);
        int iLastCommitFailed_Month = getIntent().getIntExtra("iLastCommitFailed_Month", 0);
        int iLastCommitFailed_Day = getIntent().getIntExtra("iLastCommitFailed_Day", 0);
        int iLastCommitFailed_Hour = getIntent().getIntExtra("iLastCommitFailed_Hour", 0);
        int iLastCommitFailed_Min = getIntent().getIntExtra("iLastCommitFailed_Min", 0);
        int iLastCommitFailed_Sec = getIntent().getIntExtra("iLastCommitFailed_Sec", 0);

        int iLastStatusOk_Year = getIntent().getIntExtra("iLastStatusOk_Year", 0);
        int iLastStatusOk_Month = getIntent().getIntExtra("iLastStatusOk_Month", 0);
        int iLastStatusOk_Day = getIntent().getIntExtra("iLastStatusOk_Day", 0);
        int iLastStatusOk_Hour = getIntent().getIntExtra("iLastStatusOk_Hour", 0);
        int iLastStatusOk_Min = getIntent().getIntExtra("iLastStatusOk_Min", 0);
        int iLastStatusOk_Sec = getIntent().getIntExtra("iLastStatusOk_Sec", 0);

        int iLastStatusFailed_Year = getIntent().getIntExtra("iLastStatusFailed_Year", 0);
        int iLastStatusFailed_Month = getIntent().getIntExtra("iLastStatusFailed_Month", 0);
        int iLastStatusFailed_Day = getIntent().getIntExtra("iLastStatusFailed_Day", 0);
        int iLastStatusFailed_Hour = getIntent().getIntExtra("iLastStatusFailed_Hour", 0);
        int iLastStatusFailed_Min = getIntent().getIntExtra("iLastStatusFailed_Min", 0);
        int iLastStatusFailed_Sec = getIntent().getIntExtra("iLastStatusFailed_Sec", 0);

        // GStaticInt.setValue takes a double, so each counter is converted, and any value not
        // above zero is shown as 0.0; for example, an extra of -3 displays as 0.
        GStaticInt valNumCommitOk = findViewById(R.id.cloudstats_valNumCommitOk);
        GStaticInt valNumCommitFailed = findViewById(R.id.cloudstats_valNumCommitFailed);
        // When the year is above zero, the text is built as day/month/year then hour:min:sec, with
        // two-digit zero-padded fields and a four-digit year; hour 9, min 5, sec 0 gives
        // "09:05:00". Otherwise the text is "---". Locale.US keeps the digits ASCII whatever the
        // device locale. Month and day are not checked, so a positive year with zero day and month
        // prints "00/00/".
        TextView valLastCommitOk = findViewById(R.id.cloudstats_valLastCommitOk);
        TextView valLastCommitFailed = findViewById(R.id.cloudstats_valLastCommitFailed);

        // The four added-point counters use the same clamp to 0.0 as the commit counters.
        GStaticInt valNumCelPnts = findViewById(R.id.cloudstats_valNumCelPnts);
        GStaticInt valNumGpsPnts = findViewById(R.id.cloudstats_valNumGpsPnts);
        GStaticInt valNumCnPnts = findViewById(R.id.cloudstats_valNumCnPnts);
        GStaticInt valNumOriPnts = findViewById(R.id.cloudstats_valNumOriPnts);

        // The status-read counters and timestamps follow the same rules as the commit ones: a
        // count not above zero shows 0, and a timestamp shows "---" unless its year is above zero.
        GStaticInt valNumStatusOk = findViewById(R.id.cloudstats_valNumStatusOk);
        GStaticInt valNumStatusFailed = findViewById(R.id.cloudstats_valNumStatusFailed);
        TextView valLastStatusOk = findViewById(R.id.cloudstats_valLastStatusOk);
        TextView valLastStatusFailed = findViewById(R.id.cloudstats_valLastStatusFailed);

        // number of good commits
        valNumCommitOk.setValue((iNumCommitOk > 0) ? (double) iNumCommitOk : 0.0);

        // number of failed commits
        valNumCommitFailed.setValue((iNumCommitFailed > 0) ? (double) iNumCommitFailed : 0.0);

        // date and time of last good commit
        valLastCommitOk.setText((iLastCommitOk_Year > 0) ? String.format(Locale.US, "%02d/%02d/%04d %02d:%02d:%02d", iLastCommitOk_Day, iLastCommitOk_Month, iLastCommitOk_Year, iLastCommitOk_Hour, iLastCommitOk_Min, iLastCommitOk_Sec) : "---");

        // date and time of last failed commit
        valLastCommitFailed.setText((iLastCommitFailed_Year > 0) ? String.format(Locale.US, "%02d/%02d/%04d %02d:%02d:%02d", iLastCommitFailed_Day, iLastCommitFailed_Month, iLastCommitFailed_Year, iLastCommitFailed_Hour, iLastCommitFailed_Min, iLastCommitFailed_Sec) : "---");

        // number of added cells
        valNumCelPnts.setValue((iNumAddCelPnts > 0) ? (double) iNumAddCelPnts : 0.0);


        // number of added gps-feats
        valNumGpsPnts.setValue((iNumAddGpsPnts > 0) ? (double) iNumAddGpsPnts : 0.0);

        // number of added chnt-pts
        valNumCnPnts.setValue((iNumAddCnPnts > 0) ? (double) iNumAddCnPnts : 0.0);

        // number of added ori-pts
        valNumOriPnts.setValue((iNumAddOriPnts > 0) ? (double) iNumAddOriPnts : 0.0);


        // number of good status reads
        valNumStatusOk.setValue((iNumStatusOk > 0) ? (double) iNumStatusOk : 0.0);

        // number of failed status reads
        valNumStatusFailed.setValue((iNumStatusFailed > 0) ? (double) iNumStatusFailed : 0.0);

        // date and time of last good status read
        valLastStatusOk.setText((iLastStatusOk_Year > 0) ? String.format(Locale.US, "%02d/%02d/%04d %02d:%02d:%02d", iLastStatusOk_Day, iLastStatusOk_Month, iLastStatusOk_Year, iLastStatusOk_Hour, iLastStatusOk_Min, iLastStatusOk_Sec) : "---");

        // date and time of last failed status read
        valLastStatusFailed.setText((iLastStatusFailed_Year > 0) ? String.format(Locale.US, "%02d/%02d/%04d %02d:%02d:%02d", iLastStatusFailed_Day, iLastStatusFailed_Month, iLastStatusFailed_Year, iLastStatusFailed_Hour, iLastStatusFailed_Min, iLastStatusFailed_Sec) : "---");
    }

    /**
     * Only delegates to super. On recreation, every displayed value is read again from the
     * launching intent in onCreate, so there is nothing extra to save.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // storing instance state
        super.onSaveInstanceState(outState);
    }
}
