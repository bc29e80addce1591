package dotis.ir.IGT;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dotis.ir.IGT.activity.MainActivity;
import dotis.ir.IGT.activity.general.TestAct;
import dotis.ir.IGT.activity.inbox.DetailInboxActivity;
import dotis.ir.IGT.activity.inbox.InboxActivity;
import dotis.ir.IGT.adapter.inbox.InboxAdapter;
import dotis.ir.IGT.chat.activity.ChatActivity;
import dotis.ir.IGT.chat.controller.ChatMessageController;
import dotis.ir.IGT.chat.model.ChatAttachModel;
import dotis.ir.IGT.chat.model.ChatMessageModel;
import dotis.ir.IGT.helper.services.NewMessageService;
import dotis.ir.IGT.sync.DBHelper;
import dotis.ir.IGT.sync.FirstRun;
import dotis.ir.IGT.sync.SyncController;
import dotis.ir.IGT.view.Constant;
import dotis.ir.IGT.volley.MyVolleySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inbox items and messages the operator posts reach SQLite through the app's
 * sync (SyncController, FirstRun, TestAct, a push), show in the inbox, open and are marked read;
 * the new-message notification and badge.
 */
public class InboxSyncTest extends AppTestBase {
    private static final String BADGE = "me.leolin.shortcutbadger.BADGE_COUNT_UPDATE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** The operator's item comes in through SyncController and MyResponse. */
    @Test
    public void operatorInboxItemArrivesBySyncOpensAndIsMarkedRead() throws Exception {
        started(signIn());
        String text = "Price list " + System.nanoTime();
        int serverId = server.postFromOperator(2, text, "Prices", true, "inbox1.png");
        syncAll();
        waitFor(() -> row(true, text) != null);

        InboxActivity inbox = launch(InboxActivity.class, new Intent(app, InboxActivity.class)
                .putExtra(InboxActivity.ARG_DRAWING_START_LOCATION, 200)).get();
        View item = rowWithText(inbox.findViewById(R.id.rvInbox), text);
        assertEquals("Prices", ((TextView) item.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.imgAttach).getVisibility());
        item.findViewById(R.id.txt_more).performClick();

        Intent open = started(inbox);
        assertEquals(DetailInboxActivity.class.getName(), open.getComponent().getClassName());
        DetailInboxActivity detail = launch(DetailInboxActivity.class, open).get();
        rowWithText(detail.findViewById(R.id.reyclerview_inbox_list), text);
        waitFor(() -> serverReadBy(serverId) == 2);
        assertEquals(2, row(true, text).getReadCustomerId());
    }

    /**
     * The open inbox takes a newly synced item from the LiveData once, and a re-sent (read) copy in
     * place; opened empty, it hides its empty notice once the item is listed.
     */
    @Test
    public void openInboxMergesSyncedItemsWithoutDuplicates() throws Exception {
        started(signIn());
        InboxActivity inbox = launch(InboxActivity.class, new Intent(app, InboxActivity.class)).get();
        RecyclerView list = inbox.findViewById(R.id.rvInbox);
        String text = "Live item " + System.nanoTime();
        int serverId = server.postFromOperator(2, text, "Live", true, "");
        new FirstRun(app);
        rowWithText(list, text);
        assertEquals(View.GONE, inbox.findViewById(R.id.empty_view).getVisibility());
        int count = list.getAdapter().getItemCount();

        read(serverId);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor(() -> row(true, text).getReadCustomerId() == 2 && list.getAdapter().getItemCount() == count);
    }

    /** MainActivity's FirstRun syncs at once and again on its 10 s timer. */
    @Test
    public void firstRunFromMainActivitySyncsOnItsTimer() throws Exception {
        Intent home = started(signIn());
        String first = "Timer one " + System.nanoTime();
        server.postFromOperator(2, first, "", false, "");
        launch(MainActivity.class, home);
        waitFor(() -> row(false, first) != null);

        String second = "Timer two " + System.nanoTime();
        server.postFromOperator(2, second, "", false, "");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor(() -> row(false, second) != null);
    }

