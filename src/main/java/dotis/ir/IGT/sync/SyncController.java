/*
 * Sends sync requests to the server with Volley and keeps one running flag per kind of table, so a
 * kind already marked running is not requested again. sync checks the flag, queues a getLastUpdate
 * request for that table and sets the flag; syncTable fetches a table's rows since dateTime and,
 * when the reply carries no error code, stores lastUpdate through DBHelper. A failed request, a
 * failed parse or an error reply each end in syncEnded, which clears the flag for that table name.
 * All requests go through the shared queue of MyVolleySingleton.
 */
package dotis.ir.IGT.sync;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dotis.ir.IGT.chat.helper.ChatMasterCheckRunning;
import dotis.ir.IGT.chat.helper.ChatMessageCheckRunning;
import dotis.ir.IGT.chat.helper.CustomerCheckRunning;
import dotis.ir.IGT.helper.Login_Session;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.volley.MyResponse;
import dotis.ir.IGT.volley.MyVolleyRequest;
import dotis.ir.IGT.volley.MyVolleySingleton;

import org.json.JSONException;

public class SyncController {

    /**
     * Static, so the count is shared by every SyncController; it is only written to the log.
     */
    private static int sysncNo = 0;
    private final Context context;

    private final String TAG = SyncController.class.getSimpleName();

    private ChatMasterCheckRunning chatMasterCheckRunning;
    private ChatMessageCheckRunning chatMessageCheckRunning;
    private CustomerCheckRunning customerCheckRunning;
    /**
     * Kept between syncTable calls: it is reassigned only when the session check returns false,
     * and is null until then.
     */
    private String userId;

    public SyncController(Context context) {
        this.context = context;
    }

