/*
 * Holds the server endpoints used across the app as static strings. Most are BASE_URL followed by
 * a path with no leading slash, so BASE_URL must end with "/"; a base "B/" gives
 * "B/getstaticcontent". BASE_URL comes from the "givo.base_url" system property and falls back to
 * the literal default when the property is unset. All values are built once when the class is
 * initialised, so setting the property later changes none of them. The endpoint fields are not
 * final, so reassigning one changes only that field.
 */
package charity.givo.com.givo_charity.common;

public class URL {

    /**
     * Read only at class initialisation, so the property must be set before URL is first used.
     */
    public static final String BASE_URL = System.getProperty("givo.base_url", "https://app.donova.example/api/");

    public static final String DOMAIN_DEV = "https://203.0.113.35/donova-dev/api/";

    public static final String DOMAIN_STAGING = "https://203.0.113.61/donova/api/";

    public static final String DOMAIN_PRODUCTION = "https://app.donova.example/api/";


    /**
     * Concatenated when the class loads, so it reflects the base chosen at that moment.
     */
    public static String GETSTATICONTENT = BASE_URL + "getstaticcontent";




    public static String FaceBookLink = BASE_URL + "facebooklinkforCharity";

    public static String TwitterLink = BASE_URL + "twitterlinkforCharity";

    public static String Unlink = BASE_URL + "unlink_social_media_for_charity";

    public static String Login = BASE_URL + "login_facebook_charity";

    public static String ForgotPassword = BASE_URL + "forgot_password_charity";

    public static String Stories = BASE_URL + "getcharityprofile";

    public static String DeleteNewsCharity = BASE_URL + "deletenewsofcharity";

    public static String CharityProfile = BASE_URL + "charityprofileInfo";

    public static String ProjectDetails = BASE_URL + "storyDetailUsingProjectID";

    public static String MatchPassword = BASE_URL + "match_charity_password";

    public static String ChangeName = BASE_URL + "editCharityNameinSetting";

    public static String ChangePassword = BASE_URL + "changePasswordForCharity";

    public static String SelectCountry = BASE_URL + "listAllCountries";

    public static String SelectScale = BASE_URL + "get_scale";

    public static String SelectSector = BASE_URL + "get_sector";

    public static String Edit_Profile = BASE_URL + "updateCharityProfile";

    public static String DeleteProject = BASE_URL + "deleteprojectofcharity";

    public static String EmailActivation = BASE_URL + "resend_email_for_verification";

    public static String UserList = BASE_URL + "users_list";

    public static String AddProjects  = BASE_URL + "addProjectInCharity";

    public static String GetCurrency  = BASE_URL + "getCurrencyListing";

    public static String EditProject  = BASE_URL + "editCharityProject";

    public static String EndProject  = BASE_URL + "endCharityProject";

    public static String AddPostForProj  = BASE_URL + "addPostInCharity";

    public static String ProjUpdate  = BASE_URL + "getPostsInProject";

    public static String SavePaypal  = BASE_URL + "validatePaymentInfoForCharity";

    /**
     * An absolute address that does not follow BASE_URL.
     */
    public static String PaypalUrl  = "https://www.sandbox.paypal.com/us/cgi-bin/webscr?cmd=_profile-api-signature";

    /**
     * Absolute and without the "api/" suffix that the domain constants carry.
     */
    public static String GivoDev = "https://203.0.113.35/donova-dev/";

    public static String UserProfile = BASE_URL + "myprofile_for_charity";

    public static String DonationListing = BASE_URL + "toGetAllDonationActivityOfCharityInTimePeriod";

    public static String ProjectDetail = BASE_URL + "getProjectDetailsUsingIdCharity";

    public static String DeleteCoverImg = BASE_URL + "DeleteCoverImageCharity";

    /**
     * Absolute; it is not derived from BASE_URL or GivoDev.
     */
    public static String StripeUrl = "https://203.0.113.35/donova-dev/charity/stripe_connect";

    /**
     * Ends with "token=", so it is complete only once a token value is appended.
     */
    public static String StripeConnectUrl = "https://app.donova.example/payment/stripeconnectapp?token=";

    public static String StripeConnect  = BASE_URL + "updateCharityPaymentDetails";

    public static String StripeDisc  = BASE_URL + "disconnect_stripe";

    public static String SUBSCRIBELIST  = BASE_URL + "isFriendCharitySubscribed";

    public static String StripeDetails  = BASE_URL + "accountStatusStripe";

    /**
     * Ends with "user_id=", so it is complete only once a user id is appended.
     */
    public static String StripeActivateUrl  = "https://dashboard.stripe.com/account/activate?client_id=YOUR_STRIPE_CLIENT_ID&user_id=";

    public static String SharePost  = BASE_URL + "shareContent";

}