    /**
     * The ChatMessages flag is shared: a second SyncController sends nothing while the first one's
     * request runs, and a failed request clears it, so the next sync sends again.
     */
    @Test
    public void runningFlagIsSharedAndAFailedSyncClearsIt() throws Exception {
        started(signIn());
        List<String> urls = new ArrayList<>();
        RequestQueue.RequestFinishedListener<Object> listener = r -> urls.add(r.getUrl());
        RequestQueue queue = MyVolleySingleton.getInstance(app).getRequestQueue();
        queue.addRequestFinishedListener(listener);
        try {
            String first = "Flag one " + System.nanoTime();
            server.postFromOperator(2, first, "", false, "");
            syncAll();
            syncAll();
            waitFor(() -> row(false, first) != null);
            assertEquals(1, urls.stream().filter(u -> u.contains("getLastUpdate")).count());

            pointAt("http://127.0.0.1:1");
            syncAll();
            waitFor(() -> urls.stream().anyMatch(u -> u.startsWith("http://127.0.0.1:1/")));
            pointAt(server.baseUrl());
            String second = "Flag two " + System.nanoTime();
            server.postFromOperator(2, second, "", false, "");
            syncAll();
            waitFor(() -> row(false, second) != null);
            assertEquals(2, urls.stream().filter(u -> u.startsWith(Constant.URL + "PublicApi/getLastUpdate")).count());
        } finally {
            queue.removeRequestFinishedListener(listener);
        }
    }

    /** TestAct syncs on its own 30 s loop; one back press only warns, two within 2 s close the app. */
    @Test
    public void testActSyncsOnItsLoopAndExitsOnDoubleBack() throws Exception {
        started(signIn());
        String first = "Loop one " + System.nanoTime();
        server.postFromOperator(2, first, "", false, "");
        TestAct act = launch(TestAct.class, new Intent(app, TestAct.class)).get();
        waitFor(() -> row(false, first) != null);
        String second = "Loop two " + System.nanoTime();
        server.postFromOperator(2, second, "", false, "");
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor(() -> row(false, second) != null);

        act.onBackPressed();
        assertFalse(act.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        act.onBackPressed();
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    /** A push through the OneSignal stand-in, after an earlier sync brought rows in, syncs and is shown tinted. */
    @Test
    public void pushSyncsAndShowsTintedNotification() throws Exception {
        started(signIn());
        String earlier = "Before push " + System.nanoTime();
        server.postFromOperator(2, earlier, "", false, "");
        syncAll();
        waitFor(() -> row(false, earlier) != null);
        String text = "Pushed " + System.nanoTime();
        server.postFromOperator(2, text, "", false, "");
        OneSignal.notificationReceived(app, new JSONObject().put("title", "IGT").put("alert", text));

        Notification shown = null;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (text.equals(n.extras.getString(NotificationCompat.EXTRA_TEXT))) {
                shown = n;
            }
        }
        assertNotNull(shown);
        assertEquals(app.getColor(R.color.colorPrimary), shown.color);
        waitFor(() -> row(false, text) != null);
    }

    /** A received message saved by sync starts NewMessageService: notification and badge, cleared by chat and inbox. */
    @Test
    public void newMessageNotificationAndBadgeClearedByChatAndInbox() throws Exception {
        started(signIn());
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "test.launcher";
        launcher.activityInfo.name = "test.launcher.Badge";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE), launcher);
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        String text = "Notify " + System.nanoTime();
        server.postFromOperator(2, text, "", false, "");
        server.postFromOperator(2, text, "Notice", true, "");
        syncAll();
        waitFor(() -> row(true, text) != null && row(false, text) != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NewMessageService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(NewMessageService.class, started).create().startCommand(0, 1);
        assertNotNull(shadowOf(manager).getNotification(DBHelper.MainNotificationID));
        assertTrue(lastBadge() > 0);

        ActivityController<ChatActivity> chat = launch(ChatActivity.class, new Intent(app, ChatActivity.class));
        assertNull(shadowOf(manager).getNotification(DBHelper.MainNotificationID));
        assertEquals(0, lastBadge());
        runNewMessageService();
        assertNull(shadowOf(manager).getNotification(DBHelper.MainNotificationID));
        chat.pause().stop().destroy();

        runNewMessageService();
        assertNotNull(shadowOf(manager).getNotification(DBHelper.MainNotificationID));
        launch(DetailInboxActivity.class, new Intent(app, DetailInboxActivity.class)
                .putExtra("id", 0).putExtra("list", (java.io.Serializable) row(true, text)));
        assertNull(shadowOf(manager).getNotification(DBHelper.MainNotificationID));
        assertEquals(0, lastBadge());
    }

