/*
 * Edits either the charity's name or its password, chosen by the key in the fragment arguments. In
 * name mode, confirm posts the typed name and stores the name the server returns in preferences.
 * In password mode, the old password is checked against the server by CheckUser when its field
 * loses focus, or when confirm is pressed while that field still has focus. The new password is
 * checked locally on focus loss, and confirm runs validationnew before posting with
 * ChangePswdAsync. The check results are kept in checkOld and checkNew. The dialogShow,
 * dialogShownew and dialogConfirm flags decide whether tapping a cross icon reopens its
 * explanation dialog. All three tasks share one progressDialog.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ConnectionDetector;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeName extends Fragment implements View.OnClickListener {
    View rootView;
    Activity context;
    TextView headerText;
    EditText nameEt, oldPassET, newPassEt, confirmPassEt;
    LinearLayout parentLl;
    Button confirm_btn, cancel_btn;
    LinearLayout nameLl, passwordLL;
    ProgressDialog progressDialog;
    /**
     * True in name mode and false in password mode, set by getData; the confirm handler branches
     * on it first.
     */
    boolean nameEditBoolean = true;
    ConnectionDetector cd;
    private int status = -1;
    /**
     * Holds the message for the last empty-field failure in validationnew; the confirm handler
     * shows it in a toast when validation fails.
     */
    String errmsg = "";
    /**
     * The latest old-password check, kept so that a newer check can cancel it while it is still
     * running.
     */
    CheckUser checkUser;
    boolean passCheck = false;
    /**
     * True only after the server has accepted the old password. Every new check resets it to
     * false, and any failed or errored response leaves it false.
     */
    boolean checkOld = false;
    /**
     * Set by the new-password focus listener when the typed password meets the strength rule in
     * validateAlphaNumeric.
     */
    private boolean checkNew = false;
    /**
     * Whether tapping confirmPassImg reopens the mismatch dialog; true only after the last
     * validation found the confirmation different.
     */
    boolean dialogConfirm = false;
    /**
     * Whether tapping incorrectPassIcon reopens the wrong-old-password dialog.
     */
    boolean dialogShow = false;
    boolean dialogShownew = false;

    ImageView incorrectPassIcon, incorrectnewPassIcon, confirmPassImg, backBtn;
    private boolean ispasscorrect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_change_name, container, false);
        context = getActivity();
        findView();
        onClick();
        getData();
        oldPassET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes spaces as they are typed. setText calls this watcher again, but the text
                // then has no spaces, so the second pass changes nothing and there is no loop.
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    oldPassET.setText(result);
                    oldPassET.setSelection(result.length());
                }
                // Hides the tick or cross once the field is cleared, so an earlier check result is
                // not shown beside an empty field.
                if (oldPassET.getText().toString().trim().length() == 0) {
                    incorrectPassIcon.setVisibility(View.INVISIBLE);
                }

            }
        });
        confirmPassEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the match icon once the confirmation is cleared.
                if (confirmPassEt.getText().toString().trim().length() == 0) {
                    confirmPassImg.setVisibility(View.GONE);
                }

            }

        });

        oldPassET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The server check runs only when focus leaves a non-empty field. When offline,
                // only a toast is shown and checkOld keeps its previous value.
                if (!hasFocus && !TextUtils.isEmpty(oldPassET.getText().toString().trim())) {
                    if (cd.isConnectingToInternet()) {
                        status = -1;
                        checkOld = false;
                        if (!TextUtils.isEmpty(oldPassET.getText().toString().trim())) {

                            // Cancelling with interrupt means the older task's onPostExecute is
                            // not delivered, so only the newest check updates the icon and
                            // checkOld.
                            if (checkUser != null && checkUser.getStatus() == AsyncTask.Status.RUNNING) {
                                checkUser.cancel(true);
                            }

                            checkUser = new CheckUser();
                            checkUser.execute();


                        }
                    } else {

                        Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                    }

                }

            }
        });


        newPassEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    newPassEt.setText(result);
                    newPassEt.setSelection(result.length());
                }
                if (newPassEt.getText().toString().trim().length() == 0) {
                    incorrectnewPassIcon.setVisibility(View.GONE);
                }

            }
        });

        newPassEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (!hasFocus && !TextUtils.isEmpty(newPassEt.getText().toString().trim())) {
                    String newPassword = newPassEt.getText().toString().trim();

                    // For example, "Abcdefg1" gets a tick and "abcdefg1" gets a cross, because it
                    // has no upper-case letter.
                    if (validateAlphaNumeric(newPassword)) {
                        incorrectnewPassIcon.setVisibility(View.VISIBLE);
                        Glide.with(context).load(R.drawable.right).into(incorrectnewPassIcon);
                        checkNew = true;
                        dialogShownew = false;
                        // Disabling the tick makes tapping it do nothing. On failure the cross is
                        // enabled, so a tap reopens the password-rule dialog.
                        incorrectnewPassIcon.setEnabled(false);

                    } else {
                        incorrectnewPassIcon.setVisibility(View.VISIBLE);
                        Utils.write("crosssss");
                        Glide.with(getActivity()).load(R.drawable.wrong).into(incorrectnewPassIcon);
                        checkNew = false;
                        dialogShownew = true;
                        incorrectnewPassIcon.setEnabled(true);

                    }
                }
            }
        });


        return rootView;
    }


    private void getData() {

        // Needs non-null arguments. If neither key is present, both layouts keep their layout
        // defaults and nameEditBoolean stays true.
        if (getArguments().containsKey("editName")) {
            passwordLL.setVisibility(View.GONE);
            nameLl.setVisibility(View.VISIBLE);
            String name = Utils.getSavedPreferences(context, Constants.CharityName, "");
            nameEt.setText(name);
            nameEditBoolean = true;
            // The header lives in the activity layout, so it is looked up through getActivity(),
            // not rootView. This local hides the field of the same name.
            TextView headerText = (TextView) getActivity().findViewById(R.id.headerText);
            headerText.setText(R.string.name);
        } else if (getArguments().containsKey("editPassword")) {
            nameLl.setVisibility(View.GONE);
            passwordLL.setVisibility(View.VISIBLE);
            oldPassET.setFocusable(true);

            nameEditBoolean = false;
            TextView headerText = (TextView) getActivity().findViewById(R.id.headerText);
            headerText.setText(R.string.password);
        }

    }

    /**
     * Wires every click target to this fragment's onClick and enables the three status icons so
     * they can receive taps.
     */
    private void onClick() {
        cancel_btn.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
        parentLl.setOnClickListener(this);
        incorrectnewPassIcon.setEnabled(true);
        incorrectPassIcon.setEnabled(true);
        confirmPassImg.setEnabled(true);
        incorrectnewPassIcon.setOnClickListener(this);
        incorrectPassIcon.setOnClickListener(this);
        confirmPassImg.setOnClickListener(this);
    }

    private void findView() {
        cd = new ConnectionDetector(context);
        parentLl = (LinearLayout) rootView.findViewById(R.id.parentLl);
        confirm_btn = (Button) rootView.findViewById(R.id.confirm_btn);
        incorrectnewPassIcon = (ImageView) rootView.findViewById(R.id.incorrectnewPassIcon);
        cancel_btn = (Button) rootView.findViewById(R.id.cancel_button);
        incorrectPassIcon = (ImageView) rootView.findViewById(R.id.incorrectPassIcon);
        incorrectPassIcon.setVisibility(View.GONE);
        nameEt = (EditText) rootView.findViewById(R.id.nameEt);
        oldPassET = (EditText) rootView.findViewById(R.id.oldPassET);
        newPassEt = (EditText) rootView.findViewById(R.id.newPassEt);
        confirmPassEt = (EditText) rootView.findViewById(R.id.confirmPassEt);
        nameLl = (LinearLayout) rootView.findViewById(R.id.nameLl);
        passwordLL = (LinearLayout) rootView.findViewById(R.id.passwordLL);
        headerText = (TextView) rootView.findViewById(R.id.headerText);
        progressDialog = new ProgressDialog(context);
        confirmPassImg = (ImageView) rootView.findViewById(R.id.confirmPassImg);
        confirmPassImg.setVisibility(View.GONE);
        confirmPassImg.setOnClickListener(this);

        // The back icon belongs to the host activity's layout. It hides the keyboard before going
        // back so the keyboard does not stay over the previous screen.
        ImageView backBtn = (ImageView) context.findViewById(R.id.backIcon);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(context);
                context.onBackPressed();

            }
        });
    }

    @Override
    public void onClick(View v) {
        Utils.write("=====ON CLICK IMAGE ");

        switch (v.getId()) {

            // A tap on the background only dismisses the keyboard.
            case R.id.parentLl:
                Utils.hideSoftKeyboard(context);
                break;

            case R.id.incorrectPassIcon:


                Utils.write("=============INCORRECT PASSOLD " + dialogShow);
                Utils.hideSoftKeyboard(context);
                // The dialog opens only when the last server check said the old password was
                // wrong. A tick or the loading gif does nothing when tapped.
                if (dialogShow) {
                    showold();
                } else {
                    Utils.write("=====ON CLICK IMAGE 2");
                }

                break;

            case R.id.confirmPassImg:
                Utils.write("=============INCORRECT PASSCONFIRM " + dialogConfirm);
                Utils.hideSoftKeyboard(context);
                if (dialogConfirm) {
                    showinvalid();
                } else {
                    Utils.write("=====ON CLICK IMAGE 3");
                }
                // no break: the new-password icon handling runs as well

            case R.id.incorrectnewPassIcon:
                Utils.write("=============INCORRECT PASSNEW " + dialogShownew);
                Utils.hideSoftKeyboard(context);
                if (dialogShownew) {
                    passwordType(context);
                } else {
                    Utils.write("=====ON CLICK IMAGE 4");
                }

                break;

            case R.id.cancel_button:
                context.onBackPressed();
                Utils.hideSoftKeyboard(context);
                break;

            case R.id.confirm_btn:

                Utils.write("=====STATUS " + status + "========" + passCheck);
                Utils.hideSoftKeyboard(context);

                // Name mode sends the name without any local validation, and the break exits the
                // switch before the password logic runs.
                if (nameEditBoolean) {
                    if (cd.isConnectingToInternet()) {
                        new ChangeNameAsync().execute();
                    } else {
                        Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                    }
                    break;
                }
                // While the old field still has focus, its focus-loss check has not run yet.
                // Confirm starts that check and does not submit, so the user presses confirm again
                // after the tick appears.
                if (oldPassET.hasFocus()) {
                    checkOld = false;
                    status = -1;
                    if (checkUser != null && checkUser.getStatus() == AsyncTask.Status.RUNNING) {
                        checkUser.cancel(true);
                    }

                    checkUser = new CheckUser();
                    checkUser.execute();

                } else {
                    // validationnew reports its own failures through dialogs and icons. The toast
                    // below shows errmsg only after it returns false.
                    if (validationnew()) {
                        if (cd.isConnectingToInternet()) {
                            new ChangePswdAsync().execute();
                        } else {
                            Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                        }
                    } else {
                        Utils.showCustomToastInCenter(context, errmsg);
                    }
                }
                break;
        }
    }

    /**
     * Shows the activity's back icon and hides its settings icon for as long as this screen is
     * attached.
     */
    @Override
    public void onAttach(Context context) {
        ((HomeActivity) getActivity()).hideBackIcon(false);
        ((HomeActivity) getActivity()).hideSettingIcon(true);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops a pending old-password check so that its onPostExecute does not update views after
        // the fragment has left.
        if (checkUser != null && checkUser.getStatus() == AsyncTask.Status.RUNNING) {
            checkUser.cancel(true);
        }
    }


    /**
     * Shows the "doesn't match" dialog, which only the OK text closes; the second title line is
     * hidden.
     */
    public void showinvalid() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        builder.setContentView(R.layout.username_dialog);

        TextView okTv = (TextView) builder.findViewById(R.id.okTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView titleTvsecond = (TextView) builder.findViewById(R.id.titleTvsecond);
        titleTvsecond.setVisibility(View.GONE);

        titleTv.setText("Password doesn't match");

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Shows the wrong-existing-password dialog. In this dialog the whole OK row is the button that
     * dismisses it.
     */
    public void showold() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        builder.setContentView(R.layout.username_dialog);

        LinearLayout llbtnOk = (LinearLayout) builder.findViewById(R.id.llbtnOk);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView titleTvsecond = (TextView) builder.findViewById(R.id.titleTvsecond);
        titleTvsecond.setVisibility(View.GONE);

        titleTv.setText("Incorrect existing password.");

        llbtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Checks the password form step by step and stops at the first failure: old filled, old
     * verified, new filled, new strong, confirmation filled, confirmation equal. It returns true
     * only in the equal case. For example, with the old password verified, "Abcdefg1" as new and
     * "Abcdefg2" as confirmation, it shows the mismatch dialog and a cross and returns false.
     */
    private boolean validationnew() {

        boolean valid = false;
        if (TextUtils.isEmpty(oldPassET.getText().toString().trim())) {
            errmsg = getString(R.string.enterold);
            Utils.showCustomToastInCenter(context, errmsg);
            Utils.write("=================OldPass");

        } else if (!checkOld) {
            // Starts a server check instead of failing silently, and still returns false. A
            // successful check sets checkOld, so the next confirm gets past this step.
            new CheckUser().execute();

        } else if (TextUtils.isEmpty(newPassEt.getText().toString().trim())) {

            errmsg = getString(R.string.enternew);
            Utils.showCustomToastInCenter(context, errmsg);
            Utils.write("=================newPassEt");
        } else if (!checkNew) {
            // Shows the strength rules at once and sets the cross icon to reopen them when tapped.
            passwordType(context);
            incorrectnewPassIcon.setVisibility(View.VISIBLE);
            dialogShownew = true;
            Glide.with(getActivity()).load(R.drawable.wrong).into(incorrectnewPassIcon);
        } else if (TextUtils.isEmpty(confirmPassEt.getText().toString().trim())) {

            errmsg = getString(R.string.confirmNew);
            Utils.showCustomToastInCenter(context, errmsg);
            Utils.write("=================newPassEt");

        } else if (!confirmPassEt.getText().toString().trim().equals(newPassEt.getText().toString().trim())) {

            showinvalid();
            Utils.write("=================newPassEt");
            confirmPassImg.setVisibility(View.VISIBLE);

            Glide.with(getActivity()).load(R.drawable.wrong).into(confirmPassImg);
            // Lets a tap on the cross reopen the mismatch dialog.
            dialogConfirm = true;
        } else if (confirmPassEt.getText().toString().trim().equals(newPassEt.getText().toString().trim())) {
            // Clears the mismatch flag and shows a tick, so an earlier cross no longer reopens the
            // dialog.
            dialogConfirm = false;
            confirmPassImg.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(R.drawable.right).into(confirmPassImg);
            valid = true;
        } else {
            valid = true;
        }
        return valid;
    }


    /**
     * Shows the password-rule dialog, which its OK button closes.
     */
    public void passwordType(Activity context) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogue_pass);

        TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.lldialogue);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // At least 8 characters with a digit, an upper-case and a lower-case letter.
    public boolean validateAlphaNumeric(String password) {
        // Each loop stops at its first match, so count gains at most 1 per loop and can reach only
        // 3. "Abcdefg1" scores digit 1, upper A and lower b, for 3, and passes; "abcdefgh" scores
        // 1 and fails.
        int count = 0;
        // Anything shorter than 8 characters fails at once, before any loop runs.
        if (password.length() >= 8) {
            char chars[] = password.toCharArray();
            for (char ch : chars) {
                if (Character.isDigit(ch)) {
                    count++;
                    Utils.write("===isDigit" + "==" + count);
                    break;

                }

            }

            for (char ch : chars) {
                if (Character.isLetter(ch)) {
                    if (Character.isUpperCase(ch)) {
                        count++;
                        Utils.write("===isLetter" + "==" + count);
                        break;
                    }
                }

            }

            for (char ch : chars) {
                if (Character.isLetter(ch)) {
                    if (Character.isLowerCase(ch)) {
                        count++;
                        Utils.write("===isLetter" + "==" + count);
                        break;
                    }
                }

            }

            if (count >= 3) {
                Utils.write("=====COUNT +");
                return true;
            } else {
                Utils.write("=====ELSE COUNT +");
                return false;
            }

        } else {

            return false;
        }


    }

    /**
     * Posts the new password with the saved charity id. The confirmation text is sent, which
     * validationnew has already checked to equal the new password.
     */
    private class ChangePswdAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.loadinMsg));
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("new_password", confirmPassEt.getText().toString().trim()));

            nameValuePairs.add(new BasicNameValuePair("charityid", Utils.getSavedPreferences(context, Constants.CharityId, "")));

            Utils.write("=====NameValue Pair");

            // Returns the raw response body, which onPostExecute parses as JSON.
            return SimpleHTTPConnection.sendByPOST(context, URL.ChangePassword, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);

            // A body that is not JSON, or that lacks "message" or "status", goes to the catch
            // block and shows a generic failure toast.
            try {
                JSONObject response = new JSONObject(result);
                String msg = response.getString("message");
                // On success the dialog is dismissed before going back. The early return skips the
                // second dismiss at the end.
                if ("success".equalsIgnoreCase(response.getString("status"))) {
                    String name = Utils.getSavedPreferences(context, Constants.CharityName, nameEt.getText().toString().trim());
                    Utils.showCustomToastInCenter(context, msg);
                    progressDialog.dismiss();
                    context.onBackPressed();
                    return;
                } else {

                    Utils.showCustomToastInCenter(context, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showCustomToastInCenter(context, "Request failed please try again later");

            }
            // Reached after a server-side failure or an exception; the user stays on the form.
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the edited name with the saved charity id.
     */
    private class ChangeNameAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.loadinMsg));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("charityid", Utils.getSavedPreferences(context, Constants.CharityId, "")));
            nameValuePairs.add(new BasicNameValuePair("charityname", nameEt.getText().toString().trim()));
            return SimpleHTTPConnection.sendByPOST(context, URL.ChangeName, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so it also closes when parsing fails.
            progressDialog.dismiss();
            try {
                JSONObject response = new JSONObject(result);
                if ("success".equalsIgnoreCase(response.getString("status"))) {
                    // Stores the name echoed back in the response's data object, not the typed
                    // text, so preferences hold what the server saved.
                    Utils.savePreferences(context, Constants.CharityName, response.getJSONObject("data").getString("charityname"));
                    context.onBackPressed();
                }
                // The server message is shown on success and on failure alike. Parse errors are
                // only printed, so in that case the user sees no message.
                Utils.showCustomToastInCenter(context, response.getString("message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server whether the typed old password matches the saved charity id, and sets the
     * status icon, checkOld and dialogShow from the answer.
     */
    private class CheckUser extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.loadinMsg));
            progressDialog.show();
            // Shows an animated checking image in the status icon while the request runs.
            incorrectPassIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.check_user).asGif().into(incorrectPassIcon);

        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();

            nameValuePair.add(new BasicNameValuePair("charityid", Utils.getSavedPreferences(getActivity(), Constants.CharityId, "")));

            nameValuePair.add(new BasicNameValuePair("password", oldPassET.getText().toString().trim()));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK");
            return SimpleHTTPConnection.sendByPOST(context, URL.MatchPassword, nameValuePair);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            // A connection failure is recognised by this exact returned string. It gives a toast
            // and leaves the icon showing the loading animation.
            if ((result).equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(context, "Request failed. Please try again later.");
                checkOld = false;

            } else {
                try {
                    JSONObject response = new JSONObject(result);
                    String status = response.getString("status");
                    // This local status hides the field of the same name, so the field is not
                    // changed here.
                    if (status.equalsIgnoreCase("success")) {
                        Utils.write("sssuccesss");
                        Picasso.with(context).load(R.drawable.right).into(incorrectPassIcon);
                        checkOld = true;
                        // On a match, focus moves to the new-password field so the user can
                        // continue straight away.
                        newPassEt.requestFocus();
                        dialogShow = false;
                    } else {
                        Utils.write("imggg===" + incorrectPassIcon.getDrawable());
                        Utils.write("failed");
                        Picasso.with(context).load(R.drawable.wrong).into(incorrectPassIcon);
                        checkOld = false;
                        dialogShow = true;
                        // On a mismatch, the dialog opens at once, and dialogShow lets a tap on
                        // the cross reopen it later.
                        showold();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a JSON error the icon shows a cross, but checkOld and dialogShow keep
                    // their earlier values.
                    Picasso.with(context).load(R.drawable.wrong).into(incorrectPassIcon);
                }

            }

            // Guarded because the dialog may already have been dismissed.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();

            }

        }


    }
}
