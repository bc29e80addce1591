/*
 * Drives the chat screen end to end under Robolectric against the local server held in `server`.
 * Each test signs in, often seeds messages with `server.postFromOperator`, opens ChatActivity and
 * then checks the same message in three places: the list the screen shows (read by reflection),
 * the local store read through a fresh ChatMessageController, and the server's copy fetched from
 * its sync endpoint. Results that arrive later are polled with `waitFor` rather than checked at
 * once. `pointAt` moves the app between the live server and a refused port to force failed sends
 * and uploads. The last two tests drive the raw uploader and the list adapter on their own,
 * without the chat screen.
 */
package dotis.ir.IGT;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import dotis.ir.IGT.chat.activity.ChatActivity;
import dotis.ir.IGT.chat.adapter.MessageeListAdapter;
import dotis.ir.IGT.chat.controller.ChatMessageController;
import dotis.ir.IGT.chat.helper.FileUtil;
import dotis.ir.IGT.chat.helper.UploadFileToServer;
import dotis.ir.IGT.chat.model.ChatAttachModel;
import dotis.ir.IGT.chat.model.ChatMessageModel;
import dotis.ir.IGT.chat.utils.ChatConstant;
import dotis.ir.IGT.chat.viewModel.ForwardMessageViewModel;
import dotis.ir.IGT.sync.SyncController;
import dotis.ir.IGT.view.Constant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The support chat against the server stand-in, and the chat-data rules they rest on. */
public class ChatTest extends AppTestBase {

    /**
     * A base-36 nanosecond suffix added to every text and file name, so a test finds its own rows
     * by exact match and not rows that other tests left in the store or on the server.
     */
    private final String u = Long.toString(System.nanoTime(), 36);
    /**
     * The controller of the chat that openChat last built. It stays null until then, so the
     * teardown skips tests that never opened a chat.
     */
    private ActivityController<ChatActivity> opened;

    /** The chat as the home tile opens it: no extras. */
    private ChatActivity openChat() {
        // setup() runs create, start, postCreate, resume and visible in order, so the chat is
        // already resumed when the handle is returned.
        opened = Robolectric.buildActivity(ChatActivity.class).setup();
        return opened.get();
    }

    /** A chat left open would take the next test's live updates (its observer empties the shared list). */
    @After
    public void closeChat() {
        if (opened != null) opened.pause().stop().destroy();
    }

    /**
     * One message's whole life. The operator message is reported read on open and arrives by sync.
     * The customer then sends a text, sends a reply quoting the operator, edits the text in place
     * and finally deletes it, and each step is checked on the server and in the local store.
     */
    @Test
    public void sendReplyEditDeleteMarkReadAndReceiveBySync() throws Exception {
        signIn();
        // postFromOperator returns the new message's server id. The later tests show the other
        // arguments: text, title, an inbox flag and an image name, for customer 2.
        int op = server.postFromOperator(2, "op " + u, "", false, "");
        ChatActivity chat = openChat();
        // Opening the chat reports it read: the server marks the operator's message.
        waitFor(() -> onServer(op).getInt("ReadCustomerId") == 2);

        // Opening the chat does not bring this message into the list. The test syncs and then
        // polls the shown list until the text appears.
        sync();
        waitFor(() -> pos(chat, "op " + u) >= 0);
        View opRow = itemView(chat, pos(chat, "op " + u));
        // The operator's row must be laid out with the received-message view type, not the sent
        // one.
        assertEquals(ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED, list(chat).getAdapter().getItemViewType(pos(chat, "op " + u)));
        assertEquals("op " + u, ((TextView) opRow.findViewById(R.id.tvComment)).getText().toString());

        send(chat, "hi " + u);
        // The row is stored before the server answers, so its server id is polled until it turns
        // positive, which means the server accepted it.
        waitFor(() -> row("hi " + u).getServerChatMessageId() > 0);
        int hi = row("hi " + u).getServerChatMessageId();
        assertEquals("hi " + u, onServer(hi).getString("Txt"));

        // The first option makes the next send a reply. The server then stores the operator
        // message's id as ForwardChatMessageId, and the local row keeps a quote with that id and
        // the quoted text.
        option(chat, pos(chat, "op " + u), R.string.option1);
        send(chat, "re " + u);
        waitFor(() -> row("re " + u).getServerChatMessageId() > 0);
        assertEquals(op, onServer(row("re " + u).getServerChatMessageId()).getInt("ForwardChatMessageId"));
        assertEquals(op, row("re " + u).getForwardMessage().getServerMessageId());
        assertEquals("op " + u, row("re " + u).getForwardMessage().getText());

        // The third option loads the message text back into the box. Sending then replaces the
        // text under the same server id, and no stored row keeps the old text.
        option(chat, pos(chat, "hi " + u), R.string.option3);
        EditText box = chat.findViewById(R.id.edt_chatbox);
        assertEquals("hi " + u, box.getText().toString());
        send(chat, "hi2 " + u);
        waitFor(() -> row("hi2 " + u) != null);
        // The edited row keeps the original server id `hi`, which shows the edit replaced the
        // message rather than creating a new one.
        assertEquals(hi, row("hi2 " + u).getServerChatMessageId());
        assertEquals("hi2 " + u, onServer(hi).getString("Txt"));
        assertNull(row("hi " + u));

        // The sixth option deletes the message. The wait is on the local store, and then the
        // server and the shown list must also have lost it.
        option(chat, pos(chat, "hi2 " + u), R.string.option6);
        waitFor(() -> row("hi2 " + u) == null);
        assertNull(onServer(hi));
        assertEquals(-1, pos(chat, "hi2 " + u));
    }

