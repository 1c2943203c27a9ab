/*
 * Settings screen shown inside HomeActivity's R.id.framelayout container. onCreateView inflates
 * the layout, finds the rows, and then registers this fragment as their click listener. Each row
 * replaces the container with GeneralInfo, PaymentInformation or a StaticPage keyed by page name,
 * and pushes that change on the back stack. The log-out row opens a confirm dialog that clears
 * saved charity preferences and restarts at Login in a new task. onResume and onDetach set
 * HomeActivity's header icons in opposite ways.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ConnectionDetector;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.PaymentInformation;
import charity.givo.com.givo_charity.common.Utils;

public class Settings extends Fragment implements View.OnClickListener {
    Button logOutBtn;
    Activity context;
    RelativeLayout generalInfoRl,termsRl, cookiesRL, privacyRl, paymentLl;
    ImageView backIcon;
    String facebookId = "";
    View rootView;
    ConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_settings, container, false);
        context = getActivity();
        // findViewById must run first, because onClick() registers listeners on the views it
        // assigns and would throw on the still-null fields.
        findViewById();
        onClick();
        return rootView;
    }

    private void onClick() {
        logOutBtn.setOnClickListener(this);
        generalInfoRl.setOnClickListener(this);
        termsRl.setOnClickListener(this);
        cookiesRL.setOnClickListener(this);
        privacyRl.setOnClickListener(this);
        paymentLl.setOnClickListener(this);
    }

    private void findViewById() {
        cd = new ConnectionDetector(context);
        ((ImageView) context.findViewById(R.id.backIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();

                Utils.write("==============CURRENT FRAG : " + getCurrentFragment());
            }
        });
        logOutBtn = (Button) rootView.findViewById(R.id.logOutBtn);
        ((TextView) rootView.findViewById(R.id.headerText)).setText("Settings");
        backIcon = (ImageView) rootView.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);
        generalInfoRl = (RelativeLayout) rootView.findViewById(R.id.generalInfoRl);
        termsRl = (RelativeLayout) rootView.findViewById(R.id.termsRl);
        cookiesRL = (RelativeLayout) rootView.findViewById(R.id.cookiesRL);
        generalInfoRl = (RelativeLayout) rootView.findViewById(R.id.generalInfoRl);
        privacyRl = (RelativeLayout) rootView.findViewById(R.id.privacyRl);
        paymentLl= (RelativeLayout) rootView.findViewById(R.id.paymentLl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.generalInfoRl:
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                GeneralInfo generalInfo = new GeneralInfo();
                // addToBackStack lets a back press undo the replace and bring Settings back. The
                // same holds for every row below.
                ft.replace(R.id.framelayout, generalInfo).addToBackStack(null);
                ft.commit();
                break;
            case R.id.paymentLl:
                PaymentInformation paymentInformation = new PaymentInformation();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, paymentInformation).addToBackStack(null).commit();
                break;
            case R.id.termsRl:
                StaticPage termsPage = new StaticPage();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, termsPage).addToBackStack(null).commit();
                // commit only schedules the transaction, so these arguments, set right after it,
                // are in place by the time StaticPage reads them in onCreateView.
                Bundle terms = new Bundle();
                terms.putString("static_page", "terms-conditions");
                termsPage.setArguments(terms);
                break;
            case R.id.privacyRl:
                StaticPage privacyPage = new StaticPage();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, privacyPage).addToBackStack(null).commit();
                Bundle privacy = new Bundle();
                privacy.putString("static_page", "privacy-policy");
                privacyPage.setArguments(privacy);
                break;
            case R.id.cookiesRL:
                StaticPage cookiesPage = new StaticPage();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, cookiesPage).addToBackStack(null).commit();
                Bundle cookies = new Bundle();
                cookies.putString("static_page", "cookies-policy");
                cookiesPage.setArguments(cookies);
                break;
            case R.id.logOutBtn:
                showDialog();
                break;
        }
    }


    @Override
    public void onDetach() {
        // Undoes onResume when the fragment leaves: the back icon is hidden and the settings icon
        // shown. The casts require the host activity to be HomeActivity.
        super.onDetach();
        ((HomeActivity) getActivity()).hideBackIcon(true);
        ((HomeActivity) getActivity()).hideSettingIcon(false);
    }

    public void showDialog() {
        final Dialog builder=new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background lets the dialog layout's own background show in place of
        // the default dialog frame.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        builder.setContentView(R.layout.defaul_dialog);

        TextView cancelTv =  builder.findViewById(R.id.cancelTv);
        TextView titleTv = builder.findViewById(R.id.titleTv);
        TextView  doneTv = builder.findViewById(R.id.doneTv);
        TextView view = builder.findViewById(R.id.headerTV);
        LinearLayout layoutFirst = builder.findViewById(R.id.ll1);
        LinearLayout layoutSecond = builder.findViewById(R.id.ll2);

        titleTv.setText("Log Out of Givo for Charities?");
        doneTv.setText("Log Out");
        cancelTv.setText("Cancel");

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log out drops the four saved keys, then starts Login with NEW_TASK and
                // CLEAR_TASK. The old task, HomeActivity included, is removed, so back cannot
                // return to it.
                builder.dismiss();
                Intent back = new Intent(context, Login.class);
                Utils.clearSavedPreferences(context, Constants.CharityName);
                Utils.clearSavedPreferences(context, Constants.CharityId);
                Utils.clearSavedPreferences(context, Constants.PaymentInfo);
                Utils.clearSavedPreferences(context, Constants.ProjId);
                back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(back);
                context.overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left);
            }
        });
        builder.show();
    }

    /**
     * Sets the header text, shows the back icon and hides the settings icon. onDetach reverses the
     * two icon changes.
     */
    @Override
    public void onResume() {
        ((HomeActivity) getActivity()).setHeader(getString(R.string.settings));
        ((HomeActivity) getActivity()).hideBackIcon(false);
        ((HomeActivity) getActivity()).hideSettingIcon(true);
        super.onResume();
    }
    /**
     * Returns the name of the top back-stack entry. It needs at least one entry, because an empty
     * stack makes the index -1 and getBackStackEntryAt throws. Entries pushed in this file carry a
     * null name.
     */
    private String getCurrentFragment(){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        return fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
    }
}
