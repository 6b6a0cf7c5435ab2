package com.ixvirio.offloader.AsyncTasks;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.ixvirio.hotspot.service.HotspotService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the hotspot log and an evaluation-mode file from external storage, then offers the archive
 * to a send chooser. doInBackground always returns null; a failure cancels the task.
 */
public class UploadAsyncTask extends AsyncTask<String, Integer, Double> {

    final static String TAG = "UploadAsyncTask";
    final Fragment mFragment;
    private static final int BUFFER = 10000;

    public UploadAsyncTask(Fragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * Each file that exists becomes one top-level entry named by its base name; missing files are
     * skipped. Any other failure is thrown to the caller; the streams are closed either way.
     */
    public void zip(File[] files, File dest) throws IOException {

        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(dest)));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < files.length; i++) {
                if (!files[i].exists()) continue;
                Log.v("Compress", "Adding: " + files[i]);
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(files[i].getName());
                out.putNextEntry(entry);
                int count;

                // The last read may return fewer than BUFFER bytes, so only count bytes are
                // written each pass.
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing the zip stream writes the archive directory and closes the underlying file
            // stream.
            out.close();
        } finally {
            // Closing again after a success does nothing.
            if (origin != null) origin.close();
            if (out != null) out.close();
        }

    }

    /**
     * Sends to two fixed recipients with the archive attached as EXTRA_STREAM, and lets the user
     * pick the app. The size in the body is whole KB, e.g. 2560 bytes reads as 2 KB. Always
     * returns true.
     */
    private boolean emailCompressedLogFile(File compressedLogFile)
    {
        String mimetype = "text/plain";

        String recipient_1 = "recipient1@diagnostics.example",  // E-mail recipient 1 for client diagnostic logs
               recipient_2 = "recipient2@diagnostics.example",  // E-mail recipient 2 for client diagnostic logs
               subject = String.format("Client Diagnostic Log - %s", new Date()),
               message = String.format("<Problem Description Goes Here>\n\nAttached Log Name: %s, Log Size: %d KB",
                                       compressedLogFile.getName(),
                                       compressedLogFile.length() / 1024 );

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType(mimetype);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipient_1, recipient_2});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        if(compressedLogFile != null) {
            Uri uri = Uri.fromFile(compressedLogFile);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        mFragment.startActivity(Intent.createChooser(emailIntent, "Send logs ..."));
        return true;
    }

    @Override
    protected Double doInBackground(String... params) {
        try {
            if (HotspotService.getInstance() != null) {

                String filename = HotspotService.getInstance().getLogFileName();
                File root = Environment.getExternalStorageDirectory();

                // Any previous logs.zip is deleted first, so the archive is always rebuilt from
                // the current files.
                File compressedFile = new File(root, "logs.zip");
                if(compressedFile.exists())
                {
                    compressedFile.delete();
                }
                // Both inputs are looked up at the root of external storage. The log name comes
                // from the running HotspotService.
                File[] fileList = new File[] { new File(root, filename), new File(root, "ds_eval_mode.txt") };

                zip(fileList, compressedFile);

                emailCompressedLogFile(compressedFile);
            }
            else
            {
                // A toast needs the main thread.
                mFragment.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mFragment.getActivity(), "Hotspot service not available!",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Sending logs failed", e);
            // onCancelled runs instead of onPostExecute, so nothing reports the command as sent.
            cancel(false);
        }
        return null;
    }

    protected void onPostExecute(Double result) {
        Log.i(TAG, "Command sent");
    }

    protected void onProgressUpdate(Integer... progress) {
        Log.i(TAG, "Progress =" + progress[0]);
    }
}
