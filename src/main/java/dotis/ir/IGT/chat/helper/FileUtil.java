/*
 * Static helpers for chat attachments. checkFileExist decides from the model whether a row needs
 * an upload, a download or neither, and getFileType and readableFileSize supply the row's icon and
 * size text. openFile and shareImage_File pass a file to other apps through the content uri from
 * getUri. shareImageUrl and saveImageToExternal run FetchImage on the thread pool. Its background
 * step streams the url through download, either into a cache file or through saveToPictures into
 * the pictures folder. Its UI step closes the dialog and then shows an error toast or the share
 * chooser.
 */
package dotis.ir.IGT.chat.helper;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import dotis.ir.IGT.R;
import dotis.ir.IGT.chat.model.ChatAttachModel;
import dotis.ir.IGT.chat.model.ChatMessageModel;
import dotis.ir.IGT.chat.utils.ChatConstant;
import dotis.ir.IGT.view.DIalog.CustomDlgSimple;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * File helpers for chat attachments: local state, icons, sizes, opening, copying, sharing and
 * saving.
 */
public class FileUtil {

    // Declared in the manifest; the same provider the file picker uses.
    private static final String AUTHORITY = "dotis.ir.IGT.multipicker.fileprovider";
    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * FileExist: the local file is there. FileShouldUpload: it is there but the server has no url
     * for it yet. FileShouldDownload: there is no local file.
     */
    public static int checkFileExist(ChatMessageModel message) {
        // The message must carry an attachment; getChatAttach is dereferenced without a check.
        ChatAttachModel attach = message.getChatAttach();
        String path = attach.getFilePath();
        // A stored path whose file has since been deleted counts as missing, so the result is
        // FileShouldDownload.
        if (path != null && !path.equals("") && new File(path).exists()) {
            // Example: an existing file with a url of "" gives FileShouldUpload; the same file
            // with a url set gives FileExist.
            if (attach.getFileUrl() == null || attach.getFileUrl().equals("")) {
                return ChatConstant.FileShouldUpload;
            }
            return ChatConstant.FileExist;
        }
        return ChatConstant.FileShouldDownload;
    }

    /**
     * True when the view currently shows the given drawable resource.
     */
    public static boolean checkImageResource(Context context, ImageView imageView, int drawableRes) {
        // ConstantState objects are compared instead of the Drawables themselves, because each
        // getDrawable call returns a new Drawable. A drawable that was mutated, or that came from
        // somewhere else, gives false.
        Drawable shown = imageView.getDrawable();
        Drawable wanted = ContextCompat.getDrawable(context, drawableRes);
        if (shown == null || wanted == null || shown.getConstantState() == null) {
            return false;
        }
        return shown.getConstantState().equals(wanted.getConstantState());
    }

