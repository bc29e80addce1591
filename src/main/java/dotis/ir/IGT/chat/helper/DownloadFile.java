/*
 * Downloads one chat attachment off the main thread and records where it was saved. The
 * constructor takes the attachment model from messageList at Position. onPreExecute marks it
 * DOWNLOADING at 0. doInBackground streams the attachment's full url into a file, and
 * onProgressUpdate copies each percentage into the model and its DonutProgress. onPostExecute
 * stores the path in the model and in the ChatAttach table, or sets -1, then tells the hosting
 * ChatActivity or DetailInboxActivity which row to redraw.
 */
package dotis.ir.IGT.chat.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.github.lzyzsd.circleprogress.DonutProgress;

import dotis.ir.IGT.activity.inbox.DetailInboxActivity;
import dotis.ir.IGT.chat.activity.ChatActivity;
import dotis.ir.IGT.chat.model.ChatAttachModel;
import dotis.ir.IGT.chat.model.ChatMessageModel;
import dotis.ir.IGT.chat.model.DownloadUploadController;
import dotis.ir.IGT.sync.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the attachment of messageList[Position] into the app's files folder and, on the UI
 * thread, updates its progress bar, stored path and the screen that started it.
 */
public class DownloadFile extends AsyncTask<String, Integer, String> {

    /**
     * Taken once in the constructor, so the callbacks keep working on the same model even if the
     * list is changed afterwards.
     */
    private ChatAttachModel attachModel;
    /**
     * Index of the row in messageList; it is handed back to the screen in a
     * DownloadUploadController so the screen knows which row to redraw.
     */
    private int Position;
    /**
     * Used for the files folder and the database, and checked in onPostExecute to decide which
     * screen gets the callback.
     */
    private Context context;
    private ArrayList<ChatMessageModel> messageList;
    private String TAG = DownloadFile.class.getSimpleName();

    public DownloadFile(Context context, int Position, ArrayList<ChatMessageModel> messageList) {
        this.context = context;
        this.Position = Position;
        this.messageList = messageList;
        // Position must be a valid index and that message must carry an attachment.
        attachModel = messageList.get(Position).getChatAttach();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts, so the row already shows a download
        // at 0% before the first bytes arrive.
        attachModel.setDownloadState(ChatAttachModel.DownloadState.DOWNLOADING);
        attachModel.setProgress(0);
    }

    /**
     * Returns the saved file's path, or null when the download failed or was cancelled.
     */
    @Override
    protected String doInBackground(String... Url) {
        HttpURLConnection connection = null;
        File file = null;
        try {
            connection = (HttpURLConnection) new URL(attachModel.getFileFullUrl()).openConnection();
            // Any answer other than 200 returns null without creating a file, so onPostExecute
            // shows the -1 retry state.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // getContentLength gives -1 when the server sends no length; the loop then skips
            // progress updates and the bar stays at 0 until the download finishes.
            long length = connection.getContentLength();

            // getExternalFilesDir returns null when shared storage is not mounted; the internal
            // files folder is used instead.
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            // The attach id keeps two files with the same name apart.
            file = new File(dir, attachModel.getChatAttachId() + "_" + getFileName());

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            try {
                while ((read = in.read(buffer)) != -1) {
                    // Checked once per 8 KB chunk, so a cancel takes effect at the next read.
                    // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
                    // model is left in DOWNLOADING.
                    if (isCancelled()) {
                        file.delete();
                        return null;
                    }
                    out.write(buffer, 0, read);
                    total += read;
                    if (length > 0) {
                        // Example: 409600 of 819200 bytes gives 50. total is a long, so total *
                        // 100 does not overflow for files larger than about 21 MB.
                        publishProgress((int) (total * 100 / length));
                    }
                }
            } finally {
                // The finally block also runs on the cancel return and when read or write throw,
                // so the streams are closed before the outer catch deletes the file.
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // A failure partway through leaves a partial file, so it is removed before returning
            // null.
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        attachModel.setProgress(values[0]);
        DonutProgress donutProgress = attachModel.getProgressBar();
        if (donutProgress != null) {
            donutProgress.setDonut_progress(String.valueOf(attachModel.getProgress()));
            donutProgress.invalidate();
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // The state is COMPLETE for both success and failure; only the progress tells them apart,
        // with 100 and a path on success and -1 on failure.
        attachModel.setDownloadState(ChatAttachModel.DownloadState.COMPLETE);
        Log.d(TAG, "onPostExecute: " + path);
        if (path != null) {
            attachModel.setFilePath(path);
            attachModel.setProgress(100);
            // The path is bound as a parameter and written to the ChatAttach row with this attach
            // id.
            new DBHelper(context).getWritableDatabase().execSQL("update ChatAttach set FilePath=? where ChatAttachId=?",
                    new Object[]{path, attachModel.getChatAttachId()});
        } else {
            // -1 makes the list show the retry button.
            attachModel.setProgress(-1);
        }
        // Redraws the bar once more with the final value, 100 or -1.
        DonutProgress donutProgress = attachModel.getProgressBar();
        if (donutProgress != null) {
            donutProgress.setDonut_progress(String.valueOf(attachModel.getProgress()));
            donutProgress.invalidate();
        }

        // Only these two screen types get the callback; with any other context the model is still
        // updated, but no screen is told.
        if (context instanceof ChatActivity) {
            ((ChatActivity) context).OnchangeDownload(new DownloadUploadController(Position, true));
        } else if (context instanceof DetailInboxActivity) {
            ((DetailInboxActivity) context).OnchangeDownload(new DownloadUploadController(Position, true));
        }
    }

    /**
     * The attachment's name, or the last part of its url when it has none.
     */
    private String getFileName() {
        // Example: an empty name with url "a/b/report.pdf" gives "report.pdf"; if both are null,
        // "file" is used.
        String name = attachModel.getFileName();
        if (name == null || name.equals("")) {
            name = attachModel.getFileUrl();
        }
        return new File(name == null ? "file" : name).getName();
    }
}
