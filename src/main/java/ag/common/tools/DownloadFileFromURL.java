/*
 * Downloads one URL into a local file on a background thread, showing an optional progress dialog
 * and reporting the outcome through a Complete callback. onPreExecute creates the dialog when an
 * activity is available. doInBackground picks a target directory, streams the bytes to disk and
 * publishes percentages to onProgressUpdate. onPostExecute either shows an error alert or reports
 * success. The chosen path and any caught exception are kept in fields rather than in the task
 * result, so those three callbacks share state through filePath and last.
 */
package ag.common.tools;

import ag.a24h.R;
import ag.a24h.dialog.DialogTools;
import ag.a24h.dialog.ProgressDialog;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Takes the URL as its single parameter and publishes progress as percentage strings; the String
 * result is always null.
 */
public class DownloadFileFromURL extends AsyncTask<String, String, String> {
    private static final String TAG = "DownloadFileFromURL";

    /**
     * Receives the target path and whether the download finished without an exception; on failure
     * the path may still be null if it was never computed.
     */
    public interface Complete {
        void onComplete(String path, boolean result);
    }
    /*
     * Progress Dialog
     */
    private ProgressDialog pDialog;
    /**
     * Appended to the directory path as it is, so a custom name must start with a separator.
     */
    private String fileName = "/my.apk";
    private String filePath;
    private Complete mLoader;
    /**
     * Set when the background work throws; a non-null value is what makes onPostExecute take the
     * error branch.
     */
    private Exception last = null;

    public void setLoader(DownloadFileFromURL.Complete loader){
        mLoader = loader;
    }
    public void setFileName(String name){
        fileName = name;
    }

    /**
     * Before starting background thread Show Progress Bar Dialog
     * */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Without a current activity no dialog is created, and the later null checks on pDialog
        // make progress and dismissal no-ops.
        if (WinTools.getActivity() != null) {
            pDialog = new ProgressDialog(WinTools.getActivity());
            pDialog.setTitle(WinTools.getContext()
                    .getString(R.string.message_loading));
            pDialog.show();
            pDialog.setOnCancelListener(di -> {
                if ( pDialog != null){
                    pDialog.dismiss();
                }
                cancel(true);
            });
            // Cancelling stops the task and reports failure directly, because a cancelled
            // AsyncTask does not get onPostExecute and the loader would otherwise never hear back.
            pDialog.setOnCancelListener(di -> {
                cancel(true);
                if (mLoader != null){
                    mLoader.onComplete(filePath, false);
                }
            });
        }
    }

    /**
     * Downloading file in background thread
     * */
    @Override
    protected String doInBackground(String... f_url) {
        try {
            // Collapses a ".dev2." host segment to "." and writes the result back into the
            // caller's array.
            f_url[0] = f_url[0].replace(".dev2.", ".");

            URL url = new URL(f_url[0]);
            Log.i(TAG, "File:" + url);
            // This connection only supplies the content length; the bytes are read through a
            // separate stream opened on the same URL below.
            URLConnection conection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conection.connect();
            // this will be useful so that you can show a tipical 0-100%
            // progress bar
            int lenghtOfFile = conection.getContentLength();


            // download the file
            InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url),
                    8192);
            // On API 23 and lower the activity cache directory is preferred, falling back to
            // public Downloads, then mkdir, then mkdirs, and finally "/tmp/".
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                filePath = "" + WinTools.CurrentActivity().getCacheDir();

                File f = new File(filePath);
                if ( !f.isDirectory()) {
                    filePath = "" +
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    Log.i(TAG, "DIRECTORY_DOWNLOADS:" + filePath);
                    f = new File(filePath);
                    if (!f.exists()) {
                        if (f.mkdir())
                            Log.i(TAG, "mkdir:" + filePath);
                    }
                    if (!f.exists()) {
                        Log.e(TAG, "mkdirs:" + filePath);
                        if (f.mkdirs())
                            Log.i(TAG, "mkdir:" + filePath);
                        if (!f.exists()) {
                            filePath = "/tmp/";
                        }
                    }
                }
            } else {
                filePath = "" +
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                Log.i(TAG, "DIRECTORY_DOWNLOADS:" + filePath);
                File f = new File(filePath);
                if (!f.exists()) {
                    Log.i(TAG, "Create DIRECTORY_DOWNLOADS:" + filePath);
                    if (f.mkdir())
                        Log.i(TAG, "Create DIRECTORY_DOWNLOADS:" + filePath + " ok");
                }
                Log.i(TAG, "DIRECTORY_DOWNLOADS:" + filePath);

            }
            // For example, the Downloads directory plus the default "/my.apk" gives that directory
            // followed by "/my.apk".
            filePath += fileName;
            Log.i(TAG, "download path:" + filePath);
            File f = new File(filePath);
            // An existing file from an earlier run is removed so the new download starts from an
            // empty file.
            if (f.exists()) {
                Log.i(TAG, "delete old:" + filePath);
                if (f.delete())
                    Log.i(TAG, "delete old:" + filePath + " ok");
            }

            // Output stream
            OutputStream output = new FileOutputStream(filePath);

            byte data[] = new byte[1024];

            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Error: " + e.getMessage());
            last = e;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error: " + e.getMessage());
            last = e;
        }

        // The outcome is carried in filePath and last, not in this return value.
        return null;
    }

    /**
     * Updating progress bar
     * */
    @Override
    protected void onProgressUpdate(String... progress) {
        // setting progress percentage
        if ( pDialog != null)
            pDialog.setProgress(Integer.parseInt(progress[0]));
    }

    /**
     * After completing background task Dismiss the progress dialog
     * **/
    @Override
    protected void onPostExecute(String file_url) {
        // dismiss the dialog after the file was downloaded
        try {
            // The IllegalArgumentException that dismiss may throw is caught below so it cannot
            // abort the callback.
            if ( pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // On error the loader is told false either from the alert's button or when the alert is
        // cancelled, whichever happens.
        if (last != null){
            Dialog dialog =  DialogTools.alert(
                    WinTools.getString(R.string.message_error), last.getMessage(),
                    ( dialog0, which) -> {
                        if ( mLoader != null)
                            mLoader.onComplete( filePath, false);
                    });
            if (dialog != null ){
                dialog.setOnCancelListener((dialog0) -> {
                            if ( mLoader != null)
                                mLoader.onComplete( filePath, false);
                        }
                );

            }
            // Returning here keeps the success callback from also being invoked after a failure.
            return;
        }
        Log.i( TAG, "apk:" + filePath);

        if ( mLoader != null)
            mLoader.onComplete( filePath, true);

    }

}
