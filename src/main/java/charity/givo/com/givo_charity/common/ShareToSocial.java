package charity.givo.com.givo_charity.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import charity.givo.com.givo_charity.startup.StoriesFragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ShareToSocial extends Activity
{
    /**
     * Created in facebook() and shared by the login and share callbacks; it stays null on the
     * twitter and instagram paths.
     */
    CallbackManager callbackManager;

    String type,description;

    ShareDialog shareDialog;


    /**
     * Photo for the Facebook share. It is set only from StoriesFragment's static field when "from"
     * is "fragment" and otherwise stays null.
     */
    private Bitmap myBitmap;

    String imagevalue="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hasExtra guards the comparison against an absent "from" extra; the "activity" branch
        // leaves myBitmap unset.
        if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equalsIgnoreCase("fragment")) {
            myBitmap = StoriesFragment.myBitmap;
        } else if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equalsIgnoreCase("activity")) {

        }

        // Initialises the SDK before any LoginManager or ShareDialog use below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        description=getIntent().getStringExtra("content");

        imagevalue=getIntent().getStringExtra("imagevalue");


        GetKeyhash();


        // The "platform" extra is required because equalsIgnoreCase is called on it; a value
        // matching none of the three branches does nothing and leaves the activity open.
        if(getIntent().getStringExtra("platform").equalsIgnoreCase("facebook")) {

            //facebook sharing
            LoginManager.getInstance().logOut();

            // Because the previous session was just cleared, facebook() goes through a new login
            // before anything is shared.
            facebook();

        }
        else if(getIntent().getStringExtra("platform").equalsIgnoreCase("twitter")) {
            if(toCheckAppIsInstalled("com.twitter.android")) {
                twitter("com.twitter.android");
            }
            else {
                Utils.showToast(this,"Installed application first");
            }
        }
        else if(getIntent().getStringExtra("platform").equalsIgnoreCase("instagram")) {

            // The check accepts any ACTION_SEND activity whose class name contains
            // "com.instagram", while the intent below targets the "com.instagram.android" package.
            if(toCheckAppIsInstalled("com.instagram")) {
                instagram();
            }
            else {
                Utils.showToast(this,"Installed application first");
            }


        }
    }


    /**
     * Scans every activity that handles ACTION_SEND for any MIME type and returns true at the
     * first whose class name contains providername or "com.twitter". An exception from the query
     * yields false.
     */
    private boolean toCheckAppIsInstalled(String providername) {
        boolean appInstalled = false;
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");

            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!resInfo.isEmpty()) {
                for (int i = 0; i < resInfo.size(); i++) {
                    ResolveInfo ri = resInfo.get(i);
                    if (ri.activityInfo.name.contains(providername)||ri.activityInfo.name.contains("com.twitter")) {
                        ComponentName comp = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
                        appInstalled = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInstalled;
    }



    private void instagram() {

        // setPackage limits the intent to one app, so no chooser appears; if starting fails, the
        // empty catch ends the attempt and the activity stays open.
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            // Create the URI from the media
            Uri myUri = Uri.parse("file://" + imagevalue);

            // Add the URI to the Intent.
            share.putExtra(Intent.EXTRA_STREAM, myUri);
            share.putExtra(Intent.EXTRA_TEXT, description+"1");
            share.putExtra(Intent.EXTRA_SUBJECT, "Post Image");
            share.setPackage("com.instagram.android");

            startActivity(share);
        } catch (Exception e) {

        }
    }


    // start Intent Chooser windows to share to existing twitter application
    private void twitter(String nameApp)
    {

        try
        {

            // Collects one ACTION_SEND intent per matching app; the first becomes the chooser's
            // main target and the rest are offered as extra initial entries.
            List<Intent> targetedShareIntents = new ArrayList<>();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/*");
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty())
            {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShare.setType("image/jpeg");
                    // Matches on the lowercased package or class name, and nameApp is passed in
                    // lowercase. A handler in package com.twitter.android matches, while a mail
                    // app's package does not.
                    if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp))
                    {
                        targetedShare.putExtra(android.content.Intent.EXTRA_TEXT,description);
                        Uri myUri = Uri.parse("file://" + imagevalue);
                        targetedShare.putExtra(Intent.EXTRA_STREAM, myUri);
                        targetedShare.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(targetedShare);
                    }
                }
                // With no match nothing is started. With two matches, remove(0) takes the first as
                // the chooser target and the remaining one goes in EXTRA_INITIAL_INTENTS.
                if (targetedShareIntents.size() > 0) {
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
                    startActivity(chooserIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // initiate callback instance and register our API call to facebook
    private void facebook()
    {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // The profile is only logged; FacebookShare runs once the request
                        // completes, whatever the response holds.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
                        {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response)
                            {
                                Utils.write("====response" + response);
                                Utils.write("====object" + object);

                                FacebookShare();
                            }
                        });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender,birthday,verified");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }
                    @Override
                    public void onCancel() {
                        Utils.write("SHARE:==cancel=");
                        // A cancelled login closes the activity, whereas an error only logs and
                        // leaves it open.
                        finish();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        exception.printStackTrace();
                        Utils.write("SHARE:===" + exception.toString());
                    }
                });

        // The login activity reports back through onActivityResult, which hands the result to
        // callbackManager and so to the callback registered above.
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE)
                .setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
                .logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }


    private void FacebookShare()
    {

        Utils.write("====infacebookshare");
        shareDialog = new ShareDialog(this);

        // Registered on the same callbackManager as the login callback, so onActivityResult routes
        // the dialog's result here too.
        shareDialog.registerCallback(callbackManager, new
                FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });

        // When the dialog can show link content, it is shown with photo content from myBitmap;
        // otherwise login is started again, and its callback from facebook() leads back here.
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            // myUri and imagelink are only logged; the shared photo comes from myBitmap alone.
            Uri myUri = Uri.parse("file://" + imagevalue);

            String imagelink=getIntent().getStringExtra("imagelink");

            Utils.write("====imagelink " + imagelink);
            Utils.write("====myUri" + myUri);

            SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(myBitmap)
                .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

            shareDialog.show(content);
        }
        else
        {
            LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE)
                    .setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
                    .logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Null until facebook() runs; on the other platforms there is nothing to forward.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * For each certificate the app is signed with, takes a SHA-1 digest and logs it Base64-encoded
     * under the "KeyHash:" tag. Either lookup failure is printed and skipped.
     */
    private void GetKeyhash()
    {
        try
        {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
    }
}