    /** The detail screen opens with no logged-in session, and closing it unregisters its receiver. */
    @Test
    public void detailOpensSignedOutAndUnregistersItsReceiver() throws Exception {
        started(signIn());
        String text = "Signed out " + System.nanoTime();
        server.postFromOperator(2, text, "Out", true, "");
        syncAll();
        waitFor(() -> row(true, text) != null);
        new dotis.ir.IGT.helper.Login_Session(app).logoutUser();
        ActivityController<DetailInboxActivity> detail = launch(DetailInboxActivity.class, new Intent(app, DetailInboxActivity.class)
                .putExtra("id", 0).putExtra("list", (java.io.Serializable) row(true, text)));
        rowWithText(detail.get().findViewById(R.id.reyclerview_inbox_list), text);
        detail.pause().stop().destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() instanceof dotis.ir.IGT.utils.NetworkStateReceiver));
    }

    /** Once TestAct is destroyed, its 30 s loop queues no further sync. */
    @Test
    public void testActStopsItsLoopWhenDestroyed() throws Exception {
        started(signIn());
        String text = "Last loop " + System.nanoTime();
        server.postFromOperator(2, text, "", false, "");
        ActivityController<TestAct> act = launch(TestAct.class, new Intent(app, TestAct.class));
        waitFor(() -> row(false, text) != null && !new dotis.ir.IGT.chat.helper.ChatMessageCheckRunning(app).isRunning());
        act.pause().stop().destroy();
        List<String> urls = new ArrayList<>();
        RequestQueue.RequestEventListener listener = (request, event) -> urls.add(request.getUrl());
        RequestQueue queue = MyVolleySingleton.getInstance(app).getRequestQueue();
        queue.addRequestEventListener(listener);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        queue.removeRequestEventListener(listener);
        assertEquals(new ArrayList<String>(), urls);
    }

    /**
     * Once the last version's database is upgraded, a customer's code and phone
     * number and a synced chat text keep their leading zeros.
     */
    @Test
    public void upgradedDatabaseKeepsLeadingZeros() throws Exception {
        android.database.sqlite.SQLiteDatabase old = app.openOrCreateDatabase("IGT.db", 0, null);
        old.execSQL(dotis.ir.IGT.chat.model.CustomerModel.CREATE_Table.replace("TEXT", "Srting"));
        old.setVersion(79);
        old.close();
        started(signIn());
        DBHelper db = new DBHelper(app);
        db.CustomerAdd(new ArrayList<>(List.of(new dotis.ir.IGT.chat.model.CustomerModel(
                7, "0042", "Ali", 0, "", "", "", "09121234567", "", "", 0.0, 0.0))));
        android.database.Cursor c = db.OpenQuery("select Code, Tel from Customers where CustomerId=7");
        assertTrue(c.moveToFirst());
        assertEquals("0042|09121234567", c.getString(0) + "|" + c.getString(1));
        c.close();

        String text = "00" + System.nanoTime();
        server.postFromOperator(2, text, "", false, "");
        syncAll();
        waitFor(() -> row(false, text) != null);
    }

    /**
     * FirstRun built twice runs one polling loop, and its tick while the sync
     * still runs (here a server that never answers) sends no second request.
     */
    @Test
    public void oneLoopWhoseTickSkipsARunningSync() throws Exception {
        java.net.ServerSocket silent = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
        pointAt("http://127.0.0.1:" + silent.getLocalPort());
        new FirstRun(app);
        new FirstRun(app);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        silent.close();
        long syncs = syncLogs("TableName: all"), sent = syncLogs("getLastUpdateTableAll");
        waitFor(() -> !new dotis.ir.IGT.chat.helper.ChatMessageCheckRunning(app).isRunning());
        assertEquals("syncs 2, sent 1", "syncs " + syncs + ", sent " + sent);
    }

    /** A chat-masters sync asks for their own stamp, so its flag is cleared when it ends. */
    @Test
    public void chatMastersSyncEndsAndClearsItsFlag() throws Exception {
        new SyncController(app).sync(Constant.URL, Constant.Acc_system, Constant.URLImage, Constant.URLImgProduct, "ChatMasters");
        waitFor(() -> !new dotis.ir.IGT.chat.helper.ChatMasterCheckRunning(app).isRunning());
    }

    /** An error reply to the message sync (signed out) stores no stamp, so a later sync fetches the message. */
    @Test
    public void errorReplyLeavesTheStampForTheNextSync() throws Exception {
        String text = "Signed out " + System.nanoTime();
        server.postFromOperator(2, text, "", false, "");
        syncAll();
        waitFor(() -> !new dotis.ir.IGT.chat.helper.ChatMessageCheckRunning(app).isRunning());
        started(signIn());
        syncAll();
        waitFor(() -> row(false, text) != null);
    }

    private static long syncLogs(String start) {
        return org.robolectric.shadows.ShadowLog.getLogsForTag("sync").stream().filter(l -> l.msg.startsWith(start)).count();
    }

    /**
     * A message whose attachment has no file URL is listed, without the attachment icon; a tap
     * while the list waits for its next layout is ignored.
     */
    @Test
    public void attachmentWithoutFileUrlShowsNoIcon() throws Exception {
        started(signIn());
        InboxActivity inbox = launch(InboxActivity.class, new Intent(app, InboxActivity.class)).get();
        RecyclerView list = inbox.findViewById(R.id.rvInbox);
        String text = "No file " + System.nanoTime();
        ArrayList<ChatMessageModel> items = new ArrayList<>();
        items.add(new ChatMessageModel(0, 0, 0, null, -99, text, new ChatAttachModel(0, 0, 0, 20, "", "a.pdf", "pdf", 0, null),
                null, "1397/01/01", "10:00", 0, "Notice"));
        list.setAdapter(new InboxAdapter(inbox, items, inbox));
        View row = rowWithText(list, text);
        assertEquals(View.GONE, row.findViewById(R.id.imgAttach).getVisibility());
        list.getAdapter().notifyDataSetChanged();
        row.findViewById(R.id.txt_more).performClick();
    }

    /**
     * Starts a screen; @After closes it, so no observer of the shared LiveData and no "active" flag
     * outlives the test.
     */
    private <T extends android.app.Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private void syncAll() {
        new SyncController(app).sync(Constant.URL, Constant.Acc_system, Constant.URLImage, Constant.URLImgProduct, "all");
    }

    /** The local row (inbox item or chat message) whose text contains the given one, or null. */
    private ChatMessageModel row(boolean inbox, String text) {
        for (ChatMessageModel m : new ChatMessageController(app).getMessageLis(inbox)) {
            if (m.getText().contains(text)) {
                return m;
            }
        }
        return null;
    }

    /** The server's ReadCustomerId of a message, as its sync answers it. */
    private static int serverReadBy(int serverId) throws Exception {
        JSONArray rows = get("ChatApi/sync_ChatMessages?_userId=2&_dateTime=0").getJSONArray("result");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("ChatMessageId") == serverId) {
                return rows.getJSONObject(i).getInt("ReadCustomerId");
            }
        }
        return -1;
    }

    /** Marks the message read on the server, as DetailInboxActivity's ReadMsg does on a device. */
    private static void read(int serverId) throws Exception {
        get("ChatApi/ReadMsg?_custId=2&_chatMessageId=" + serverId);
    }

    private static JSONObject get(String path) throws Exception {
        String reply = new String(new java.net.URL(Constant.URL + path).openStream().readAllBytes(), "UTF-8");
        return new JSONObject(reply).getJSONObject("Data");
    }

    /** Runs NewMessageService as the next sync that saves a received message starts it. */
    private void runNewMessageService() {
        Robolectric.buildService(NewMessageService.class, new Intent(app, NewMessageService.class)).create().startCommand(0, 1);
    }

    /** The count of the last badge broadcast to the launcher. */
    private int lastBadge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BADGE.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }
}