    /**
     * A sent file must reach the server byte for byte. A received image must be downloaded when
     * tapped, then opened with an ACTION_VIEW intent once it is on disk.
     */
    @Test
    public void sendFileAndOpenReceivedFile() throws Exception {
        signIn();
        ChatActivity chat = openChat();
        // The file is written to the app's cache so the chat can read it at the path given as
        // originalPath.
        File doc = new File(chat.getCacheDir(), "doc" + u + ".txt");
        Files.write(doc.toPath(), ("text " + u).getBytes("UTF-8"));
        ChosenFile chosen = new ChosenFile();
        chosen.setOriginalPath(doc.getPath());
        chosen.setDisplayName(doc.getName());
        chosen.setMimeType("text/plain");
        chosen.setSize(doc.length());
        // This calls the picker callback directly, so no system picker is involved; the chosen
        // file carries the same fields a picker fills in.
        chat.onFilesChosen(Collections.singletonList(chosen));

        // A file row has no text, so it is found by its attachment name. It is null until stored,
        // which is why null is checked before the server id is read.
        waitFor(() -> row(doc.getName()) != null && row(doc.getName()).getServerChatMessageId() > 0);
        ChatMessageModel sent = row(doc.getName());
        JSONObject stored = onServer(sent.getServerChatMessageId());
        assertEquals(ChatConstant.VIEW_TYPE_MESSAGE_SENT_File, stored.getInt("Type"));
        assertEquals(stored.getJSONObject("ChatAttach").getString("FileUrl"), sent.getChatAttach().getFileUrl());
        // The attachment URL is relative, so it is appended to the server's base URL; the bytes
        // downloaded from there must equal the original file.
        assertArrayEquals(Files.readAllBytes(doc.toPath()), fetch(server.baseUrl() + sent.getChatAttach().getFileUrl()));
        // The sender's own file still has its local copy, so checkFileExist reports FileExist
        // without any download.
        assertEquals(ChatConstant.FileExist, FileUtil.checkFileExist(sent));

        int op = server.postFromOperator(2, "", "", false, "p1.png");
        sync();
        waitFor(() -> posOf(chat, op) >= 0);
        int p = posOf(chat, op);
        ChatMessageModel received = shown(chat).get(p);
        assertEquals(ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Image, received.getType());
        // A freshly synced image has only a URL and no local file, so its state is
        // FileShouldDownload.
        assertEquals(ChatConstant.FileShouldDownload, FileUtil.checkFileExist(received));

        // DownloadClick takes the row's current state. With FileShouldDownload it fetches the file
        // and fills in the local path on the shown model, which is the value the test polls.
        chat.DownloadClick(p, ChatConstant.FileShouldDownload);
        waitFor(() -> !received.getChatAttach().getFilePath().isEmpty());
        File got = new File(received.getChatAttach().getFilePath());
        // The downloaded bytes must equal the image the server serves from stubs/server/images.
        // That path is relative to the test's working directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/images/p1.png").toPath()), Files.readAllBytes(got.toPath()));
        // The path is saved in the store too, not only on the shown model, so it survives a reload
        // of the list.
        assertEquals(got.getPath(), rowById(op).getChatAttach().getFilePath());
        assertEquals(ChatConstant.FileExist, FileUtil.checkFileExist(received));

        // The same entry called with FileExist opens the file instead of downloading it. The
        // started intent has the PNG MIME type and a URI that ends in the downloaded file's name.
        chat.DownloadClick(p, ChatConstant.FileExist);
        Intent view = started(chat);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        assertTrue(view.getData().toString(), view.getData().toString().endsWith(got.getName()));
    }

