/*
 * Downloads and installs one geoid model in the background while a progress dialog is shown.
 * onPreExecute opens the dialog on the UI thread. doInBackground asks the native library where to
 * fetch the chosen provider, grid and model and where to save it, downloads the file, then asks
 * the native library to decompress and add it. onPostExecute closes the dialog and either finishes
 * the activity with RESULT_OK or shows an error toast chosen from errorCode, which the background
 * steps set when something fails.
 */
package lannebex.mercurio.gpsorientation;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GeoidDownloadTask extends AsyncTask<Integer, Void, Boolean>
{
    private ActionBarActivity activity;
    /**
     * Created in onPreExecute and dismissed in showResult, so showResult must not run before
     * onPreExecute.
     */
    private CancelableProgressDialog progressDialog = null;
    // 1000 generic error, 1001 connection error, 1003 decompression error
    private int errorCode = 1000;

    public GeoidDownloadTask(ActionBarActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Integer... params)
    {
        return downloadGeoid(params);
    }

    /**
     * Expects at least three values, in the order provider id, grid id, model id; fewer throws
     * ArrayIndexOutOfBoundsException. Element 0 of the native result is used as the URL and
     * element 1 as the local file path.
     */
    protected Boolean downloadGeoid(Integer... params)
    {
        int nProviderId = params[0],
            nGridId     = params[1],
            nModelId    = params[2];

        String[] strsDownload = NativeLibGc2cogr.AvailGeoidM_GetDownloadDataByGeoid(nProviderId, nGridId, nModelId);

        // When the download fails, errorCode keeps what downloadFile left: 1001 after an
        // exception, or the default 1000 when the server answers with a status other than 200, for
        // example 404.
        if(downloadFile(strsDownload[0], strsDownload[1]))
        {
            if(NativeLibGc2cogr.AvailGeoidM_DecompressAndAddGeoid(nProviderId, nGridId, nModelId))
                return true;
            else
                errorCode = 1003;
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        showResult(result);
    }

    protected void showResult(Boolean result)
    {
        progressDialog.dismiss();

        if(result)
        {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
        else
        {
            int nResId = 0;

            // Each code this class assigns has a case here, so nResId is replaced before the toast
            // is built.
            switch(errorCode)
            {
                case 1000: nResId = R.string.Dlg_Geoid_Add_toastErrGenr; break;
                case 1001: nResId = R.string.Dlg_Geoid_Add_toastErrConn; break;
                case 1003: nResId = R.string.Dlg_Geoid_Add_toastErrDecr; break;
            }

            CustomToast.makeErrorToast(activity, nResId, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = new CancelableProgressDialog(activity);

        progressDialog.setTitle(R.string.DwnlGeoid_DlgTitle);
        progressDialog.setMessage(activity.getResources().getString(R.string.DwnlGeoid_WaitMsg));
        progressDialog.show();
    }

    /**
     * Returns true only when the server answered HTTP 200 and the body was written to localPath.
     * Once the connection is open it is disconnected on every path.
     */
    public Boolean downloadFile(String urlPath, String localPath)
    {
        HttpURLConnection urlConnection;

        try
        {
            URL url = new URL(urlPath);
            // A malformed URL or a failure to open the connection returns here, before
            // urlConnection is used.
            urlConnection = (HttpURLConnection)url.openConnection();
        }
        catch(Exception ex)
        {
            errorCode = 1001;
            return false;
        }

        Boolean bFileDownloaded = false;

        try
        {
            urlConnection.connect();

            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                InputStream in = urlConnection.getInputStream();

                FileOutputStream fileOutput = new FileOutputStream(localPath);

                byte[] buffer = new byte[4096];

                int iBuffer;

                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // bytes actually read, e.g. 1500 of the 4096.
                while((iBuffer = in.read(buffer)) > 0)
                {
                    fileOutput.write(buffer, 0, iBuffer);
                }

                fileOutput.close();

                in.close();

                bFileDownloaded = true;
            }
        }
        catch(Exception ex)
        {
            errorCode = 1001;

            bFileDownloaded = false;
        }
        finally
        {
            urlConnection.disconnect();
        }

        return bFileDownloaded;
    }
}
