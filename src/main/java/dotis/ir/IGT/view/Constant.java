/*
 * Holds the relative endpoint paths, base addresses and integer codes shared across the app. The
 * path strings have no leading slash while URL ends in one, so they read as suffixes joined onto
 * URL. The int groups are fixed codes for menu types, admission-request states, order filters and
 * order-stage ids, so their numbers matter wherever they are compared or stored. The URL fields
 * and Acc_system are not final and can be reassigned at run time. Every other field is a
 * compile-time constant.
 */
package dotis.ir.IGT.view;

public class Constant
{
    public static final String LastUpdate="PublicApi/getLastUpdate";
    public static final String AccYearList="igtapi/AccYearList";
    public static final String CustomerList="CustomerApi/getCustomerList";
    public static final String DelCustomerList="CustomerApi/getDelCustomerList";
    public static final String orderList="igtapi/OrderList";

    public static final String isCustomer="CustomerApi/AdmissionRequest";

    public static final String SelectProductList="igtapi/ProductList";
    public static final String OrderSummary="igtapi/OrderSummary";
    public static final String OrderDtlList="igtapi/OrderDtlList";
    public static final String OrderSubDtlList="igtapi/OrderSubDtlList";


    /**
     * Unlike the surrounding constants this is mutable. It is a single static for the whole
     * process, so any assignment changes the value every later reader sees.
     */
    public static int Acc_system=1;



    public static final String SignUp = "UserApi/PreSignUp";
    public static final String Login = "UserApi/LoginWithCellPhone";
    public static final String LoginConfirm = "UserApi/ConfirmCode";
    public static final String UpdateApp = "defapi/GetAppVer";
    /**
     * Ends in an open query parameter, so the file address must be appended directly after it,
     * already encoded for a query string.
     */
    public static final String Download = "chatapi/Download?address=";

    public static final String ProductList = "ProductApi/getProductList";
    public static final String GalleryList = "ProductApi/ProductGetGallery";
    public static final String ImageViewed = "ProductApi/GalleryImageViewed";
    public static final String addComment = "ProductApi/addcomment";
    public static final String CommentList = "ProductApi/GetComments";
    public static final String addLike = "ProductApi/Like";
    public static final String Newsletters = "ArticleApi/getAll";

    public static final String GetProfile = "UserApi/getUserProfile";
    public static final String EditProfile = "UserApi/saveProfile";
    public static final String UploadAvatar = "UserApi/UploadAvatar";

    public static final String SyncChatMessages = "ChatApi/sync_ChatMessages";
    public static final String SendMsg = "ChatApi/ChatMessagesSave";
    public static final String Upload = "ChatApi/Upload";
    public static final String EditMsg = "ChatApi/ChatMessagesEdit";
    public static final String DeletMsg = "ChatApi/ChatMessagesDel";
    public static final String ReadMsg = "ChatApi/ReadMsg";


    public static final int menuTypeGallery=0;/*<--DONT CHANGE!--> */
    public static final int menuTypeInbox=1;/*<--DONT CHANGE!--> */


    /**
     * Request states run downward from accepted (1) through sent (0) and rejected (-1) to never
     * requested (-2). Each value is distinct, so comparisons must use these exact numbers.
     */
    public static final int AccpetRequested= 1;
    public static final int SendRequested=0;
    public static final int RejectRequested=-1;
    public static final int NotRequested=-2;
    public static final String ChatActivity="ChatActivity";

    /**
     * Filter codes 0 to 2. The ID_ group below reuses the same numbers for different stages, e.g.
     * ready is 2 here but 0 as ID_Ready, so the two groups cannot be used interchangeably.
     */
    public static final int OrderStateAll=0;     /*<--DONT CHANGE!--> */
    public static final int OrderStateProduction=1;     /*<--DONT CHANGE!--> */
    public static final int OrderStateReady=2;     /*<--DONT CHANGE!--> */

    public static final int ID_Ready=0;
    public static final int ID_Production=1;
    public static final int ID_Report=2;
    public static final int ID_Shipping=3;
    public static final int ID_NewOrder=4;


/**
 * Base address ending in a slash, ready for the endpoint paths above to be appended.
 */
public static String URL ="https://app.example/api/";
public static String URLImage ="https://app.example/Content/Images/";
    public static String URLImgProduct ="";
public static String URLDownload ="https://app.example";
/**
 * Ends in a bare question mark, so callers append query parameters to it directly.
 */
public static String URLDownloadFile ="https://app.example/api/chatapi/Download?";

}
