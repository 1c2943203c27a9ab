/*
 * Lets the user create a charity project or edit an existing one, picking it by the fragment's
 * "data" argument. When that argument holds a JSON string, getData fills the form from it, aims
 * submission at URL.EditProject and locks the currency; otherwise the form starts empty and aims
 * at URL.AddProjects. The image pickers and the currency picker report back through
 * onActivityResult, which stores file paths and the currency id and code in fields that
 * AddProjectAsync later reads to build a multipart POST. The remove choices chain a dialog, a
 * confirmation and a background task that posts to URL.DeleteCoverImg, then set the matching empty
 * flag. All three background tasks share the pdialog field for their progress dialog.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ChooseImageActivityNew;
import charity.givo.com.givo_charity.common.ConnectionDetector;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.DownloadImageTask;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick method, switching on the view id, serves the
 * cancel button, both images, the currency field, the submit button and the background panel.
 */
public class AddProjectFragment extends Fragment implements OnClickListener {
    private ImageView btnPhotoIv, coverPhotoIv, btnPhotoPlusIv;
    private TextView coverPhotoTv, btnPhotoPlusTv;
    /**
     * An empty string means no new image was picked in this session. AddProjectAsync attaches a
     * file part only when the path is non-empty, and the remove tasks reset the path to "" after
     * the server confirms.
     */
    private String filepathCover = "", filepath = "", filepathButton = "";
    /**
     * Request code for the SelectCurrency activity, matched in onActivityResult against the code
     * returned with its result.
     */
    private static final int CurrencySelectReqCode = 122;
    EditText projectNameEt, donationAmount, projectDescEt;
    Bitmap photoBitmap;
    Activity mActivity;
    ProgressDialog pdialog;
    LinearLayout parentPanel;
    private String imageErrmsg = "";
    TextView selectCurrencyCode;
    /**
     * Set to true in edit mode, where onClick refuses to open the currency picker, so an existing
     * project keeps its currency.
     */
    boolean editCurrency = false;
    /**
     * Chosen once in getData: URL.AddProjects for a new project, URL.EditProject when editing.
     * AddProjectAsync posts to it.
     */
    String Url;
    Button addProjectsBtn, cancel_button;
    HomeActivity homeActivity;
    /**
     * In edit mode this holds the parsed "data" argument. After a successful submit it is replaced
     * with the first object of the response's "data" array.
     */
    JSONObject json;
    /**
     * Filled by validation with the message for the first failed check, and shown by onClick when
     * validation returns false.
     */
    String err_msg;
    /**
     * currencyIdstr is sent as the "currency" part on submit. Both fields come either from the
     * project's "currency" object in edit mode or from the first entry the currency picker
     * returns.
     */
    private String currencyIdstr, currencyCodeStr;
    /**
     * currencyId and currencyName are passed to SelectCurrency when it opens, and replaced by the
     * lists it returns.
     */
    ArrayList<String> currencyId = new ArrayList<>();
    List<String> currencyName = new ArrayList<>();
    ConnectionDetector cd;
    /**
     * True when the server holds no image of that kind, because the edit data had an empty URL or
     * a remove request succeeded. The confirm handlers check these flags and send no delete
     * request while they are true.
     */
    boolean isButtonEmpty = false;
    boolean isCoverEmpty = false;
    /**
     * Taken from "projid" in edit mode and sent with edit and delete requests. In add mode nothing
     * sets it, so it stays null.
     */
    private String projectId;


