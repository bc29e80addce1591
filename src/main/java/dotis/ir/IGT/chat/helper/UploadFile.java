/*
 * Uploads the attachment of one chat message, picked by its index in a shared message list, to the
 * server's ChatApi/Upload endpoint as a multipart/form-data POST, and then records the outcome on
 * that message. The constructor reads the user id and the attachment's file path, and onPreExecute
 * marks the attachment as in progress. doInBackground builds the text form fields and hands them
 * to Sending, which streams the file and publishes percentages that onProgressUpdate draws on the
 * attachment's DonutProgress. onPostExecute then takes one of two paths: getResponse stores the
 * server ids and URL and notifies the ChatActivity, while UploadError marks the message with -2.
 * The context passed in must be a ChatActivity, because onPostExecute casts it.
 */
package dotis.ir.IGT.chat.helper;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.DonutProgress;

import dotis.ir.IGT.chat.activity.ChatActivity;
import dotis.ir.IGT.chat.controller.ChatMessageController;
import dotis.ir.IGT.chat.model.ChatAttachModel;
import dotis.ir.IGT.chat.model.ChatMessageModel;
import dotis.ir.IGT.chat.model.DownloadUploadController;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.volley.MyResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile extends AsyncTask<String, Integer, String> {

    private ChatAttachModel attachModel;
    /**
     * Index into messageList of the message being uploaded; every later lookup and the
     * DownloadUploadController sent to the activity use it, so the list must not be reordered
     * while the task runs.
     */
    private int Position;
    private Context context;
    private ArrayList<ChatMessageModel> messageList;
    private Login_Session session;
    private ChatMessageController chatMessageController;
    private String filePath, userId, TAG = UploadFile.class.getSimpleName();
    private HashMap<String, String> params;
    /**
     * Cleared by onCancelled and after a non-null response; doInBackground only builds fields and
     * uploads while it is still true.
     */
    private volatile boolean running = true;
    private ChatActivity activity;
    private FileInputStream fileInputStream;

    /**
     * Reads the message at Position right away, so an index outside the list throws here rather
     * than in the background.
     */
    public UploadFile(Context context, int Position, ArrayList<ChatMessageModel> messageList) {
        this.context = context;
        this.Position = Position;
        this.messageList = messageList;
        if (session == null) {
            session = new Login_Session(context);
        }
        if (chatMessageController == null) {
            chatMessageController = new ChatMessageController(context);
        }

        // userId is only filled when checkLogin returns false; otherwise it stays null and is sent
        // as the _userId field value.
        if (!session.checkLogin()) {
            userId = session.getUserDetails().get("UId");
        }
        attachModel = messageList.get(Position).getChatAttach();
        filePath = messageList.get(Position).getChatAttach().getFilePath();
    }

    @Override
    protected String doInBackground(String... Url) {

        if (running) {
            try {
                params = new HashMap<>(4);

                params.put("_userId", userId);
                params.put("_txt", "");
                params.put("AttachType", String.valueOf(attachModel.getAttachType()));

                // The file name travels as Base64 of its UTF-8 bytes; Base64.DEFAULT wraps lines
                // and appends a trailing newline, so the server receives that newline as part of
                // the value.
                String encodedFileName = Base64.encodeToString(attachModel.getFileName().getBytes("UTF-8"), Base64.DEFAULT);
                params.put("_filename", encodedFileName);

                Log.d(TAG, "doInBackground: " + URLEncoder.encode(attachModel.getFileName(), "UTF-8"));
                Log.d(TAG, "doInBackground: " + attachModel.getFileName());

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A task cancelled before this point returns null, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so no error path runs.
            if (!isCancelled()) {
                return Sending(filePath, params);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {

        // The state becomes COMPLETE on both outcomes, before the response is examined.
        attachModel.setDownloadState(ChatAttachModel.DownloadState.COMPLETE);
        // activity must be set here because getResponse and UploadError both call
        // activity.OnchangeUpload.
        activity = (ChatActivity) context;
        Log.d(TAG, "onPostExecute: " + response);
        // null comes from a missing file or any exception in Sending, and leads to UploadError.
        if (response != null) {
            getResponse(response);
            running = false;
        } else {
            UploadError();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        // values[0] is the 0–100 percentage computed in Sending; DonutProgress takes it as a
        // string.
        attachModel.setProgress(values[0]);
        DonutProgress donutProgress = attachModel.getProgressBar();
        if (donutProgress != null) {
            donutProgress.setDonut_progress(String.valueOf(attachModel.getProgress()));
            attachModel.setProgressBar(donutProgress);
            donutProgress.invalidate();
        }
    }

    @Override
    protected void onCancelled() {
        running = false;
        super.onCancelled();
    }

    /**
     * Returns the response body decoded as UTF-8. It returns null when path is not a regular file
     * or when any exception is caught, and "" when cancelled mid-stream.
     */
    private String Sending(String path, Map<String, String> params) {

        // Uploads the file at path as a multipart request; params are sent as extra form fields.
        String response = null;

        DataOutputStream outputStream = null;
        FileInputStream fileInputStream = null;
        HttpURLConnection connection = null;

        try {
            File myFile = new File(path);
            // A missing path or a directory ends the upload before any connection is opened; the
            // null result routes onPostExecute to UploadError.
            if (!myFile.isFile()) {
                attachModel.setDownloadState(ChatAttachModel.DownloadState.COMPLETE);
                return null;
            }
            String urlString = Constant.URL + "ChatApi/Upload";

            fileInputStream = new FileInputStream(myFile);

            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Chunked streaming sends the body as it is written, so HttpURLConnection does not
            // have to buffer the whole file to compute a Content-Length.
            connection.setChunkedStreamingMode(1024 * 1024);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            // The boundary is the literal *****, so every part delimiter below must be written as
            // --***** and the closing one as --*****--.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
            // A header value must be ASCII, so the path is sent percent-encoded as UTF-8.
            connection.setRequestProperty("bill", Uri.encode(path, "/"));

            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes("--*****" + "\r\n");
            // The file part is the form field named bill, with the local path as its filename.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"bill\";filename=\"" + path + "\"" + "\r\n");
            outputStream.writeBytes("\r\n");

            // available() sizes the buffer at up to 1 MB. For example, a 2.5 MB file is sent as
            // reads of 1 MB, 1 MB and 0.5 MB. If available() returns 0, the buffer is empty, the
            // first read returns 0 and the file part goes out empty.
            int bytesAvailable = fileInputStream.available();
            int maxBufferSize = 1024 * 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            int progress = 0;

            while (bytesRead > 0) {
                // On cancellation the streams are closed and "" is returned; the finally block
                // closes them again and disconnects.
                if (isCancelled()) {
                    fileInputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    return "";
                }

                progress += bytesRead;
                outputStream.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                // The product is done in long so that files larger than about 21 MB do not
                // overflow int. For example, after 1,048,576 bytes of a 4,194,304-byte file:
                // 1048576*100/4194304 = 25.
                int prg = (int) (progress * 100L / myFile.length());
                publishProgress(prg);

                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            // This CRLF ends the file content before the next boundary line.
            outputStream.writeBytes("\r\n");

            // Each entry becomes its own text/plain part; HashMap gives no fixed order, so the
            // server must not depend on field order. A null value makes writeBytes throw, and the
            // catch then yields null.
            for (String key : params.keySet()) {
                String value = params.get(key);
                outputStream.writeBytes("--*****" + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n");
                outputStream.writeBytes("Content-Type: text/plain" + "\r\n");
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes(value);
                outputStream.writeBytes("\r\n");
            }

            outputStream.writeBytes("--*****--" + "\r\n");
            // Asking for the status sends the request and reads the status line. For error
            // statuses, getInputStream throws an IOException, which the catch turns into a null
            // result.
            connection.getResponseCode();
            connection.getResponseMessage();
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            int ch;
            // Bytes are collected raw and decoded once at the end, so multi-byte UTF-8 characters
            // are not split.
            while ((ch = is.read()) != -1) {
                sb.write(ch);
            }
            response = sb.toString("UTF-8");
            Log.i("Response", response);
            fileInputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released on every path, also when a write or the server's status throws.
            try {
                if (fileInputStream != null) fileInputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) connection.disconnect();
        }
        // Reached after success or a caught exception, but not after the early returns above.
        attachModel.setDownloadState(ChatAttachModel.DownloadState.COMPLETE);
        return response;
    }

    private String Senddding(String targetPath, Map<String, String> params) {

        File targetFile = new File(targetPath);
        String fileName = targetFile.getName();
        long fileSize = targetFile.length();

        String attachmentName = "uploadedfile";
        String attachmentFileName = fileName;
        String crlf = "\r\n";

        String twoHyphens = "--";
        String boundary = "*****";
        String response = null;

        DataOutputStream outputStream;

        try {

            try {
                fileInputStream = new FileInputStream(targetFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Log.e("Sending", "Starting Http File Sending to URL");
            String urlString = Constant.URL + "ChatApi/Upload";
            Log.d(TAG, "Sending: " + urlString);

            HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setChunkedStreamingMode(1024);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            connection.setRequestProperty("bill", Uri.encode(filePath, "/"));
            connection.setRequestProperty("Content-Type", "multipart/form-data;  charset=utf-8;boundary=" + boundary);

            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + crlf);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + attachmentFileName + "\"" + crlf);
            outputStream.writeBytes(crlf);
            Log.e("Sending", "Headers are written");

            // create a buffer of maximum size
            int bytesAvailable, bufferSize, bytesRead;
            int maxBufferSize = 1024 * 1024;
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            int progress = 0;
            while (bytesRead > 0) {
                progress += bytesRead;

                outputStream.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                int prg = (int) (progress * 100L / targetFile.length());
                publishProgress(prg);
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            outputStream.writeBytes(crlf);

            // send multipart form data necessary after file data...
            for (String key : params.keySet()) {
                String value = params.get(key);
                outputStream.writeBytes(twoHyphens + boundary + crlf);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + crlf);
                outputStream.writeBytes("Content-Type: text/plain" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(value);
                outputStream.writeBytes(crlf);
            }

            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

            fileInputStream.close();
            outputStream.flush();

            InputStream is = connection.getInputStream();
            StringBuffer sb = new StringBuffer();
            int ch;
            while ((ch = is.read()) != -1) {
                sb.append((char) ch);
            }
            response = sb.toString();
            Log.i("Response", response);

            outputStream.close();
            connection.disconnect();

        } catch (MalformedURLException ex) {
            Log.e("Sending", "URL error: " + ex.getMessage(), ex);
        } catch (IOException ioe) {
            Log.e("Sending", "IO error: " + ioe.getMessage(), ioe);
        }
        Log.d(TAG, "Position: " + Position);
        attachModel.setDownloadState(ChatAttachModel.DownloadState.COMPLETE);
        return response;
    }

    /**
     * Only acts when the message still has an attachment. On success, errorCode <= 0 and the data
     * must be a JSONObject with url, MsgSrvId and AttSrvId; a missing key throws JSONException and
     * goes to UploadError.
     */
    private void getResponse(String response) {

        if (messageList != null) {
            if (messageList.get(Position).getChatAttach() != null) {
                try {
                    MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);
                    if (myResponse.getMeta().getErrorCode() <= 0) {
                        JSONObject jsonObject = (JSONObject) myResponse.getData();
                        String url = jsonObject.getString("url");
                        int MagServerId = jsonObject.getInt("MsgSrvId");
                        int AttSrvId = jsonObject.getInt("AttSrvId");
                        // The server message id is parsed from the data's string form by the
                        // controller. The value UpdateServerMsgId returns is the one kept on the
                        // message.
                        int ServerId = chatMessageController.ParsServerMsgId(myResponse.getData().toString());
                        int storedServerId = chatMessageController.UpdateServerMsgId(messageList.get(Position).getChatMessageId(), ServerId);
                        DonutProgress donutProgress = attachModel.getProgressBar();
                        if (donutProgress != null) {
                            donutProgress.setDonut_progress("100");
                            donutProgress.invalidate();
                        }
                        Log.d(TAG, "getResponse: " + url + "==" + storedServerId);
                        messageList.get(Position).setServerChatMessageId(storedServerId);
                        attachModel.setFileUrl(url);
                        attachModel.setServerChatAttachId(AttSrvId);
                        // Saves the URL and attachment id on both the in-memory attachment and the
                        // stored record. setImageChange and OnchangeUpload then let the activity
                        // redraw the row at Position.
                        chatMessageController.updateUrl(attachModel, url);
                        messageList.get(Position).getChatAttach().setImageChange(true);
                        activity.OnchangeUpload(new DownloadUploadController(Position, true));
                    } else {
                        UploadError();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    UploadError();
                    Log.d(TAG, "getResponse: " + e);
                }
            }
        }
    }

    /**
     * Marks the upload as failed everywhere it is shown. Progress -1 flags the ring, server id -2
     * is stored both in the database and on the message, the activity is told to refresh the row,
     * and a short toast is shown.
     */
    private void UploadError() {

        DonutProgress donutProgress = attachModel.getProgressBar();
        if (donutProgress != null) {
            attachModel.setProgress(-1);
            donutProgress.invalidate();
        }

        chatMessageController.UpdateServerMsgId(messageList.get(Position).getChatMessageId(), -2);
        messageList.get(Position).setServerChatMessageId(-2);
        messageList.get(Position).getChatAttach().setImageChange(true);
        activity.OnchangeUpload(new DownloadUploadController(Position, true));
        Toast.makeText(context, "خطا در ارسال...تلاش مجدد", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the row shows the in-progress state
        // before any bytes are sent.
        attachModel.setDownloadState(ChatAttachModel.DownloadState.DOWNLOADING);
    }
}
