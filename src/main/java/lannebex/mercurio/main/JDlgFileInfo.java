/*
 * Shows a summary of the open project: its name, the job folder, the last-modified date of the
 * project file, and counts of jobs, stations, points, groups and orientations read from native
 * libraries. Each of the four buttons finishes with RESULT_OK and an "sResult" code from 0 to 3,
 * leaving the caller to act on it. The Back key finishes with RESULT_CANCELED.
 */
package lannebex.mercurio.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.label.GStaticInt;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class JDlgFileInfo extends ActionBarActivity {

    
	protected TextView mainLabel;
	protected TextView pathLabel;
	protected TextView dateLabel;
	
	protected GStaticInt jobCount;
	protected GStaticInt staCount;
	protected GStaticInt punTopCount;
	protected GStaticInt grpGpsCount;
	protected GStaticInt punGpsCount;
	protected GStaticInt grpPntCount;
	protected GStaticInt punPntCount;
	protected GStaticInt punOriCount;
	protected GStaticInt punOriGeoCount;
	
	protected Button saveAsButton;
	protected Button copyAsButton;
	protected Button openButton;
	protected Button newButton;
	
    /**
     * Result codes are 0 for save as, 1 for copy as, 2 for open and 3 for new; the caller reads
     * them from "sResult".
     */
    ThrottledClickListener saveAsListener = new ThrottledClickListener() {
		 @Override
		 public void onThrottledClick(View v) {
			 finishWithResult(0);
		 }
    };
    
    ThrottledClickListener copyAsListener = new ThrottledClickListener() {
		 @Override
		 public void onThrottledClick(View v) {
			 finishWithResult(1);
		 }
    };
    
    ThrottledClickListener openListener = new ThrottledClickListener() {
		 @Override
		 public void onThrottledClick(View v) {
			 finishWithResult(2);	 
		 }
    };
    
    ThrottledClickListener newListener = new ThrottledClickListener() {
		 @Override
		 public void onThrottledClick(View v) {
			 finishWithResult(3);
		 }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mer_activity_mercurio_fileinfo);
		
		mainLabel = (TextView)findViewById(R.id.fileinfo_lblMain);
		pathLabel = (TextView)findViewById(R.id.fileinfo_lblValPath);
		dateLabel = (TextView)findViewById(R.id.fileinfo_lblValData);

		jobCount = (GStaticInt)findViewById(R.id.fileinfo_lblValJob);
		staCount = (GStaticInt)findViewById(R.id.fileinfo_lblValStaz);
		punTopCount = (GStaticInt)findViewById(R.id.fileinfo_lblValPunTop);
		grpGpsCount = (GStaticInt)findViewById(R.id.fileinfo_lblValGrpGps);
		punGpsCount = (GStaticInt)findViewById(R.id.fileinfo_lblValPunGps);
		grpPntCount = (GStaticInt)findViewById(R.id.fileinfo_lblValGrpPnt);
    	punPntCount = (GStaticInt)findViewById(R.id.fileinfo_lblValPunPnt);
		punOriCount = (GStaticInt)findViewById(R.id.fileinfo_lblValPunOri);
		punOriGeoCount = (GStaticInt)findViewById(R.id.fileinfo_lblValPunOriGeo);
		
		saveAsButton = (Button)findViewById(R.id.fileinfo_btnSaveAs);
		copyAsButton = (Button)	findViewById(R.id.fileinfo_btnCopyAs);	
		openButton = (Button)findViewById(R.id.fileinfo_btnOpen);
		newButton = (Button)findViewById(R.id.fileinfo_btnNew);
		
		saveAsButton.setOnClickListener(saveAsListener);
	    copyAsButton.setOnClickListener(copyAsListener);
	    openButton.setOnClickListener(openListener);
	    newButton.setOnClickListener(newListener);
		
		// The labels are filled on every creation, as their text is not restored.
		fillLabels();
	}

	@SuppressLint("SimpleDateFormat")
	public void fillLabels() {

	    String formattedDate;
	    
		BaseApplication theApplication = (BaseApplication)getApplication();
		String title = getResources().getString(R.string.FileInfo_LblMain) + " : " + theApplication.getProjectName();
		mainLabel.setText(title);
		
		String path = NativeLibGdk1io.GetJobFolderNoSlash();
		pathLabel.setText(path);
		
		File projectFile = new File(theApplication.getProjectFileName());
		// File.lastModified returns 0 when the file is missing or cannot be read, so the label
		// then shows the epoch date.
		Date date = new Date(projectFile.lastModified());
		// Day-month-year with two-digit day and month, formatted in the device's default time
		// zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		formattedDate = dateFormat.format(date);
		dateLabel.setText(formattedDate);
		
		// The station total adds up each job's station count, and the point total adds up every
		// station's point count across all jobs. Example: two jobs with 3 and 1 stations of 5
		// points each give staCnt 4 and punCnt 20.
		long libCmp = NativeLibGmw8flce.GetLibCmp();
	    int jobCnt = NativeLibGmw3dtlc.LibCmp_GetJobArSize(libCmp);
	    int staCnt = 0;
	    int punCnt = 0;
	    for (int i=0; i<jobCnt; ++i) {
	    	long loopJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(libCmp, i);
	        int loopJobStaCnt = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(libCmp, loopJob);
	        staCnt = staCnt + loopJobStaCnt;
	        
	        for (int j=0; j<loopJobStaCnt; ++j) {
	        	long stazione = NativeLibGmw3dtlc.LibCmp_GetStaAt(libCmp, loopJob, j);
	        	punCnt = punCnt + NativeLibGmw3dtlc.LibCmp_GetPunArSize(libCmp, stazione);
	        }
	    }

	    int grpGpsCnt = 0;
	    int punGpsCnt = 0;
	    long libGps = NativeLibGmw8flce.GetLibGps();
	    // GPS groups are indexed from 0, and the GPS point total is the sum of each group's point
	    // count.
	    grpGpsCnt = NativeLibGmw3dtgp.LibGps_GetGrpArSize(libGps);
	    for (int i=0; i<grpGpsCnt; ++i) {
		    int punGpsGrpCnt = NativeLibGmw3dtgp.LibGps_GetPunArSize(libGps, i);
		    punGpsCnt = punGpsCnt + punGpsGrpCnt;
	    }

	    int grpPntCnt = 0;
	    int punPntCnt = 0;
	    long libPnt = NativeLibGmw8flce.GetLibPnt();
	    // Group and point totals come from the same per-group summing as the GPS counts.
	    grpPntCnt = NativeLibGmw3dtpn.LibPnt_GetNoGrps(libPnt);
	    for (int i=0; i<grpPntCnt; ++i) {
	    	int ptnCnt = NativeLibGmw3dtpn.LibPnt_GetNoPtns(libPnt, i);
	    	punPntCnt = punPntCnt + ptnCnt;
	    }
	    
	    // Orientation counts are read directly from the library rather than summed per job.
	    int oriPunCnt = NativeLibGmw3dtlc.LibCmp_GetOriArSize(libCmp);
	    int punGeoOriCnt = NativeLibGmw3dtlc.LibCmp_GetOriGeoArSize(libCmp);

	    jobCount.setValue(jobCnt);
	    staCount.setValue(staCnt);
	    punTopCount.setValue(punCnt);
	    grpGpsCount.setValue(grpGpsCnt);
	    punGpsCount.setValue(punGpsCnt);
	    grpPntCount.setValue(grpPntCnt);
	    punPntCount.setValue(punPntCnt);
	    punOriCount.setValue(oriPunCnt);
	    punOriGeoCount.setValue(punGeoOriCnt);
	}
	
	/**
	 * Carries the chosen action in the "sResult" extra so the caller can tell which button closed
	 * the dialog.
	 */
	public void finishWithResult(int result) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("sResult", result);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			setResult(RESULT_CANCELED);
			finish();
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
 }
