/*
 * Holds shared request codes for startActivityForResult and string keys for saved preferences and
 * intent extras. Codes are compared by value only, so 100 (CROP_IMAGE, SELECT_CAMERA) and 101
 * (RESULT_LOAD_IMAGE, SELECT_GALLERY) cannot be told apart by one screen that uses both.
 */
package charity.givo.com.givo_charity.common;

import android.os.Environment;

public class Constants {
    public static final int REQUEST_CODE = 1000;
    public static final int RESULT_LOAD_IMAGE = 101;
    public static final int REQUEST_SELECT_CATEGORY = 102;
    public static final int CAMERA_REQUEST_CODE = 10023;


    public static final int SelectCover = 10;
    public static final int SelecLogo = 11;

    /**
     * These String fields are not final, so they are not compile-time constants, and any code can
     * reassign them for the whole process.
     */
    public static String preferece_file_name = "Preference_Name";
    public static String CharityName = "charityname";
    public static String CharityEmail = "charityEmail";
    public static String FaceBookLink = "FB";
    public static String TWITTERLINK = "TWITTER";
    public static String TWITTERID = "Id";

    public static String CharityId = "charityid";
    public static String ConnectionTimeOut = "Connection Time Out Error";
    /**
     * Key for the flag that ChooseImageActivityNew stores as "Yes" or "No". Both pickers read it
     * back to show "Change Logo".
     */
    public static String IsSquare = "blank";
    public static String ButtonImg = "ButtonImg";
    public static String CoverImage = "CoverImage";
    public static final int CROP_IMAGE = 100;
    /**
     * Worked out once, when the class is first loaded, from the external storage directory at that
     * moment.
     */
    public static final String GIVO_IMAGES = Environment.getExternalStorageDirectory() + "/SalonBar";
    public static final int TwitterCOde = 90;
    public static final int Fb_Code = 99;


    public static String ProjId = "projectIdStr";
    public static String PaymentInfo = "PaymentInfo";
    public static String PaymentHelp = "PaymentHelp";
    public static String Color = "color";
    public static String fromHome = "fromHome";
    public static String TokenFormat = "TokenFormat";
    public static String TokenId = "TokenId";
    public static String ProfileJSON = "ProfileJSON";
    public static String CameraFacing = "CameraFacing";


    public static final int SELECT_CAMERA = 100;
    public static final int SELECT_GALLERY = 101;

    public static final int ADD_PRODUCT_GALLERY = 3001;
    public static final int ADD_PRODUCT_CAMERA = 3002;

}