    /**
     * The icon for a file: a picture for images, the file icon for anything else.
     */
    public static Drawable getFileType(Context context, String fileName) {
        // getExtension lowercases the extension, so "PHOTO.JPG" gets the gallery icon; a name
        // without a dot gives "" and the file icon.
        String ext = getExtension(fileName);
        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
                || ext.equals("bmp") || ext.equals("webp")) {
            return ContextCompat.getDrawable(context, R.drawable.ic_gallery);
        }
        return ContextCompat.getDrawable(context, R.drawable.ic_file);
    }

    /**
     * For example 1536 gives "1.5 KB".
     */
    public static String readableFileSize(long size) {
        // Zero and negative sizes return "0" with no unit; log10 of 0 would otherwise be negative
        // infinity.
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Example: log10(1536) / log10(1024) is about 1.06, which truncates to 1, and 1536 / 1024
        // gives "1.5 KB". 1023 gives group 0 and "1,023 B", with the separators taken from the
        // default locale.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, file), getMimeType(file.getName()));
        // Without this grant, the receiving app cannot read the content uri that getUri returns on
        // API 24 and above.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device opens this kind of file.
            Log.d(TAG, "openFile: " + e);
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Downloads the image while progressDlg shows, then shares it.
     */
    public static void shareImageUrl(Context context, String url, CustomDlgSimple progressDlg) {
        // The dialog is optional. It is shown here, before the task starts, and destroyed in
        // FetchImage.onPostExecute, whatever the result.
        if (progressDlg != null) {
            progressDlg.onCreateDialog();
            progressDlg.HideSubtitle();
            progressDlg.HideBtn();
        }
        // THREAD_POOL_EXECUTOR runs the fetch alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        new FetchImage(context, url, progressDlg, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void shareImage_File(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.option5)));
    }

    /**
     * Downloads the image into the public pictures folder.
     */
    public static void saveImageToExternal(Context context, String url) {
        // No dialog is shown. Only a failure gets a message (a toast); a successful save shows
        // nothing.
        new FetchImage(context, url, null, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static Uri getUri(Context context, File file) {
        // API 24+ refuses file:// uris passed to other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The file must be in a folder covered by the provider's paths configuration;
            // otherwise getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    private static String getExtension(String fileName) {
        // Only the text after the last dot counts: "a.tar.gz" gives "gz", and a name without a dot
        // gives "".
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return "";
        }
        return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static String getMimeType(String fileName) {
        // MimeTypeMap expects a lowercase extension without the dot, which is what getExtension
        // returns.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName));
        return mime == null ? "*/*" : mime;
    }

    /**
     * Writes the body of url to out. False when the server does not answer 200.
     */
    private static boolean download(String url, OutputStream out) throws IOException {
        // The caller owns out and must close it. This method closes the input stream only after a
        // full read, and always disconnects.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return true;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Both branches save under Pictures/IGT with the given name. The method returns false when
     * MediaStore gives no uri or the server does not answer 200.
     */
    private static boolean saveToPictures(Context context, String url, String name) throws IOException {
        // API 29+ writes to the shared pictures folder only through MediaStore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String mime = getMimeType(name);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            // If the name does not map to an image type, image/jpeg is used so the Images
            // collection accepts the entry.
            values.put(MediaStore.Images.Media.MIME_TYPE, mime.startsWith("image/") ? mime : "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/IGT");
            Uri item = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (item == null) {
                return false;
            }
            OutputStream out = context.getContentResolver().openOutputStream(item);
            try {
                return download(url, out);
            } finally {
                out.close();
            }
        }

        // Below API 29 the file is written directly, and an existing file with the same name is
        // overwritten.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IGT");
        dir.mkdirs();
        File file = new File(dir, name);
        OutputStream out = new FileOutputStream(file);
        try {
            if (!download(url, out)) {
                return false;
            }
        } finally {
            out.close();
        }
        // Asks the media scanner to index the new file so that gallery apps list it.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        return true;
    }

    /**
     * Fetches an image off the main thread, then shares it (into the cache folder) or saves it
     * (into the pictures folder).
     */
    private static class FetchImage extends AsyncTask<Void, Void, Boolean> {

        private Context context;
        private String url;
        private CustomDlgSimple progressDlg;
        private boolean save;
        /**
         * Set in doInBackground and read in onPostExecute; it is only used when save is false and
         * the download succeeded.
         */
        private File shareFile;

        FetchImage(Context context, String url, CustomDlgSimple progressDlg, boolean save) {
            this.context = context;
            this.url = url;
            this.progressDlg = progressDlg;
            this.save = save;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Only the path part is used: "/img/a.png?x=1" gives "a.png". An empty path falls back
            // to "image.jpg".
            String name = Uri.parse(url).getLastPathSegment();
            if (name == null || name.equals("")) {
                name = "image.jpg";
            }
            try {
                if (save) {
                    return saveToPictures(context, url, name);
                }
                // getUri, which shareImage_File calls later, needs this folder to be covered by
                // the FileProvider's paths. A later share with the same name overwrites the file.
                File dir = new File(context.getCacheDir(), "share");
                dir.mkdirs();
                shareFile = new File(dir, name);
                OutputStream out = new FileOutputStream(shareFile);
                try {
                    return download(url, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (progressDlg != null) {
                progressDlg.destroy();
            }
            // A result of false, from a non-200 answer or an IOException, gives the toast. True
            // with save set shows nothing.
            if (!ok) {
                Toast.makeText(context, context.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            } else if (!save) {
                shareImage_File(context, shareFile.getPath());
            }
        }
    }
}
