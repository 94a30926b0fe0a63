/*
 * Downloads URLs on an AsyncTask background thread and appends each response body to one file in
 * the target directory. Progress goes to IGPDownloadFreemium.updateProgressBar, and the owner gets
 * a status code on the UI thread when the task ends. doInBackground copies the execute arguments
 * into a String array, and downloadAll fetches them in order, stopping after a cancel. The static
 * paused flag, set from outside, holds the copy loop in a busy wait, and the constructor resets it
 * along with progressUpdated.
 */
package com.solsatra.android2d.igp;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadFiles extends AsyncTask
{
    private int resultStatus = STATUS_OK;
    public static int STATUS_OK = 0, STATUS_NO_SPACE = 1, STATUS_ERROR = 2;

    public static boolean progressUpdated = false;
    public static volatile boolean paused = false;

    private IGPDownloadFreemium owner;
    private ResultListener listener; /* Invoked once the thread has finished executing */
    private File targetDir;
    private String fileName;
    
    public DownloadFiles(String targetDir, String fileName, IGPDownloadFreemium owner)
    {
        this.owner = owner;
        // The owner also serves as the result listener and supplies contentLength for both the
        // space check and the progress figures.
        this.listener = owner;
        this.targetDir = new File(targetDir);
        
        if (fileName == null)
            this.fileName = "provisional_name.apk";
        else
            this.fileName = fileName;

        progressUpdated = false;
        paused = false;
    }

    private void downloadFile(String fileUrl)
    {
        int resultCode;
        HttpURLConnection httpConnection = null;
        FileOutputStream fileOutput = null;
        InputStream inputStream;
        double downloadedSize = 0d;

        try
        {
            byte[] buffer = new byte[5000];
            int bufferLength;
            URL url = new URL(fileUrl);
            httpConnection = (HttpURLConnection)url.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(10000);
            httpConnection.connect();
            // Any status other than 200 throws into the catch below, which records STATUS_ERROR.
            if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception();

            httpConnection.getHeaderField("Content-Disposition");
            
            // The space check uses the owner's contentLength, not this response's length, and a
            // failed check skips writing and leaves STATUS_NO_SPACE for the step after the try.
            if (!IGPDownloadFreemium.checkSDSpaceAvailable(owner.contentLength))
            {
                resultCode = STATUS_NO_SPACE;
            }
            else
            {
                // Opened in append mode, so bytes are added to any existing file of this name, and
                // every URL in one task writes into the same file.
                fileOutput = new FileOutputStream(new File(this.targetDir, this.fileName), true);

                inputStream = httpConnection.getInputStream();
                while ((bufferLength = inputStream.read(buffer)) > 0 && !isCancelled())
                {
                    // wait while paused, unless the task gets cancelled
                    while (paused && !isCancelled());
                    if (isCancelled()) break;
                    fileOutput.write(buffer, 0, bufferLength);
                    downloadedSize += bufferLength;

                    // Measured against owner.contentLength, so 2,621,440 of 5,242,880 bytes gives
                    // 50 and the text "2.50MB / 5.00MB".
                    final int percent = (int)(downloadedSize / owner.contentLength * 100);
                    DecimalFormat df = new DecimalFormat("0.00");
                    
                    final String progressText = df.format((downloadedSize / 1024.0d / 1024.0d)) + "MB / " + df.format((owner.contentLength / 1024.0d / 1024.0d)) + "MB";
                    progressUpdated = true;
                    IGPDownloadFreemium.updateProgressBar(percent, progressText);
                }
                fileOutput.close();
                resultCode = STATUS_OK;
            }
        }
        catch (Exception ex)
        {
            this.resultStatus = STATUS_ERROR;
            // Closes what was opened and returns; resultStatus stays STATUS_ERROR.
            try
            {
                if (fileOutput != null)
                    fileOutput.close();
            }
            catch (Exception e)
            {
            }
            if (httpConnection != null)
                httpConnection.disconnect();
            return;
        }

        try
        {
            // Reached after a finished copy or a failed space check, so resultCode holds STATUS_OK
            // or STATUS_NO_SPACE.
            this.resultStatus = resultCode;
            httpConnection.disconnect();
        }
        catch (Exception ex)
        {
            this.resultStatus = STATUS_ERROR;
        }
    }

    /**
     * Each downloadFile call overwrites resultStatus, so the listener sees only the status of the
     * last file attempted.
     */
    protected Long downloadAll(String ...urls)
    {
        int count = urls.length;
        for (int i = 0 ; i < count ; i++)
        {
            downloadFile(urls[i]);
            if (isCancelled()) break;
        }
        return 0l;
    }

    protected void deliverResult(Long result)
    {
        listener.onResult(resultStatus);
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected Object doInBackground(Object[] arg0)
    {
        // Every argument must be a String, or copyOf throws ArrayStoreException.
        return downloadAll(java.util.Arrays.copyOf(arg0, arg0.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object arg1)
    {
        // AsyncTask runs this on the UI thread only when the task was not cancelled, and calls
        // onCancelled in its place otherwise, so a cancelled task never notifies the listener.
        deliverResult((Long)arg1);
    }
    
    public interface ResultListener
    {
        void onResult(int resultCode);
    }

}
