package dotis.ir.IGT.chat.helper;

import android.net.Uri;

/**
 * Progress and result of a file upload.
 */
public interface OnUploadedCallback {
    void onProgress(double progress);

    void onUploadFailed(Exception e);

    void onUploadSuccess(String response, Uri fileUri, String type);
}