    /**
     * A send that fails, whether the server answers with an error or nobody is listening, leaves
     * the row stored with server id -1. Tapping the row's status icon sends it again.
     */
    @Test
    public void failedSendIsMarkedAndRetried() throws Exception {
        signIn();
        ChatActivity chat = openChat();
        // A server error reply: the app lets through an em space, which the server calls empty.
        send(chat, "\u2003");
        // The server's error reply must still leave the row on screen and in the store, marked
        // with -1, not dropped.
        waitFor(() -> row("\u2003").getServerChatMessageId() == -1);

        // closedPort returns a port that was free a moment ago, so connections to it are refused
        // and the send fails.
        pointAt("http://127.0.0.1:" + closedPort());
        send(chat, "lost " + u);
        waitFor(() -> row("lost " + u).getServerChatMessageId() == -1);
        // The shown list must carry the same -1 as the store, since the retry icon is drawn from
        // the shown row.
        assertEquals(-1, shown(chat).get(pos(chat, "lost " + u)).getServerChatMessageId());

        // The refresh icon on the failed row sends it again.
        pointAt(server.baseUrl());
        itemView(chat, pos(chat, "lost " + u)).findViewById(R.id.img_message_status).performClick();
        // After the retry the same row gets a positive id, and the server holds its text.
        waitFor(() -> row("lost " + u).getServerChatMessageId() > 0);
        assertEquals("lost " + u, onServer(row("lost " + u).getServerChatMessageId()).getString("Txt"));
    }

    /**
     * An image upload that cannot connect leaves the row with server id -2 and in the
     * FileShouldUpload state. Once the server is reachable again, tapping the row's file button
     * uploads it.
     */
    @Test
    public void failedUploadIsLeftToUploadAgain() throws Exception {
        signIn();
        ChatActivity chat = openChat();
        // A copy under a unique name, so that row() finds only this test's upload.
        File png = new File(chat.getCacheDir(), "pic" + u + ".png");
        Files.copy(new File("stubs/server/images/p2.png").toPath(), png.toPath());
        ChosenImage chosen = new ChosenImage();
        chosen.setOriginalPath(png.getPath());
        chosen.setDisplayName(png.getName());
        chosen.setMimeType("image/png");
        chosen.setSize(png.length());

        pointAt("http://127.0.0.1:" + closedPort());
        chat.onImagesChosen(Collections.singletonList(chosen));
        // The wait is for -2, the value the row holds after a failed upload, and not for the -1 a
        // failed text send gives.
        waitFor(() -> row(png.getName()) != null && row(png.getName()).getServerChatMessageId() == -2);
        assertEquals(ChatConstant.VIEW_TYPE_MESSAGE_SENT_Image, row(png.getName()).getType());
        assertEquals(ChatConstant.FileShouldUpload, FileUtil.checkFileExist(row(png.getName())));

        pointAt(server.baseUrl());
        // The same file_download view serves both directions; on a row in FileShouldUpload it
        // uploads the image again.
        itemView(chat, pos(chat, png.getName())).findViewById(R.id.file_download).performClick();
        waitFor(() -> row(png.getName()).getServerChatMessageId() > 0);
        ChatMessageModel sent = row(png.getName());
        assertEquals(ChatConstant.VIEW_TYPE_MESSAGE_SENT_Image, onServer(sent.getServerChatMessageId()).getInt("Type"));
        // After a successful upload, the server stores the image type and the row's state becomes
        // FileExist.
        assertEquals(ChatConstant.FileExist, FileUtil.checkFileExist(sent));
    }

