package app.ui.layout;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTask extends AsyncTask<String,String, String> {
    public File outputFile;
    public DownloadListener listener;
    public String filePath;

    public FileDownloadTask(String filePath,Context context,DownloadListener listener){
        this.listener=listener;
        this.filePath=filePath;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground(String... urls) {
        try{
            URL url = new URL(urls[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream());
            outputFile=new File(filePath);

            // Output stream
            FileOutputStream output = new FileOutputStream(outputFile);
            outputFile.getAbsolutePath();
            output.getFD();

            byte data[] = new byte[1024];
            int count;
            long total = 0;

            // total is a long, so total * 100 cannot overflow; 512000 of 1024000 bytes gives 50.
            // An unknown length of -1 yields negative values, and a length of 0 throws, ending the
            // download silently.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress
                publishProgress("" + (int) ((total * 100) / fileLength));
                //writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (Exception e){
            e.getMessage();
        }
        return null;

    }

    @Override
    public void onProgressUpdate(String[] values) {
    }

    @Override
    public void onPostExecute(String imagePath) {
        // outputFile is null if the failure came before it was assigned; otherwise it may hold a
        // partial download.
        if(listener!=null)
            listener.complete(outputFile);
    }

    public interface DownloadListener{
        void complete(File file);
    }
}