    /**
     * Inflates the form, binds its views and wires the listeners. getData runs only after every
     * field is bound, because it writes into those views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_project, container, false);
        mActivity = getActivity();
        homeActivity = (HomeActivity) mActivity;
        cd = new ConnectionDetector(mActivity);

        btnPhotoIv = (ImageView) view.findViewById(R.id.btnPhotoIv);
        coverPhotoIv = (ImageView) view.findViewById(R.id.coverPhotoIv);
        int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Gives the cover a fixed aspect ratio of width to height of 2.74 to 1. The division is
        // done in double; for example, a width of 1080 gives 394.16, and intValue truncates that
        // to 394 pixels.
        Double coverHeight = new Double(displayWidth / 2.74);
        coverPhotoIv.getLayoutParams().height = coverHeight.intValue();
        // FIT_CENTER shows the whole loaded cover. onActivityResult switches to CENTER_CROP once
        // the user picks a new file.
        coverPhotoIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Utils.write("======JEIGHT  : " + displayWidth + "=== Width : " + coverHeight.intValue());
        btnPhotoPlusIv = (ImageView) view.findViewById(R.id.btnPhotoPlusIv);
        btnPhotoPlusTv = (TextView) view.findViewById(R.id.btnPhotoPlusTv);
        projectNameEt = (EditText) view.findViewById(R.id.projectNameEt);
        selectCurrencyCode = (TextView) view.findViewById(R.id.selectCurrencyCode);
        donationAmount = (EditText) view.findViewById(R.id.donationAmount);
        donationAmount.setFilters(new InputFilter[]{new NumberInputFilter(18, 2)});
        addProjectsBtn = (Button) view.findViewById(R.id.addProjectsBtn);
        projectDescEt = (EditText) view.findViewById(R.id.projectDescEt);
        cancel_button = (Button) view.findViewById(R.id.cancel_button);
        parentPanel = (LinearLayout) view.findViewById(R.id.parentPanel);

        cancel_button.setOnClickListener(this);
        btnPhotoIv.setOnClickListener(this);
        coverPhotoIv.setOnClickListener(this);
        selectCurrencyCode.setOnClickListener(this);
        addProjectsBtn.setOnClickListener(this);
        parentPanel.setOnClickListener(this);
        getData();
        donationAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // The back icon belongs to the activity's layout, not to this fragment's view, so its
        // listener is replaced each time this view is created. If a ProjecctDetailFrag instance
        // exists, its header is restored before the back press.
        ImageView backIcon = (ImageView) mActivity.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProjecctDetailFrag.getInstance() != null) {
                    ProjecctDetailFrag.getInstance().setHeaderAgain();
                }
                mActivity.onBackPressed();
                Utils.hideSoftKeyboard(mActivity);
            }
        });

        // let the description field scroll instead of its parent
        projectDescEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Parent interception is blocked from the first event of a touch and allowed again
                // on ACTION_UP.
                if (v.getId() == R.id.projectDescEt) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the event unconsumed, so the EditText still handles it
                // for cursor placement, selection and its own scrolling.
                return false;
            }
        });


        return view;
    }

    /**
     * Add mode applies when there are no arguments, no "data" key, or an empty "data" string; any
     * other value is parsed as the project JSON. Every getString throws JSONException on a missing
     * key, and the catch then only logs it, so the fields filled before that key keep their values
     * and the rest stay as laid out.
     */
    private void getData() {

        try {

            if (getArguments() == null || !getArguments().containsKey("data") || TextUtils.isEmpty(getArguments().getString("data"))) {
                donationAmount.setEnabled(true);
                editCurrency = false;
                Url = URL.AddProjects;
                selectCurrencyCode.setEnabled(true);
                ((TextView) getActivity().findViewById(R.id.headerText)).setText(getString(R.string.addProject));

            } else {

                Url = URL.EditProject;
                // The project JSON must contain a "currency" object; if it doesn't, the exception
                // thrown here stops the filling before any field is set.
                json = new JSONObject(getArguments().getString("data"));
                JSONObject jsonCurrency = json.getJSONObject("currency");
                Utils.write("=======JSONProjectResult" + json);
                String target_donation_amt, currencyCode;

                // An empty image URL shows the orange background and marks that image as empty,
                // which later blocks a pointless delete request.
                if (!TextUtils.isEmpty(json.getString("projbuttonimage"))) {
                    DownloadImageTask.loadImageFromURL(mActivity, json.getString("projbuttonimage"), btnPhotoIv, R.drawable.rounded_btn_orange);
                    isButtonEmpty = false;
                } else {
                    btnPhotoIv.setImageResource(R.drawable.orange_background);
                    isButtonEmpty = true;
                }

                if (!TextUtils.isEmpty(json.getString("projimage"))) {
                    Glide.with(getActivity()).load(json.getString("projimage"))
                            .placeholder(R.drawable.rounded_btn_orange).error(R.drawable.rounded_btn_orange)
                            .crossFade().into(coverPhotoIv);
                    isCoverEmpty = false;
                } else {
                    coverPhotoIv.setImageResource(R.drawable.orange_background);
                    isCoverEmpty = true;
                }

                projectNameEt.setText(json.getString("projtitle"));
                // unescapeJava reverses the escapeJava applied to the description on submit. For
                // example, a stored backslash followed by n comes back as a real newline.
                projectDescEt.setText(StringEscapeUtils.unescapeJava(json.getString("projcontent")));
                target_donation_amt = json.getString("target_donation_amt");


                // Drops a ".00" fraction, so "1500.00" shows as "1500". Any other fraction, such
                // as "1500.50", is shown in full, and so is an amount without a '.'. This step reads
                // the part after the first '.'.
                if (!TextUtils.isEmpty(json.getString("target_donation_amt")) && target_donation_amt.contains(".")) {

                    // For "1500.00" the split gives ["1500", "00"], so only "1500" is kept; for
                    // "1500.50" the fraction is "50" and the full string is restored.
                    String fraction = target_donation_amt.split("\\.")[1];
                    if (fraction.equalsIgnoreCase(("00")))
                        target_donation_amt = target_donation_amt.split("\\.")[0];
                    else {
                        target_donation_amt = json.getString("target_donation_amt");
                    }
                }
                donationAmount.setText(target_donation_amt);
                currencyCode = jsonCurrency.getString("currency_code");
                currencyCodeStr = jsonCurrency.getString("currency_code");
                // The currency id is kept for submission, since the request sends the id rather
                // than the visible code.
                currencyIdstr = jsonCurrency.getString("id");

                projectId = json.getString("projid");
                editCurrency = true;
                donationAmount.setEnabled(true);
                selectCurrencyCode.setText(currencyCode);
                // Disabling the view stops its clicks, and editCurrency set above also makes
                // onClick ignore the currency case.
                selectCurrencyCode.setEnabled(false);
                ((TextView) getActivity().findViewById(R.id.headerText)).setText(getString(R.string.editProject));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The header text view belongs to the activity, so it is set again on every resume, using the
     * same add-or-edit test as getData.
     */
    @Override
    public void onResume() {
        super.onResume();


        ((HomeActivity) getActivity()).hideBackIcon(false);
        if (getArguments() == null || !getArguments().containsKey("data") || TextUtils.isEmpty(getArguments().getString("data"))) {
            ((TextView) getActivity().findViewById(R.id.headerText)).setText(getString(R.string.addProject));

        } else {
            ((TextView) getActivity().findViewById(R.id.headerText)).setText(getString(R.string.editProject));

        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.parentPanel:
                Utils.hideSoftKeyboard(mActivity);
                break;
            case R.id.cancel_button:
                Utils.hideSoftKeyboard(mActivity);
                mActivity.onBackPressed();
                break;
            case R.id.btnPhotoIv:
                editButtonDialog();
                break;
            case R.id.coverPhotoIv:
                editPicDialog();
                break;

            case R.id.selectCurrencyCode:
                // The picker opens only in add mode. The current lists are passed in so the picker
                // receives the earlier choice.
                if (!editCurrency) {
                    Intent currencyIntent = new Intent(mActivity,
                            SelectCurrency.class);
                    currencyIntent.putExtra("url", URL.SelectCountry);
                    currencyIntent.putExtra("Currency", "Currency");
                    currencyIntent.putStringArrayListExtra("currency_code", (ArrayList<String>) currencyName);
                    currencyIntent.putStringArrayListExtra("id", currencyId);
                    startActivityForResult(currencyIntent, CurrencySelectReqCode);
                }
                break;
            case R.id.addProjectsBtn:
                Utils.hideSoftKeyboard(mActivity);
                // validation leaves err_msg set whenever it returns false, which the else branch
                // then shows. A valid form is sent only when a connection is present.
                if (validation()) {

                    if (cd.isConnectingToInternet())
                        new AddProjectAsync().execute();
                    else
                        Utils.showCustomToastInCenter(mActivity, getString(R.string.networkCheck));

                } else {

                    Utils.showCustomToastInCenter(mActivity, err_msg);
                }
                break;

        }

    }

//region resizeImage


    private Bitmap resizeBitmap(String path) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 1);

            Matrix matrix = new Matrix();

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }

            if (path != null) {
                options.inJustDecodeBounds = false;
                options.inSampleSize = 0;
                photoBitmap = BitmapFactory.decodeFile(path, options);
                if (photoBitmap != null) {
                    photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
                    photoBitmap = Bitmap.createScaledBitmap(photoBitmap, (int) (photoBitmap.getWidth() * 0.4), (int) (photoBitmap.getHeight() * 0.4), true);
                    return photoBitmap;
                }
            } else {
                imageErrmsg = "Error with image Please select another Image.";
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
//endregion resizeImage

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Request codes: SelectCover is the cover picker, SelecLogo the button picker, and
                // CurrencySelectReqCode (122) is the currency picker. They must match the
                // startActivityForResult calls.
                if (requestCode == Constants.SelectCover) {// cover photo picked
                    filepathCover = data.getStringExtra("filepath");
                    Utils.write("======filepath" + filepathCover);
                    isCoverEmpty = false;
                    // Recomputes the same width / 2.74 height as onCreateView, then crops the
                    // picked image to fill that box.
                    int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                    Double coverHeight = new Double(displayWidth / 2.74);
                    coverPhotoIv.getLayoutParams().height = coverHeight.intValue();
                    coverPhotoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The short name is used only for the log line: a file name longer than 6
                    // characters is cut to its first 4.
                    String filenameshort = filepathCover.substring(filepathCover.lastIndexOf("/") + 1);
                    if (filenameshort.length() > 6) {
                        filenameshort = filenameshort.substring(0, 4);
                    }
                    Utils.write("filenameshort==" + filenameshort);
                    // Set to "NO" here; the change handler in editPicDialog set it to "Yes" just
                    // before it opened the picker.
                    Utils.savePreferences(mActivity, Constants.CoverImage, "NO");


                    Glide.with(mActivity)
                            .load(filepathCover)
                            .placeholder(R.drawable.orange_background)
                            .into(coverPhotoIv);
                } else if (requestCode == Constants.SelecLogo) {
                    Utils.write("======filepath SelecLogo" + filepathCover);
                    Utils.savePreferences(mActivity, Constants.ButtonImg, "No");
                    // The path read from the "filepath" extra becomes filepathButton, which
                    // AddProjectAsync uploads as "buttonimg".
                    filepathButton = data.getStringExtra("filepath");

                    Glide.with(mActivity)
                            .load(filepathButton)
                            .into(btnPhotoIv);
                    isButtonEmpty = false;
                    // Once a button image is chosen, the plus caption is hidden.
                    btnPhotoPlusTv.setVisibility(View.GONE);
                } else if (requestCode == CurrencySelectReqCode) {

                    currencyName.clear();
                    currencyId.clear();
                    // The returned lists replace the old ones. The first entry of each becomes the
                    // selection, and the name list gives both the visible text and
                    // currencyCodeStr.
                    currencyName.addAll(data.getStringArrayListExtra("name"));
                    currencyId.addAll(data.getStringArrayListExtra("id"));
                    selectCurrencyCode.setText(currencyName.get(0));
                    currencyIdstr = currencyId.get(0);
                    currencyCodeStr = currencyName.get(0);
                    Utils.write("=======CountryHeadQurte" + currencyName + currencyId + currencyIdstr);
                }
            }
        }
    }

    //region popUp
    public void editPicDialog() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.editcoverdefault);

        TextView headerTv, editCureentBtn, btnremovePhoto, changeBtn;
        headerTv = (TextView) builder.findViewById(R.id.headerTv);
        editCureentBtn = (TextView) builder.findViewById(R.id.editCureentBtn);
        btnremovePhoto = (TextView) builder.findViewById(R.id.btnremovePhoto);
        changeBtn = (TextView) builder.findViewById(R.id.changeBtn);

        headerTv.setText(R.string.editCoverPhoto);
        View view2 = builder.findViewById(R.id.view2);
        view2.setVisibility(View.VISIBLE);
        // The edit-current entry is hidden, so this dialog offers only change and remove.
        editCureentBtn.setVisibility(View.GONE);
        btnremovePhoto.setVisibility(View.VISIBLE);
        changeBtn.setText("Change Cover Photo");
        btnremovePhoto.setText("Remove Cover Photo");

        changeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the next screen or dialog opens, so only one is
                // on screen at a time.
                builder.dismiss();
                Utils.savePreferences(mActivity, Constants.CoverImage, "Yes");
                Intent givoCharityImg = new Intent(mActivity, ChooseImageActivityNew.class);
                givoCharityImg.putExtra("cover", "cover");
                startActivityForResult(givoCharityImg, Constants.SelectCover);
            }
        });

        btnremovePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                removeDialog("cover");

            }
        });
        builder.show();
    }

    /**
     * Asks to confirm removing the cover. The type picks the question: "logo" in any letter case
     * asks about a logo, any other value about the cover photo. Yes checks the connection, then
     * starts RemoveCoverAsync unless isCoverEmpty is already true.
     */
    public void removeDialog(final String type) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.defaul_dialog);

        TextView titleTv, cancelTv, doneTv, headerTV;
        LinearLayout layout, layout1;

        titleTv = (TextView) builder.findViewById(R.id.titleTv);
        cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        doneTv = (TextView) builder.findViewById(R.id.doneTv);
        headerTV = (TextView) builder.findViewById(R.id.headerTV);
        layout = (LinearLayout) builder.findViewById(R.id.ll1);
        layout1 = (LinearLayout) builder.findViewById(R.id.ll2);

        headerTV.setVisibility(View.VISIBLE);
        titleTv.setText("Remove");
        if ("logo".equalsIgnoreCase(type)) {
            headerTV.setText("Do you want to remove this logo?");
        } else
            headerTV.setText("Do you want to remove this cover photo?");
        doneTv.setText("Yes");
        cancelTv.setText("Cancel");

        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        doneTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                Utils.write("=======LOGO" + isCoverEmpty + ":" + isCoverEmpty);
                if (cd.isConnectingToInternet()) {

                    // A cover already marked empty needs no server call, so a toast is shown
                    // instead.
                    if (!isCoverEmpty) {
                        new RemoveCoverAsync().execute();
                    } else {
                        Utils.showCustomToastInCenter(getActivity(), "Charity logo image is already empty");
                    }
                } else
                    Utils.showCustomToastInCenter(getActivity(), "No Internet Connection.");
            }
        });

        builder.show();
    }

    /**
     * Button counterpart of editPicDialog. Change sets the ButtonImg preference to "Yes" and opens
     * ChooseImageActivityNew with the "button" extra and request code SelecLogo. Remove opens
     * removeDialogButton.
     */
    public void editButtonDialog() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.editcoverdefault);

        TextView headerTv, editCureentBtn, btnremovePhoto, changeBtn;
        headerTv = (TextView) builder.findViewById(R.id.headerTv);
        editCureentBtn = (TextView) builder.findViewById(R.id.editCureentBtn);
        btnremovePhoto = (TextView) builder.findViewById(R.id.btnremovePhoto);
        changeBtn = (TextView) builder.findViewById(R.id.changeBtn);

        headerTv.setText("Edit Button Photo");
        View view2 = builder.findViewById(R.id.view2);
        view2.setVisibility(View.VISIBLE);
        editCureentBtn.setVisibility(View.GONE);
        btnremovePhoto.setVisibility(View.VISIBLE);
        btnremovePhoto.setText("Remove Button Photo");
        changeBtn.setText("Change Button Photo");


        changeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                Utils.savePreferences(mActivity, Constants.ButtonImg, "Yes");
                Intent buttonImage = new Intent(mActivity, ChooseImageActivityNew.class);
                buttonImage.putExtra("button", "button");
                startActivityForResult(buttonImage, Constants.SelecLogo);
            }
        });

        btnremovePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                removeDialogButton("Button");

            }
        });
        builder.show();
    }

    /**
     * Asks to confirm removing the button photo. Both branches show the same question, so the type
     * argument does not change the text. Yes checks the connection, then starts RemoveButtonAsync
     * unless isButtonEmpty is already true.
     */
    public void removeDialogButton(final String type) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.defaul_dialog);

        TextView titleTv, cancelTv, doneTv, headerTV;
        LinearLayout layout, layout1;

        titleTv = (TextView) builder.findViewById(R.id.titleTv);
        cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        doneTv = (TextView) builder.findViewById(R.id.doneTv);
        headerTV = (TextView) builder.findViewById(R.id.headerTV);
        layout = (LinearLayout) builder.findViewById(R.id.ll1);
        layout1 = (LinearLayout) builder.findViewById(R.id.ll2);

        headerTV.setVisibility(View.VISIBLE);
        titleTv.setText("Remove");
        if ("logo".equalsIgnoreCase(type)) {
            headerTV.setText("Do you want to remove this button photo?");
        } else
            headerTV.setText("Do you want to remove this button photo?");
        doneTv.setText("Yes");
        cancelTv.setText("Cancel");

        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        doneTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                Utils.write("=======LOGO" + isButtonEmpty + ":" + isButtonEmpty);
                if (cd.isConnectingToInternet()) {

                    if (!isButtonEmpty) {
                        new RemoveButtonAsync().execute();
                    } else {
                        Utils.showCustomToastInCenter(getActivity(), "Button photo is already empty");
                    }
                } else
                    Utils.showCustomToastInCenter(getActivity(), "No Internet Connection.");
            }
        });

        builder.show();
    }