    //***********************get last update from Table****************************************
    private void getLastUpdateTable(final String url, final int acc_system, final String tableName,
                                    final int syncNo) {
        // With tableName "Customers" the request goes to url +
        // "PublicApi/getLastUpdate?_tableName=Customers".
        String finalUrl = url +
                "PublicApi/getLastUpdate" +
                "?_tableName=" + tableName;

        Log.d(TAG, "Syncno " + syncNo + " url:" + finalUrl);

        MyVolleyRequest vr = new MyVolleyRequest(context, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // When the reply parses and its error code is zero or below, this listener itself
                // clears nothing, so the flag set by sync stays on here.
                try {
                    // An error reply runs no updateTables, so the sync ends here.
                    if (MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response).getMeta().getErrorCode() > 0) {
                        syncEnded(tableName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "onErrorResponse: " + e);
                    syncEnded(tableName);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request ends the sync, so the running flag set in sync is cleared.
                Log.d(TAG, "onErrorResponse: " + error);
                syncEnded(tableName);

            }
        });
        MyVolleySingleton.getInstance(context).getRequestQueue().add(vr);
    }

    /**
     * Clears the running flag of tableName once its sync has ended, so the next sync of that kind
     * may send its request.
     */
    void syncEnded(String tableName) {
        // Names other than these three, such as "Del_Customers" or "all", match no case and leave
        // every flag as it is; each case clears its flag through a new instance built from
        // context, not through the objects cached by sync.
        switch (tableName) {
            case "Customers":
                new CustomerCheckRunning(context).setRunning(false);
                break;
            case "ChatMasters":
                new ChatMasterCheckRunning(context).setRunning(false);
                break;
            case "ChatMessages":
                new ChatMessageCheckRunning(context).setRunning(false);
                break;
        }
    }

    //*************************************Update Last Updates Table *************************************************** //*
    private void updateLastUpdateTable(LastUpdateTable lastUpdateTable) {
        Log.d(TAG, "Product Update");
        // Builds a new DBHelper for each update and opens it before handing it the table name and
        // stamp held in lastUpdateTable.
        DBHelper helper = new DBHelper(context);
        helper.open();
        helper.updateLastUpdateTable(lastUpdateTable);

    }

    //**********************************sync***********************************
    public void sync(final String url, final int acc_system, final String urlImage,
                     final String urlImgProduct, String tableName) {
        // Counted before any check, so sysncNo also grows for skipped or unknown table names.
        sysncNo++;
        Log.d("sync", "TableName: " + tableName);

        // The three flag objects are made on the first sync call of this controller and reused
        // afterwards.
        if (customerCheckRunning == null) {
            customerCheckRunning = new CustomerCheckRunning(context);
        }

        if (chatMasterCheckRunning == null) {
            chatMasterCheckRunning = new ChatMasterCheckRunning(context);
        }

        if (chatMessageCheckRunning == null) {
            chatMessageCheckRunning = new ChatMessageCheckRunning(context);
        }


        // Table names other than these four match no case, so nothing is queued and no flag
        // changes.
        switch (tableName) {
            // "all" queues only the ChatMessages check; Customers and ChatMasters are requested
            // only when named on their own.
            case "all": {
                Log.d("sync", "If chatMRunning: " + chatMessageCheckRunning.isRunning());

                if (!chatMessageCheckRunning.isRunning()) {
                    //*******Download Chat************
                    getLastUpdateTable(url, acc_system, "ChatMessages", sysncNo);
                    // Set right after queuing, so any further sync of this kind is skipped until
                    // the sync ends or something resets the flag.
                    chatMessageCheckRunning.setRunning(true);
                    Log.d("sync", "getLastUpdateTableAll: " + sysncNo + ":ChatMessage set True " + chatMessageCheckRunning.isRunning());
                    //*******Download CHat End***********
                }
            }
            break;

            // Same pattern in each case: skip when the flag is on, otherwise queue
            // getLastUpdateTable and then set the flag.
            case "Customers": {
                if (!customerCheckRunning.isRunning()) {
                    //*******Download CUstomers************
                    getLastUpdateTable(url, acc_system, "Customers", sysncNo);
                    customerCheckRunning.setRunning(true);
                    //*******Download Customers End***********
                }
            }
            break;
            case "ChatMessages": {
                if (!chatMessageCheckRunning.isRunning()) {
                    getLastUpdateTable(url, acc_system, "ChatMessages", sysncNo);
                    chatMessageCheckRunning.setRunning(true);
                }
            }
            break;
            case "ChatMasters": {
                if (!chatMasterCheckRunning.isRunning()) {
                    getLastUpdateTable(url, acc_system, "ChatMasters", sysncNo);
                    chatMasterCheckRunning.setRunning(true);
                }
            }
            break;
        }
    }

    public void syncTable(final String url, final int acc_system, final String tableName,
                          final String dateTime, final String lastUpdate) {
        // Stays empty for any table name not handled below, and the empty check further down then
        // sends nothing.
        String sync_Url = "";
        Login_Session loginSession = new Login_Session(context);
        // userId is read from the session's "UId" detail only when checkLogin returns false;
        // otherwise the value kept from an earlier call is used.
        if (!loginSession.checkLogin()) {
            userId = loginSession.getUserDetails().get("UId");
        }

        switch (tableName) {

            case "Customers": {
                // For example, acc_system 3 and dateTime "X" give url +
                // "CustomerApi/getCustomerList?_userId=<userId>&_systemId=3&_dateTime=X".
                sync_Url =
                        url +
                                "CustomerApi/getCustomerList" +
                                "?_userId=" + userId +
                                "&_systemId=" + acc_system +
                                "&_dateTime=" + dateTime;
            }
            break;
            // Sends no user id, only the system id and dateTime.
            case "Del_Customers": {
                sync_Url =
                        url +
                                "CustomerApi/getDelCustomerList" +
                                "?_systemId=" + acc_system +
                                "&_dateTime=" + dateTime;

            }
            break;
            case "ChatMasters": {
                sync_Url =
                        url +
                                "CustomerApi/getCustomerList" +
                                "?_userId=" + userId +
                                "&_systemId=" + acc_system +
                                "&_dateTime=" + dateTime;
            }
            break;
            case "ChatMessages": {
                sync_Url =
                        url +
                                "ChatApi/sync_ChatMessages" +
                                "?_userId=" + userId +
                                "&_dateTime=" + dateTime;
            }
            break;

        }


        if (!sync_Url.equals("")) {
            Log.d(TAG, "sync_Url " + sync_Url);

            // sync_Url is assigned more than once, so the listeners cannot capture it; this final
            // copy lets them log the URL that was sent.
            final String finalUrl = sync_Url;
            MyVolleyRequest vr = new MyVolleyRequest(context, sync_Url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: finalUrl: " + finalUrl);
                    Log.d(TAG, "onResponse: response  : " + response);
                    try {
                        MyResponse myResponse = MyResponse.parse(context, Constant.URL, Constant.Acc_system, "", response);

                        // Reached only when parse throws no JSONException. A failed parse or an
                        // error reply stored nothing, so the stored stamp stays unchanged and the
                        // next sync asks again.
                        if (myResponse.getMeta().getErrorCode() <= 0) {
                            // lastUpdate is the stamp passed in by the caller, not one taken from
                            // the response, and it is stored only after the server reports no
                            // error.
                            LastUpdateTable lastUpdateTable = new LastUpdateTable(tableName, lastUpdate);
                            updateLastUpdateTable(lastUpdateTable);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after both a parsed reply and a caught parse failure, so the flag is
                    // cleared whatever the reply held; for "Del_Customers" syncEnded has no case
                    // and clears nothing.
                    syncEnded(tableName);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onErrorResponse: " + error + "  " + finalUrl);
                    syncEnded(tableName);

                }
            });
            // The request runs asynchronously, so syncTable returns before either listener runs.
            MyVolleySingleton.getInstance(context).getRequestQueue().add(vr);

        }

    }
}
