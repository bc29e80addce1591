/*
 * Reads a whole file into memory and POSTs its raw bytes, not multipart, to the server's
 * ChatApi/Upload endpoint while a horizontal ProgressDialog shows the percentage. onPreExecute
 * creates and shows the dialog, doInBackground writes the body in 1 KB slices and publishes
 * progress, onProgressUpdate moves the bar, and onPostExecute logs the reply and dismisses the
 * dialog. The reply string, or null on an I/O error, goes to onPostExecute.
 */
package dotis.ir.IGT.chat.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import dotis.ir.IGT.view.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadFileToServer extends AsyncTask<String, Integer, String> {
    private final String Path;
    private final Activity context;
    private ProgressDialog dialog;

    public UploadFileToServer(Activity context, String Path, long totalSize) {
        this.context = context;
        this.Path = Path;
    }

    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection connection = null;
        OutputStream request = null;
        try {
            File file = new File(Path);
            FileInputStream fis = new FileInputStream(file);
            // The length is cast to int and the whole file is held in one byte array before any
            // network work starts.
            int length = (int) file.length();
            byte[] bytes = new byte[length];
            fis.read(bytes);
            fis.close();

            URL url = new URL(Constant.URL + "ChatApi/Upload");
            connection = (HttpURLConnection) url.openConnection();
            // Enabling output makes HttpURLConnection send the request as a POST.
            connection.setDoOutput(true);

            request = connection.getOutputStream();
            int progress = 0;
            // write the file in 1 KB chunks, reporting progress before each chunk
            for (int i = 0; i < length; i += 1024) {
                // Progress is reported before each slice. For a 4096-byte file the values are 0,
                // 25, 50 and 75, then 100 after the loop.
                progress = (int) (((float) i / length) * 100);
                publishProgress(progress);

                // Full 1024-byte slices are written until the end; a 2500-byte file is sent as
                // 1024, 1024 and 452 bytes.
                if (length - i >= 1024)
                    request.write(bytes, i, 1024);
                else
                    request.write(bytes, i, length - i);
            }
            publishProgress(100);

            request.close();

            request.flush();

            // The server's reply is returned; null tells the caller that the upload failed.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1) {
                reply.write(ch);
            }
            in.close();
            return reply.toString("UTF-8");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (request != null) request.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) connection.disconnect();
        }

        return null;

    }

    @Override
    protected void onPostExecute(String s) {
        Log.e("ContentValues", "Response from server: " + s);
        // The dialog is created in onPreExecute, which runs before this. doInBackground returns
        // null when the upload failed.
        dialog.dismiss();
        super.onPostExecute(s);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

        Log.d("ContentValues", "onProgressUpdate: " + progress[0] + "%");
        // ProgressDialog's default maximum is 100, which matches the percentages published here.
        dialog.setProgress(progress[0]);

    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the thread that executes the task, which usually has a Looper.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // An Activity is needed because the dialog opens its own window over it.
        dialog = new ProgressDialog(context);
        dialog.setMessage("getUploading...");
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.show();

        super.onPreExecute();
    }
}