    /**
     * A sync must store each operator message with its own kind, keep the customer's reply linked
     * to the local row it quotes, and keep inbox messages out of the chat list. Opening the chat
     * then marks only the received rows as read.
     */
    @Test
    public void syncedRowsKeepTheirKindReplyLinkAndAreMarkedReadOnOpen() throws Exception {
        signIn();
        int text = server.postFromOperator(2, "t " + u, "", false, "");
        int image = server.postFromOperator(2, "", "", false, "p2.png");
        int inbox = server.postFromOperator(2, "b " + u, "title " + u, true, "");
        // The customer's reply is posted straight to the save endpoint, bypassing the app, so only
        // the sync can bring it into the store. `_forwardChatMessageId` makes it a reply to
        // `text`, and the new id is read from Data.result.MsgSrvId.
        int mine = new JSONObject(new String(fetch(Constant.URL + "ChatApi/ChatMessagesSave?_userId=2&_txt=r" + u
                + "&_forwardChatMessageId=" + text), "UTF-8")).getJSONObject("Data").getJSONObject("result").getInt("MsgSrvId");

        sync();
        // Only the reply row is awaited; the other rows are read right after without waiting.
        waitFor(() -> rowById(mine) != null);
        assertEquals(ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED, rowById(text).getType());
        // Before the chat is opened, the received text is still unread locally: ReadCustomerId is
        // 0.
        assertEquals(0, rowById(text).getReadCustomerId());
        assertEquals(ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Image, rowById(image).getType());
        assertEquals("/Content/Images/p2.png", rowById(image).getChatAttach().getFileUrl());
        assertEquals(ChatConstant.VIEW_TYPE_MESSAGE_SENT, rowById(mine).getType());
        assertEquals(text, rowById(mine).getForwardMessage().getServerMessageId());
        // The quote holds both the quoted row's server id and its local id, so it points at the
        // stored row as well as the server message.
        assertEquals(rowById(text).getChatMessageId(), rowById(mine).getForwardMessage().getMessageId());
        assertEquals("t " + u, rowById(mine).getForwardMessage().getText());
        ChatMessageModel item = null;
        // getMessageLis(true) returns the inbox rows, which the false list used by rowById leaves
        // out, as the assertNull below checks.
        for (ChatMessageModel m : controller().getMessageLis(true)) if (m.getServerChatMessageId() == inbox) item = m;
        assertEquals(ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Inbox, item.getType());
        assertEquals("title " + u, item.getTitle());
        assertNull(rowById(inbox));

        // Opening the chat marks the received rows read locally as well.
        ChatActivity chat = openChat();
        // Opening sets ReadCustomerId to customer 2 on received rows. The customer's own row stays
        // at 0.
        assertEquals(2, rowById(text).getReadCustomerId());
        assertEquals(0, rowById(mine).getReadCustomerId());
        assertEquals(ChatConstant.VIEW_TYPE_MESSAGE_RECEIVED_Image, list(chat).getAdapter().getItemViewType(posOf(chat, image)));
    }

