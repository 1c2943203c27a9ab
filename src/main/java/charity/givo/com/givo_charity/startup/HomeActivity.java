/*
 * Runs the app's main screen: a header bar, a content frame and a bottom tab bar. The stories,
 * donation, user and profile tabs each swap a fragment into the frame, while the add tab opens a
 * separate posting activity and waits for its result. onCreate finds the views, fills four
 * parallel lists used to reset tab styling, wires clicks and shows the stories tab. Each tab click
 * first empties the fragment back stack, so only the settings screen, which is pushed onto the
 * stack, can be undone with back. Incoming intents with data either send the user to login, when
 * no charity id is saved, or store a token taken from the link.
 */
package charity.givo.com.givo_charity.startup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.Utils;

import java.util.ArrayList;

/**
 * Serves as the click listener for every tab and the settings icon; onClick dispatches on the
 * clicked view's id.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener{

    LinearLayout storiesLl,donationLl,addProjectL1,userLl,homelayou,tabL;
    public LinearLayout profileLl;
    ImageView stroiesIcon,donationIcon,addIcon,userIcon,profileIcon;
    View storiesV1,donationV,addV,userV,profileV;
    /**
     * These four lists run in parallel: indexes 0 to 3 hold the stories, donation, user and
     * profile entries, and disableAll reads the same index from each, so they must stay equal in
     * length and order. The add tab is not in them.
     */
    ArrayList<LinearLayout> layout=new ArrayList<LinearLayout>();
    ArrayList<ImageView> Image_background=new ArrayList<>();
    ArrayList<View> view=new ArrayList<>();
    ArrayList<Integer> Images=new ArrayList<>();
    FrameLayout frameLayout;
    public TextView headerText;
    private ImageView plusIcon;
    public ImageView backIcon,settingIcon;
    /**
     * Tab fragments are created once and reused, so a later click on the same tab puts the same
     * instance back in the frame and sends a broadcast instead of building a new one.
     */
    StoriesFragmentNew storiesFragment;
    /**
     * Public load flags and page counters; of these, this class only resets is_stories_loaded,
     * when a post has been added.
     */
    public boolean is_stories_loaded=false;
    public boolean is_donation_loaded=false;
    public boolean is_user_loaded=false;
    public boolean is_profile_loaded=false;
    public boolean is_like_loaded=false;
    public boolean is_subscription_loaded=false;
    public int page_count_StoriesFragmentNew = 1;
    public int page_count_DonationFragment = 1;
    public int page_count_LikeFragment = 1;
    public int page_count_SubscriptionFragment = 1;
    public boolean isProjEnded=false;
    public static final int Post_Code = 22;
    public static boolean fromStory=false;
    DonationFragment donationFragment;
    MyProfileFragement profileFragement;
    UserFragment userFragment;
    /**
     * Broadcast action strings sent from onClick when an existing tab fragment is shown again.
     */
    public static final String RECEIVE_CLICK="RECEIVE_CLICK";
    public static final String RECEIVE_CLICK_FROM_PROFILE="RECEIVE_CLICK_FROM_PROFILE";
    public static final String RECEIVE_CLICK_FROM_STORY="RECEIVE_CLICK_FROM_PROFILE";
    public static final String RECEIVE_CLICK_FROM_DONATION="RECEIVE_CLICK_FROM_DONATION";
    /**
     * Set to true whenever the profile tab is clicked; isPaymentId turns true once onNewIntent
     * stores a non-empty token.
     */
    public boolean hideBackBtn = true;
    public boolean isPaymentId = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Order matters: init must find the views before Add_in_Arraylist puts them in the lists,
        // and the lists must be filled before enable, whose disableAll walks them.
        init();
        Add_in_Arraylist();
        onClick();
        enable(stroiesIcon, storiesV1, R.drawable.storiesactive, storiesLl);
        if (storiesFragment == null) {
            storiesFragment = new StoriesFragmentNew();
        }
        // Stories is the starting tab: its icon is highlighted above and its fragment fills the
        // frame here.
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, storiesFragment, "storiesFragment").commit();
        headerText.setText(R.string.stories);
        // Passing the launch intent through onNewIntent handles a link that started the activity
        // the same way as one delivered to a running instance.
        onNewIntent(getIntent());
    }
    /**
     * Registers the activity for the five tab layouts and the settings icon; the back icon gets no
     * listener here.
     */
    private void onClick() {
        storiesLl.setOnClickListener(this);
        donationLl.setOnClickListener(this);
        addProjectL1.setOnClickListener(this);
        profileLl.setOnClickListener(this);
        userLl.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
    }

    private void init() {
        profileV=findViewById(R.id.prfileV);
        userV=findViewById(R.id.userV);
        donationV=findViewById(R.id.donationV);
        storiesV1=findViewById(R.id.storiesV1);
        addV=findViewById(R.id.addV);
        storiesLl=(LinearLayout)findViewById(R.id.storiesLl);
        donationLl=(LinearLayout)findViewById(R.id.donationLl);
        addProjectL1=(LinearLayout)findViewById(R.id.addProjectL1);
        userLl=(LinearLayout)findViewById(R.id.userLl);
        profileLl=(LinearLayout)findViewById(R.id.profileLl);
        stroiesIcon=(ImageView)findViewById(R.id.striesIcon);
        donationIcon=(ImageView)findViewById(R.id.donationIcon);
        addIcon=(ImageView)findViewById(R.id.addIcon);
        userIcon=(ImageView)findViewById(R.id.userIcon);
        profileIcon=(ImageView)findViewById(R.id.profileIcon);
        backIcon=(ImageView)findViewById(R.id.backIcon);
        headerText=(TextView)findViewById(R.id.headerText);
        settingIcon=(ImageView)findViewById(R.id.settingIcon);
        plusIcon=(ImageView)findViewById(R.id.plusicon);
        tabL=(LinearLayout)findViewById(R.id.tabL);
        frameLayout=(FrameLayout)findViewById(R.id.framelayout);
        final LinearLayout activityRootView=(LinearLayout)findViewById(R.id.homelayout);
        // On every layout pass, measures how much shorter the root layout is than the window's
        // root view, and hides the bottom tab bar while that gap exceeds 230 dp.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                // The threshold is scaled from dp to pixels: at density 2.0 it is 460 px, so a
                // root view of 1920 px and a layout of 1300 px give a gap of 620 and hide the
                // tabs, while a gap of 100 shows them.
                if (heightDiff > 230 * getResources().getDisplayMetrics().density) { // if more than 230 dp, its probably a keyboard...
                   tabL.setVisibility(View.GONE);
                } else{
                    tabL.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    private void Add_in_Arraylist() {
        Image_background.add(stroiesIcon);
        Image_background.add(donationIcon);
        Image_background.add(userIcon);
        Image_background.add(profileIcon);
        view.add(storiesV1);
        view.add(donationV);
        view.add(userV);
        view.add(profileV);
        Images.add(R.drawable.storiesinactive);
        Images.add(R.drawable.donationinactive);
        Images.add(R.drawable.userinactive);
        Images.add(R.drawable.friendsainctive);
        layout.add(storiesLl);
        layout.add(donationLl);
        layout.add(userLl);
        layout.add(profileLl);
    }

    /**
     * Resets every tab in the lists to its inactive icon and default colors and re-enables it; the
     * loop bound is Images.size(), so any of the other three lists being shorter would throw
     * IndexOutOfBoundsException.
     */
    private void disableAll() {
        for (int i = 0; i < Images.size(); i++) {

            Image_background.get(i).setImageResource(Images.get(i));
            view.get(i).setBackgroundColor(Color.parseColor("#D9D9D9"));
            layout.get(i).setBackgroundColor(Color.parseColor("#ffffff"));
            layout.get(i).setEnabled(true);
        }
    }

    /**
     * Highlights one tab by first resetting all of them and then giving the chosen icon its active
     * drawable; the remaining calls set the line and layout colors for that tab.
     */
    private void enable(ImageView img, View viewline, int resource, LinearLayout linearLayout) {
        disableAll();
        img.setImageResource(resource);
        viewline.setBackgroundColor(Color.parseColor("#D9D9D9"));
        linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linearLayout.setEnabled(true);
    }



    @Override
    public void onClick(View view) {
        // Each fragment tab follows the same steps: hide the back icon, clear the back stack,
        // highlight the tab, reuse or create the fragment, replace the frame, and set the header
        // and icons.
        switch (view.getId()) {
            case R.id.storiesLl:
                backIcon.setVisibility(View.GONE);
                // Emptying the back stack before the replace keeps a settings screen opened
                // earlier from reappearing when back is pressed on the new tab.
                clearAllFragment();
                plusIcon.setVisibility(View.GONE);
                enable(stroiesIcon, storiesV1, R.drawable.storiesactive, storiesLl);
                if(storiesFragment == null) {
                    storiesFragment = new StoriesFragmentNew();
                }else{
                    // Reached only when the fragment already exists; the broadcast's action is the
                    // profile constant.
                    Intent i=new Intent(RECEIVE_CLICK_FROM_PROFILE);
                    sendBroadcast(i);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, storiesFragment, "storiesFragment").commit();
                headerText.setText(R.string.stories);
                backIcon.setVisibility(View.GONE);
                settingIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.donationLl:
                backIcon.setVisibility(View.GONE);
                clearAllFragment();
                enable(donationIcon, donationV, R.drawable.donationactive, donationLl);
                headerText.setText(R.string.dontions);
                backIcon.setVisibility(View.GONE);
                settingIcon.setVisibility(View.VISIBLE);
                plusIcon.setVisibility(View.GONE);
                if(donationFragment == null) {
                    donationFragment=new DonationFragment();
                }else{
                    Intent i=new Intent(RECEIVE_CLICK_FROM_DONATION);
                    sendBroadcast(i);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout,donationFragment, "donationFragment").commit();
                break;
            case R.id.addProjectL1:
                backIcon.setVisibility(View.GONE);
                clearAllFragment();
                // The add tab shows no fragment and is not highlighted here. The posting screen is
                // started with request code 2201, and onActivityResult sets the saved fromHome
                // flag back to "No" whatever the result.
                Intent addPost=new Intent(this,PostActvity.class);
                addPost.putExtra("fromHome","fromHome");
                Utils.savePreferences(HomeActivity.this, Constants.fromHome,"Yes");
                startActivityForResult(addPost,2201);
                break;
            case R.id.userLl:
                backIcon.setVisibility(View.GONE);
                clearAllFragment();
                plusIcon.setVisibility(View.GONE);
                enable(userIcon, userV, R.drawable.useractive, userLl);
                if(userFragment==null){
                    userFragment=new UserFragment();
                }else{
                    Intent i=new Intent(RECEIVE_CLICK);
                    sendBroadcast(i);
                }
                // Unlike the other tabs, the user fragment is placed without a tag.
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, userFragment).commit();
                headerText.setText(R.string.users);
                settingIcon.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                break;
            case R.id.settingIcon:
                plusIcon.setVisibility(View.GONE);
                Settings settingsFragment=new Settings();
                // Settings is the only screen added to the back stack, so onBackPressed pops it
                // and brings back the previous frame content; a fresh Settings instance is built
                // on each click.
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout,settingsFragment).addToBackStack(null).commit();
                headerText.setText(R.string.settings);
                backIcon.setVisibility(View.VISIBLE);
                settingIcon.setVisibility(View.GONE);
                break;
            case R.id.profileLl:
                hideBackBtn = true;
                backIcon.setVisibility(View.GONE);
                plusIcon.setVisibility(View.GONE);
                clearAllFragment();
                enable(profileIcon, profileV, R.drawable.friendsactive, profileLl);
                // The profile tab's header shows the saved charity name, or an empty string if
                // none is saved.
                headerText.setText(Utils.getSavedPreferences(this, Constants.CharityName,""));
                if(profileFragement==null){
                    profileFragement=new MyProfileFragement();
                }else{
                    Intent i=new Intent(RECEIVE_CLICK_FROM_PROFILE);
                    sendBroadcast(i);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, profileFragement, "profileFragement").commit();
                backIcon.setVisibility(View.GONE);
                settingIcon.setVisibility(View.VISIBLE);
                break;
        }
    }


        /**
         * Pops every back stack entry at once, since a null name with POP_BACK_STACK_INCLUSIVE
         * removes all of them; the pop is asynchronous and takes effect when the fragment manager
         * next runs its pending transactions.
         */
        void clearAllFragment(){
            FragmentManager fm = getSupportFragmentManager();
            Utils.write("===count" + fm.getBackStackEntryCount());
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    /**
     * Public visibility toggles: pass true to hide and false to show.
     */
    public void hidePlusIcon(boolean hide){
        if(hide){
            plusIcon.setVisibility(View.GONE);
        }else{
            plusIcon.setVisibility(View.VISIBLE);
        }
    }
    public void hideSettingIcon(boolean hide){
        if(hide){
            settingIcon.setVisibility(View.GONE);
        }else{
            settingIcon.setVisibility(View.VISIBLE);
        }
    }
    public void hideBackIcon(boolean hide){
        if(hide){
            backIcon.setVisibility(View.GONE);
        }else{
            backIcon.setVisibility(View.VISIBLE);
        }
    }
    public void setHeader(String header) {
        Utils.write("HEADER : " + header);
        // The header view is looked up again before the text is set, so this works even if
        // headerText was not yet assigned.
        headerText = (TextView) findViewById(R.id.headerText);
        headerText.setText(header);
    }
    @Override
    public void onBackPressed() {
        Utils.write("Number Of Fragments : "+getSupportFragmentManager().getBackStackEntryCount());
        // With a settings screen on the stack, back returns to the tab underneath; with an empty
        // stack the default behavior applies and the activity finishes.
        if(getSupportFragmentManager().getBackStackEntryCount()>0){
            getSupportFragmentManager().popBackStack();
        }else{
            super.onBackPressed();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.write("HomerequestCode====HOMECLASS" + requestCode +" resultCode = " +resultCode);
        // Results for request 140, whether OK or cancelled, are forwarded by hand to each fragment
        // the support fragment manager currently holds; any other result code for 140 is ignored.
        if (140 == requestCode && ((resultCode == RESULT_OK) || (resultCode == RESULT_CANCELED))) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            if(supportFragmentManager != null){

            }
            for(Fragment f:supportFragmentManager.getFragments()) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }else if (requestCode == 2201) {
            if (resultCode == RESULT_OK){
                Utils.write("================IF CASE : ");
                Utils.savePreferences(HomeActivity.this,Constants.fromHome,"No");
                enable(stroiesIcon, storiesV1, R.drawable.storiesactive, storiesLl);
                // After a successful post, the stories fragment is rebuilt rather than reused and
                // its load flag is cleared, so the earlier instance is not shown again.
                is_stories_loaded=false;
                storiesFragment  = new StoriesFragmentNew();
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, storiesFragment, "storiesFragment").commit();
            } else {
                Utils.savePreferences(HomeActivity.this,Constants.fromHome,"No");
                enable(stroiesIcon, storiesV1, R.drawable.storiesactive, storiesLl);
                if (storiesFragment == null) {
                    storiesFragment = new StoriesFragmentNew();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, storiesFragment, "storiesFragment").commit();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Utils.write("===OnNewIntent" + intent.getData());
        // Only intents carrying a data URI are handled; intents without data leave the screen
        // unchanged.
        if(intent.getData()!=null) {
            // With no saved charity id, the user is sent to login and this activity finishes, so
            // the token in the link is not stored.
            if(TextUtils.isEmpty(Utils.getSavedPreferences(HomeActivity.this, Constants.CharityId, ""))){
                Intent login=new Intent(this,Login.class);
                login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(login);
                finish();
                Utils.write("===OnNewIntent IF  : "+intent.getData());
            }else {
                Utils.write("====ID HDHHD : " + intent.getData());
                // the link carries the token as key=value in its third "/"-separated part
                String[] parts = intent.getData().toString().split("/");
                if (parts.length > 2) {
                    String data = parts[2];
                    String[] pair = data.split("=");
                    // A part of key= splits into one element because split drops trailing empty
                    // strings, so it stops here; key==x gives an empty second element, which the
                    // isEmpty check below skips.
                    if (pair.length > 1) {
                        String key = pair[0];
                        String id = pair[1];
                        if (!TextUtils.isEmpty(id)) {
                            Utils.savePreferences(HomeActivity.this, Constants.TokenId, id);
                            Utils.write("====ID : " + Utils.getSavedPreferences(HomeActivity.this, Constants.TokenId, ""));
                            isPaymentId = true;
                        }
                    }
                }
            }
        }
    }
}