//endregion popUp

    public boolean validation() {
        boolean valid = false;

        if (getArguments() == null || !getArguments().containsKey("data")) {

            if (TextUtils.isEmpty(projectNameEt.getText().toString().trim())) {
                err_msg = getString(R.string.enterProjecName);
            } else if (TextUtils.isEmpty(filepathButton)) {
                err_msg = getString(R.string.selectButton);
            } else if (TextUtils.isEmpty(filepathCover)) {
                err_msg = getString(R.string.selectCover);
            } else if (TextUtils.isEmpty(selectCurrencyCode.getText().toString())) {
                err_msg = getString(R.string.selectCurrencyCode);
            } else if (TextUtils.isEmpty(donationAmount.getText().toString())) {
                err_msg = getString(R.string.donationAmount);

            } else if (TextUtils.isEmpty(projectDescEt.getText().toString())) {
                err_msg = getString(R.string.projectDesc);

            } else
                valid = true;
        } else {
            if (TextUtils.isEmpty(projectNameEt.getText().toString().trim())) {
                err_msg = getString(R.string.enterProjecName);
            } else if (TextUtils.isEmpty(selectCurrencyCode.getText().toString())) {
                err_msg = getString(R.string.selectCurrencyCode);
            } else if (TextUtils.isEmpty(donationAmount.getText().toString())) {
                err_msg = getString(R.string.donationAmount);
            } else if (TextUtils.isEmpty(projectDescEt.getText().toString())) {
                err_msg = getString(R.string.projectDesc);
            } else
                valid = true;
        }

        return valid;
    }

    /**
     * Submits the form as a multipart POST to Url. The progress dialog is shown before the request
     * starts, and it is closed in onPostExecute after the response is handled.
     */
    private class AddProjectAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the shared pdialog field, the same field the remove tasks use.
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Please wait...");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpPost httppost = new HttpPost(Url);
            try {

                MultipartEntity mp = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);


                // The project id is sent only when editing; a new project gets its id from the
                // server.
                if (getArguments() != null && getArguments().containsKey("data")) {
                    mp.addPart("projid", new StringBody(projectId, "text/plain", Charset.forName("UTF-8")));
                }
                mp.addPart("donation", new StringBody(donationAmount.getText().toString().trim(), "text/plain", Charset.forName("UTF-8")));

                mp.addPart("projecttitle", new StringBody(projectNameEt.getText().toString().trim(), "text/plain", Charset.forName("UTF-8")));

                // The charity id comes from saved preferences, with "" as the default when none
                // was stored.
                mp.addPart("charityid", new StringBody(Utils.getSavedPreferences(getActivity(), Constants.CharityId, ""), "text/plain", Charset.forName("UTF-8")));

                mp.addPart("currency", new StringBody(currencyIdstr, "text/plain", Charset.forName("UTF-8")));

                // The description is Java-escaped, so newlines and quotes travel as escape
                // sequences that getData unescapes. U+FFFC, the object replacement character, is
                // then removed.
                mp.addPart("projectcontent", new StringBody(StringEscapeUtils.escapeJava(projectDescEt.getText().toString().trim()).replace("\ufffc", ""), "text/plain", Charset.forName("UTF-8")));

                Utils.write("prof_lenth" + filepathCover.length());
                if (filepathCover.length() > 0) {
                    Utils.write("projimage" + filepathCover);
                    String contentType = "image/";
                    // The MIME type is built from the text after the last dot in the path; for
                    // example, "/storage/pics/a.jpg" gives "image/jpg".
                    String[] pathParts = filepathCover.split("\\.");
                    contentType += pathParts[(pathParts.length - 1)];
                    Utils.write("company_logo" + filepathCover.length() + " " + contentType);
                    mp.addPart("projimage",
                            new FileBody(new File(filepathCover), contentType));
                }

                // A button image is attached only when one was picked in this session; when
                // editing, an unchanged button image is not sent again.
                if (filepathButton.length() > 0) {
                    Utils.write("buttonimg" + filepathButton);
                    String contentType = "image/";
                    String[] pathParts = filepathButton.split("\\.");
                    contentType += pathParts[(pathParts.length - 1)];
                    Utils.write("prof_lenth_internal" + filepathButton.length() + " " + contentType);
                    mp.addPart("buttonimg",
                            new FileBody(new File(filepathButton), contentType));
                }

                Utils.write("+++++URL" + Url);

                httppost.setEntity(mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The POST is sent whether or not the multipart build above threw, and the string
            // returned is handed to onPostExecute.
            return SimpleHTTPConnection.sendByPOST(httppost);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.write("result_profile_update" + result);
            try {
                // Any failure here, whether a non-JSON result or a missing key, is caught and only
                // logged, so the toast is skipped. The dialog is still dismissed below, outside
                // the try.
                JSONObject response = new JSONObject(result);

                if ("success".equalsIgnoreCase(response.getString("status"))) {

                    JSONArray data = response.optJSONArray("data");
                    // A success clears is_profile_loaded on HomeActivity, then leaves this screen.
                    homeActivity.is_profile_loaded = false;
                    json = data.getJSONObject(0);
                    // After an edit, the detail screen reached by going back gets its header
                    // restored and its data reloaded.
                    if (getArguments() != null && getArguments().containsKey("data")) {
                        mActivity.onBackPressed();
                        ProjecctDetailFrag.getInstance().setHeaderAgain();
                        ProjecctDetailFrag.getInstance().getData();

                    } else {
                        mActivity.onBackPressed();
                    }
                }
                // The server's message is shown for both outcomes, success or failure.
                String msg = response.getString("message");
                Utils.showCustomToastInCenter(mActivity, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }
        }
    }

    /**
     * Asks the server to delete this project's cover image: it posts the project id, type
     * "project" and img "cover" to URL.DeleteCoverImg.
     */
    private class RemoveCoverAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Please wait...");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", projectId));
            nameValuePairs.add(new BasicNameValuePair("type", "project"));
            nameValuePairs.add(new BasicNameValuePair("img", "cover"));

            return SimpleHTTPConnection.sendByPOST(getActivity(), URL.DeleteCoverImg, nameValuePairs);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so it closes even when the response cannot
            // be parsed.
            pdialog.dismiss();
            Utils.write("==========End Project " + result);
            try {
                JSONObject response = new JSONObject(result);
                if ("success".equalsIgnoreCase(response.getString("status"))) {

                    // The cover is marked empty only after the server confirms. The add_cover
                    // image then shows in its place, and a cover picked earlier is not uploaded.
                    isCoverEmpty = true;
                    filepathCover = "";
                    // The add_cover image replaces the cover on screen, while the field update
                    // above means a later submit sends no cover.
                    coverPhotoIv.setImageResource(R.drawable.add_cover);

                    Utils.showCustomToastInCenter(getActivity(), "Cover Photo deleted successfully.");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as RemoveCoverAsync, but with img "button" sent to the same URL, clearing the
     * button image on success.
     */
    private class RemoveButtonAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Please wait...");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", projectId));
            nameValuePairs.add(new BasicNameValuePair("type", "project"));
            nameValuePairs.add(new BasicNameValuePair("img", "button"));
            Utils.write("==========End Project " + URL.DeleteCoverImg + "=== : " + nameValuePairs);

            return SimpleHTTPConnection.sendByPOST(getActivity(), URL.DeleteCoverImg, nameValuePairs);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pdialog.dismiss();
            Utils.write("==========End Project " + result);
            try {
                JSONObject response = new JSONObject(result);
                // The message is read before the status check, yet it is shown only on success. A
                // missing "message" key throws here, so the toast and the state reset are skipped.
                String msg = response.getString("message");
                if ("success".equalsIgnoreCase(response.getString("status"))) {

                    // After the server confirms, the button is marked empty and the picked path
                    // cleared, so a later submit sends no button image.
                    isButtonEmpty = true;
                    filepathButton = "";
                    btnPhotoIv.setImageResource(R.drawable.add_btn_iv);

                    Utils.showCustomToastInCenter(getActivity(), msg);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