    /**
     * A reply cleared before sending must go out as a plain message, which the server shows as
     * ForwardChatMessageId -1. Images picked together must each be sent.
     */
    @Test
    public void clearedReplyIsNotSentAndEveryPickedImageIsSent() throws Exception {
        signIn();
        int op = server.postFromOperator(2, "q " + u, "", false, "");
        ChatActivity chat = openChat();
        sync();
        waitFor(() -> pos(chat, "q " + u) >= 0);
        option(chat, pos(chat, "q " + u), R.string.option1);
        // Clearing the reply header drops the quote that the first option set.
        chat.findViewById(R.id.img_clear_reply).performClick();
        send(chat, "plain " + u);
        waitFor(() -> row("plain " + u).getServerChatMessageId() > 0);
        assertEquals(-1, onServer(row("plain " + u).getServerChatMessageId()).getInt("ForwardChatMessageId"));

        ArrayList<ChosenImage> picked = new ArrayList<>();
        // Two images under names that start with `u`, so each row is found by its own display
        // name.
        for (String name : new String[]{"p1.png", "p2.png"}) {
            File png = new File(chat.getCacheDir(), u + name);
            Files.copy(new File("stubs/server/images/" + name).toPath(), png.toPath());
            ChosenImage image = new ChosenImage();
            image.setOriginalPath(png.getPath());
            image.setDisplayName(png.getName());
            image.setMimeType("image/png");
            image.setSize(png.length());
            picked.add(image);
        }
        chat.onImagesChosen(picked);
        // Each image is awaited separately, so the test fails if either of the two never gets a
        // server id.
        for (ChosenImage image : picked) {
            waitFor(() -> row(image.getDisplayName()) != null && row(image.getDisplayName()).getServerChatMessageId() > 0);
        }
    }

    /**
     * Picture results that arrive after the screen was recreated must still be sent, and by the
     * new activity instance.
     */
    @Test
    public void pickedPhotosAreSentAfterTheScreenWasRecreated() throws Exception {
        signIn();
        ChatActivity chat = openChat();
        // clickItem(0) sets `pickerPath`. The test writes an image at that path itself, since the
        // first result below carries no data.
        chat.clickItem(0);
        File photo = new File((String) ReflectionHelpers.getField(chat, "pickerPath"));
        photo.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/images/p2.png").toPath(), photo.toPath());
        File picked = new File(chat.getCacheDir(), "g" + u + ".png");
        Files.copy(photo.toPath(), picked.toPath());
        // recreate() replaces the activity. `opened.get()` then returns the new instance, which is
        // the one result() calls.
        opened.recreate();
        // The first result has an empty intent, so its picture can only come from the file at
        // pickerPath. The second carries a file URI. The wait counts stored rows with a positive
        // server id and expects exactly 2.
        result(4222, new Intent());
        result(3111, new Intent().setData(android.net.Uri.fromFile(picked)));
        waitFor(() -> controller().getMessageLis(false).stream().filter(m -> m.getServerChatMessageId() > 0).count() == 2);
    }

    /**
     * The uploader is run directly, with no chat screen. Its result is the server's reply text,
     * which must parse as JSON with a Meta member.
     */
    @Test
    public void rawUploaderHandsBackTheServersReply() throws Exception {
        // A plain activity only supplies a context and a cache directory; no sign-in is needed.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        File raw = new File(activity.getCacheDir(), "raw" + u);
        Files.write(raw.toPath(), ("raw " + u).getBytes("UTF-8"));
        UploadFileToServer task = new UploadFileToServer(activity, raw.getPath(), raw.length());
        task.execute();
        // get blocks for at most 15 seconds and throws a TimeoutException after that, so a stuck
        // upload fails the test instead of hanging it.
        assertTrue(new JSONObject(task.get(15, java.util.concurrent.TimeUnit.SECONDS)).has("Meta"));
    }

