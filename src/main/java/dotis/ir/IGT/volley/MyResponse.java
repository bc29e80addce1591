/*
 * Turns a server JSON reply into a Meta header plus a payload chosen by the header's type name.
 * parse reads the "Meta" object, and only when its error code is zero or below hands the "Data"
 * object to parseData. parseData reads the "result" entry as a list of models, a raw JSON object
 * or null, depending on the type. For the chat sync and table-update types it also passes the
 * received rows to ChatMessageController, ChatMasterController or LastUpdateTable before
 * returning, so parsing those replies has side effects beyond building the response.
 */
package dotis.ir.IGT.volley;

import android.content.Context;

import dotis.ir.IGT.chat.controller.ChatMasterController;
import dotis.ir.IGT.chat.controller.ChatMessageController;
import dotis.ir.IGT.model.Meta;
import dotis.ir.IGT.model.ProfileModel;
import dotis.ir.IGT.model.gallery.CategoryModel;
import dotis.ir.IGT.model.gallery.CommentsModel;
import dotis.ir.IGT.model.gallery.GalleryModel;
import dotis.ir.IGT.model.gallery.NewslettersModel;
import dotis.ir.IGT.model.management.AccYearModel;
import dotis.ir.IGT.model.management.DetailPrModel;
import dotis.ir.IGT.model.management.OrderSubList;
import dotis.ir.IGT.model.management.ProcessingPrModel;
import dotis.ir.IGT.model.management.spTypeModel;
import dotis.ir.IGT.sync.LastUpdateTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyResponse {

    /**
     * Zero is the success code, but parse itself accepts any error code at or below zero as
     * carrying data.
     */
    public static final int ERROR_CODE_SUCCESSFUL = 0;

    /**
     * Each string below is a type name matched exactly against Meta.getType() in parseData; the
     * private ones are referenced only inside this class.
     */
    public static final String GalleryList = "ProductGallery";
    public static final String ProductList = "ProductList";
    public static final String CommentList = "ImageComments";
    public static final String Credit = "Credit";
    public static final String ServiceList = "CustomerServices";
    public static final String AddComment = "AddComment";
    public static final String UploadAvatar = "UserUploadAvatar";
    public static final String UpdateProfile = "UpdateProfile";
    public static final String Sharj = "RequestOrder";
    public static final String AddLike = "Like";
    public static final String SendMsg = "ChatMsgSave";
    public static final String MsgUpload = "ChatMsgUpload";
    private static final String GetProfile = "UserProfile";
    private static final String EditProfile = "SaveProfile";
    private static final String CustomersList = "CustomerList";
    private static final String Newsletters = "Article";
    private static final String SignUp = "RegisterCustomer";
    private static final String LastUpdateTables = "LastUpdateTables";
    private static final String UpdateApp = "AppVer";
    private static final String RegService = "RegService";
    private static final String OrderList = "IGTOrderList";
    private static final String GalleryImageViewed = "ImageViewed";
    private static final String PreRegister = "PreRegister";
    private static final String ConfirmCode = "ConfirmCode";
    private static final String isCustomer = "AdmissionRequest";
    private static final String CheckLogin = "Login";
    private static final String ChatMsgEdt = "ChatMsgEdit";
    private static final String ChatMsgDel = "ChatMsgDel";
    private static final String Sync_ChatMessage = "ChatMessageList";
    private static final String Sync_ChatMaster = "Sync_ChatMaster";
    private static final String AccYearList = "IGTAccYearList";
    private static final String OrderProductList= "IGTProductList";
    private static final String OrderDtlList = "IGTOrderDtlList";
    private static final String OrderSubDtlList = "IGTOrderSubDtlList";
    private static final String OrderSummery = "IGTOrderSummary";
    private static final String ChatReadMsg = "ChatReadMsg";

    /**
     * Header of the reply; its error code decides whether the data section was parsed at all.
     */
    private final Meta meta;
    /**
     * Payload built by parseData: an ArrayList of models, a JSONObject, null, or a bare
     * placeholder Object when the error code is positive.
     */
    private final Object data;

    private MyResponse(Meta meta, Object data) {
        this.meta = meta;
        this.data = data;
    }

    /**
     * Throws JSONException if the text is not a JSON object or lacks "Meta", or, for a successful
     * code, if "Data" or its "result" is missing or the type is unknown; context, url and
     * acc_system matter only to the sync and table-update branches.
     */
    public static MyResponse parse(Context context, String url, int acc_system, String token, String json) throws JSONException {
        JSONObject responseObject = new JSONObject(json);

        Meta meta = Meta.parse(responseObject.getJSONObject("Meta").toString());

        // With error code 3, for example, the check below fails, parseData is never called and
        // getData returns this placeholder rather than null; with 0 or -1 the Data object is
        // parsed.
        Object data = new Object();
        if (meta.getErrorCode() <= 0) {
            data = parseData(context, url, acc_system, token, meta, responseObject.getJSONObject("Data"));
        }
        return new MyResponse(meta, data);
    }

    /**
     * Picks the handler by the type string from Meta; the branches that read a payload all take it
     * from the "result" key of dataObject.
     */
    private static Object parseData(Context context, String url, int acc_system, String token, Meta meta, JSONObject dataObject) throws JSONException {
        switch (meta.getType()) {
            // The two sync types store the received array through their controllers and return
            // null, so callers get no data back for them.
            case Sync_ChatMessage:
                JSONArray ChatMessages = dataObject.getJSONArray("result");
                ChatMessageController messageCont = new ChatMessageController(context);
                messageCont.SaveToDB(ChatMessages);
                return null;
            case Sync_ChatMaster:
                JSONArray ChatMasters = dataObject.getJSONArray("result");
                ChatMasterController.SaveToDB(context, ChatMasters);
                return null;
            // These request types return the "result" object unchanged for the caller to read its
            // fields.
            case Sharj:
            case SendMsg:
            case MsgUpload:
            case AddLike:
            case UploadAvatar:
            case PreRegister:
            case ConfirmCode:
            case isCustomer:
            case OrderSummery:
            case GalleryImageViewed:
            case SignUp:
            case UpdateProfile:
            case EditProfile:
            case RegService:
            case CheckLogin:
            case ChatMsgDel:
            case ChatMsgEdt:
            case Credit:
            case ChatReadMsg:
                return dataObject.getJSONObject("result");
            // Returns null without reading dataObject at all.
            case CustomersList:
                return null;
            // A single profile is parsed from the result's string form and wrapped in a
            // one-element list, the same shape the list-returning branches produce.
            case GetProfile:
                ArrayList<Object> profileList = new ArrayList<>();
                ProfileModel profileModel = ProfileModel.parse(dataObject.getString("result"));
                profileList.add(profileModel);
                return profileList;
            // Each array element is passed to the model's parse as a JSON string; an empty array
            // yields an empty list, and a missing "result" array throws JSONException.
            case GalleryList:
                JSONArray GalleryArray = dataObject.getJSONArray("result");
                ArrayList<Object> galleryList = new ArrayList<>();
                for (int i = 0; i < GalleryArray.length(); i++)
                    galleryList.add(GalleryModel.parse(GalleryArray.getString(i)));
                return galleryList;
            case ProductList:
                JSONArray productArray = dataObject.getJSONArray("result");
                ArrayList<Object> categoryList = new ArrayList<>();
                for (int i = 0; i < productArray.length(); i++)
                    categoryList.add(CategoryModel.parse(productArray.getString(i)));
                return categoryList;
            // AddComment shares this branch, so its reply is read as a full comment array rather
            // than a single object.
            case AddComment:
            case CommentList:
                JSONArray CommentArray = dataObject.getJSONArray("result");
                ArrayList<Object> commentList = new ArrayList<>();
                for (int i = 0; i < CommentArray.length(); i++)
                    commentList.add(CommentsModel.parse(CommentArray.getString(i)));
                return commentList;
            case Newsletters:
                JSONArray NewsArray = dataObject.getJSONArray("result");
                ArrayList<Object> newsletterList = new ArrayList<>();
                for (int i = 0; i < NewsArray.length(); i++)
                    newsletterList.add(NewslettersModel.parse(NewsArray.getString(i)));
                return newsletterList;
            // LastUpdateTable receives the context, url and acc_system and runs its update before
            // the same result object is returned to the caller.
            case LastUpdateTables:
                JSONObject updateObject = dataObject.getJSONObject("result");
                LastUpdateTable updateTable = new LastUpdateTable();
                updateTable.updateTables(context, url, acc_system, updateObject);
                return updateObject;
            case UpdateApp:
                return dataObject.getJSONObject("result");
            // The order and accounting-year branches below follow the same array-to-list pattern,
            // each with its own model parser.
            case OrderList:
                JSONArray OrderListArray = dataObject.getJSONArray("result");
                ArrayList<Object> orderList = new ArrayList<>();
                for (int i = 0; i < OrderListArray.length(); i++)
                    orderList.add(ProcessingPrModel.parse(OrderListArray.getString(i)));
                return orderList;
            case AccYearList:
                JSONArray AccYearListArray = dataObject.getJSONArray("result");
                ArrayList<Object> accYearList = new ArrayList<>();
                for (int i = 0; i < AccYearListArray.length(); i++)
                    accYearList.add(AccYearModel.parse(AccYearListArray.getString(i)));
                return accYearList;
            case OrderProductList:
                JSONArray OrderProductListArray = dataObject.getJSONArray("result");
                ArrayList<Object> orderProductList = new ArrayList<>();
                for (int i = 0; i < OrderProductListArray.length(); i++)
                    orderProductList.add(spTypeModel.parse(OrderProductListArray.getString(i)));
                return orderProductList;
            case OrderDtlList:
                JSONArray OrderDetailListArray = dataObject.getJSONArray("result");
                ArrayList<Object> orderDetailList = new ArrayList<>();
                for (int i = 0; i < OrderDetailListArray.length(); i++)
                    orderDetailList.add(DetailPrModel.parse(OrderDetailListArray.getString(i)));
                return orderDetailList;
            case OrderSubDtlList:
                JSONArray OrderSubListArray = dataObject.getJSONArray("result");
                ArrayList<Object> orderSubList = new ArrayList<>();
                for (int i = 0; i < OrderSubListArray.length(); i++)
                    orderSubList.add(OrderSubList.parse(OrderSubListArray.getString(i)));
                return orderSubList;
            // An unrecognised type throws here, and the exception propagates out of parse instead
            // of producing a response.
            default:
                throw new JSONException("Data object type not found");
        }
    }

    public Object getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }
}