    /**
     * Each holder must show its own row's data and report its own position and state on click,
     * even when several holders are created before any of them is bound.
     */
    @Test
    public void listRowsAreBoundToTheirOwnViews() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // The quote that rows 2 and 3 carry. Its text must show up in row 2's reply box.
        ForwardMessageViewModel quote = new ForwardMessageViewModel(1, 5, 1, "op", "quoted " + u, "");
        ArrayList<ChatMessageModel> rows = new ArrayList<>();
        // Six rows, each given as type, server id, read-by id, quote and file URL. Rows 0 to 2
        // carry files, and rows 2 and 3 carry the quote.
        rows.add(message(-99, 0, 0, null, "/a.txt"));
        rows.add(message(21, 0, 0, null, "/b.txt"));
        rows.add(message(21, 7, 0, quote, "/c.txt"));
        rows.add(message(11, 8, 0, quote, null));
        rows.add(message(10, 9, 2, null, null));
        rows.add(message(10, 10, 0, null, null));
        // The callback records download and item taps in the order they happen, so the final
        // assertion checks both the values and the sequence.
        ArrayList<String> calls = new ArrayList<>();
        MessageeListAdapter adapter = new MessageeListAdapter(activity, rows, new MessageeListAdapter.CLickerInterFace() {
            public void ReplyClick(int p) { }
            public void DownloadClick(int p, int state) { calls.add("download " + p + " " + state); }
            public void RetryClick(int p, int type) { }
            public void onMoreClick(View v, int p) { }
            public void itemClick(int type, int p) { calls.add("item " + type); }
        });
        // The inbox and received files at id 0 are bound before any sent row exists; the rest are
        // all created before they are bound, as the list may do.
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            h[i] = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            // Rows 0 and 1 are bound as soon as they are created. Rows 2 to 5 are all created in
            // this loop and bound only in the loop after it.
            if (i < 2) adapter.bindViewHolder(h[i], i);
        }
        // Late binding must not mix up holders; each one is bound to the position it was created
        // for.
        for (int i = 2; i < rows.size(); i++) adapter.bindViewHolder(h[i], i);

        View reply = h[2].itemView.findViewById(R.id.layout_reply_include);
        assertEquals(View.VISIBLE, reply.getVisibility());
        assertTrue(hasText(reply, "quoted " + u));
        // The download taps on rows 1 and 2 must report positions 1 and 2, each with state 1, and
        // the tap on row 4's layer must report its type 10.
        h[1].itemView.findViewById(R.id.file_download).performClick();
        h[2].itemView.findViewById(R.id.file_download).performClick();
        h[4].itemView.findViewById(R.id.layer_click).performClick();
        assertEquals(java.util.Arrays.asList("download 1 1", "download 2 1", "item 10"), calls);
    }

    // ---- helpers ----

    /** A chat row as the list gets it; with a file URL it carries a not yet downloaded attachment. */
    private static ChatMessageModel message(int type, int serverId, int readBy, ForwardMessageViewModel quote, String url) {
        // url.substring(1) drops the leading slash, so "/a.txt" becomes "a.txt". A null URL gives
        // a row with no attachment.
        ChatAttachModel attach = url == null ? null : new ChatAttachModel(0, 0, 0, 20, "", url.substring(1), "txt", 10, url);
        return new ChatMessageModel(serverId, readBy, serverId, quote, type, "t", attach, null, "", "", 0, "");
    }

    /** The result of the picker with this request code, as the recreated chat gets it. */
    private void result(int request, Intent data) {
        // onActivityResult is protected, so it is called by reflection on whatever instance the
        // controller holds now, always with RESULT_OK.
        ReflectionHelpers.callInstanceMethod(opened.get(), "onActivityResult", ClassParameter.from(int.class, request),
                ClassParameter.from(int.class, android.app.Activity.RESULT_OK), ClassParameter.from(Intent.class, data));
    }

    private static ChatMessageController controller() {
        // A new controller on every call, built on the application context, so no helper keeps
        // controller state between calls.
        return new ChatMessageController(RuntimeEnvironment.getApplication());
    }

    /** The sync the app's FirstRun runs. */
    private static void sync() {
        new SyncController(RuntimeEnvironment.getApplication())
                .sync(Constant.URL, Constant.Acc_system, Constant.URLImage, Constant.URLImgProduct, "all");
    }

    /** The stored chat row with this text, or with this attachment name; null if none. */
    private static ChatMessageModel row(String text) {
        // Only the chat list is searched, not the inbox. The first match wins, so texts must be
        // unique, and the suffix `u` ensures that.
        for (ChatMessageModel m : controller().getMessageLis(false)) {
            if (text.equals(m.getText()) || (m.getChatAttach() != null && text.equals(m.getChatAttach().getFileName()))) {
                return m;
            }
        }
        return null;
    }

    private static ChatMessageModel rowById(int serverId) {
        // The first stored row with this server id. The ids -1 and -2 can match more than one
        // failed row.
        for (ChatMessageModel m : controller().getMessageLis(false)) if (m.getServerChatMessageId() == serverId) return m;
        return null;
    }

    /** The message as the server now holds it, or null once deleted. */
    private static JSONObject onServer(int serverId) throws Exception {
        // Fetches all of customer 2's messages from the sync endpoint and searches Data.result by
        // ChatMessageId. A deleted message is missing from it, so null comes back.
        JSONArray all = new JSONObject(new String(fetch(server.baseUrl() + "/api/ChatApi/sync_ChatMessages?_userId=2&_dateTime=0"),
                "UTF-8")).getJSONObject("Data").getJSONArray("result");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("ChatMessageId") == serverId) return all.getJSONObject(i);
        }
        return null;
    }

    private static byte[] fetch(String url) throws Exception {
        // openStream throws on a connection failure or an error status, which fails the calling
        // test straight away.
        return new URL(url).openStream().readAllBytes();
    }

    private static int closedPort() throws Exception {
        // Port 0 makes the system choose a free port. Closing the socket straight away leaves
        // nothing listening there, so later connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The rows the chat screen shows. */
    private static ArrayList<ChatMessageModel> shown(ChatActivity chat) {
        // `messageList` is a private field of the activity, so it is read by reflection. Callers
        // take positions from it just before using them, because the list changes as updates
        // arrive.
        return ReflectionHelpers.getField(chat, "messageList");
    }

    private static int pos(ChatActivity chat, String text) {
        ArrayList<ChatMessageModel> rows = shown(chat);
        for (int i = 0; i < rows.size(); i++) {
            ChatMessageModel m = rows.get(i);
            // Matches by text or attachment name, like row(), but returns the index in the shown
            // list, or -1.
            if (text.equals(m.getText()) || (m.getChatAttach() != null && text.equals(m.getChatAttach().getFileName()))) return i;
        }
        return -1;
    }

    private static int posOf(ChatActivity chat, int serverId) {
        ArrayList<ChatMessageModel> rows = shown(chat);
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).getServerChatMessageId() == serverId) return i;
        return -1;
    }

    private static RecyclerView list(ChatActivity chat) {
        return chat.findViewById(R.id.reyclerview_message_list);
    }

    /** The laid-out row at this position, scrolled into view. */
    private static View itemView(ChatActivity chat, int pos) {
        // A row that is off screen has no view holder. The list is scrolled and the main looper
        // run so the row gets laid out; otherwise findViewHolderForAdapterPosition would return
        // null.
        list(chat).scrollToPosition(pos);
        ShadowLooper.idleMainLooper();
        return list(chat).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edt_chatbox)).setText(text);
        chat.findViewById(R.id.img_send).performClick();
    }

    /** Taps the row, then the option with this title in the item dialog. */
    private static void option(ChatActivity chat, int pos, int title) {
        // layer_click is the tap target laid over each row, and tapping it opens the options
        // dialog.
        itemView(chat, pos).findViewById(R.id.layer_click).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The looper is run after the dialog is taken so that its option list lays out and has
        // children.
        ShadowLooper.idleMainLooper();
        RecyclerView options = dialog.findViewById(R.id.lv_acc_list);
        String wanted = chat.getString(title);
        // Only children that are laid out are searched, so an option the list has not laid out
        // counts as missing.
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            if (wanted.equals(((TextView) option.findViewById(R.id.txt_option_title)).getText().toString())) {
                option.performClick();
                return;
            }
        }
        // Fails with the wanted title when no option in the dialog has it.
        throw new AssertionError("no option " + wanted);
    }
}
