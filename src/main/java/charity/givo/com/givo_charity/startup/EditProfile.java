/*
 * Lets a charity edit its profile: onCreateView looks up the views, registers click handling, then
 * fills the form from the JSON string passed in the arguments under "profileInfo". The
 * headquarters, countries, scale and sector choices are made in the CountrySelect activity, and
 * images come from ChooseImageActivityNew. onActivityResult routes each result by request code
 * into parallel id and name lists and into the two image path fields. EditAsync reads all of that
 * state and sends it as one multipart POST to URL.Edit_Profile. RemoveLogoAsync and
 * EditAsync("delete") remove the server-side logo or cover. The edited flag makes the top-bar back
 * icon ask for confirmation before leaving.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ChooseImageActivityNew;
import charity.givo.com.givo_charity.common.ConnectionDetector;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.DownloadImageTask;
import charity.givo.com.givo_charity.common.SetBrightness;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

import com.amulyakhare.textdrawable.TextDrawable;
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

public class EditProfile extends Fragment implements OnClickListener
{
	/**
	 * The host activity, set in onCreateView; used for dialogs, intents, saved preferences and
	 * toasts.
	 */
	Activity						context;
	EditText						chartyNameEt,chartyDescEt,donationPercentEt;
	Button				doneBtn;
	TextView			sectorTV,scaleTv,activeCountryTv,headquarterTv,editProfileText;
	ConnectionDetector	cd;
	/**
	 * The profile parsed from the "profileInfo" argument. After a successful save it is replaced
	 * by the server's returned profile, so the image dialogs and RemoveLogoAsync read current
	 * values.
	 */
	JSONObject			info;
	String				stringCountry	= "",interest = "",scalestr = "";
	ImageView			backIcon,givoCharityImg,add_cover;
	LinearLayout		countySelect,headquarterSelect,scaleSelect,sectorSelect;;
	/**
	 * Holds the most recent bitmap decoded by resizeBitmap.
	 */
	Bitmap				photoBitmap;
	String				filepath = "";
	/**
	 * coverPicPath and charityLogoPath hold local files picked or edited on this screen. Each
	 * stays empty until a new image arrives, and EditAsync uploads a file only for a non-empty
	 * path. headquarterId is the single id sent as charity_headq.
	 */
	String				coverPicPath = "",imageErrmsg = "",charityLogoPath = "",headquarterId = "",scaleIdstr = "";
	JSONArray	charityCountriesofOperation = new JSONArray();
	/**
	 * Each id list runs parallel to the name list declared with it, so index i of one matches
	 * index i of the other. Every writer clears and refills both together to keep that pairing.
	 */
	ArrayList<String>	countryId	= new ArrayList<String>();
	List<String>		countryList	= new ArrayList<String>();
	
	ArrayList<String>	sectorId	= new ArrayList<String>();
	List<String>		sectorList	= new ArrayList<String>();
	
	ArrayList<String>	scaleId		= new ArrayList<String>();
	List<String>		scaleList	= new ArrayList<String>();
	
	ArrayList<String>	headQuarterId	= new ArrayList<String>();
	List<String>		headQuarteName	= new ArrayList<String>();
	
	/**
	 * Message for the first failed check in validation; the Done handler shows it when validation
	 * returns false.
	 */
	String						errmsg		= "";

	View						rootVIew;
	/**
	 * Set when the user focuses or taps the description, opens a selector or picks an image. The
	 * top-bar back icon then shows showDialog instead of leaving at once.
	 */
	boolean edited = false;
	ImageView imageOverlay;
	private TextDrawable drawable;
	private GradientDrawable bgShape1;
	/**
	 * isLogoEmpty and isCoverEmpty record whether the profile currently has a logo or cover.
	 * removeDialog reads them and skips the remove request, showing a toast instead, when the
	 * image is already empty.
	 */
	boolean isLogoEmpty = false;
	boolean isCoverEmpty = false;
	
	/**
	 * Created in findViewById and replaced with a labelled, non-cancelable dialog by each
	 * EditAsync. RemoveLogoAsync shows whichever instance is currently assigned.
	 */
	ProgressDialog pdialog;
	
	/**
	 * Request codes for the selector activities; each must differ from the others and from the
	 * image codes so onActivityResult can tell the results apart.
	 */
	private static final int	SectorCOde			= 119, ScaleCode = 120,headQuarterSelectCOde = 122,CountrySelectCode = 123;

	private static final int	EditCurrentImageCode= 14,EditCurrentLogo = 22;

	
	
	
	/**
	 * findViewById runs first because both onClick and getIntenData dereference the view fields it
	 * assigns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootVIew = inflater.inflate(R.layout.activity_edit_profile, container, false);
		context = getActivity();
		
		findViewById();
		
		onClick();
		
		getIntenData();
		
		return rootVIew;
	}
	
	/**
	 * getArguments() must be non-null and may carry "profileInfo". Missing keys inside that JSON
	 * throw JSONException, which ends the fill at that point.
	 */
	private void getIntenData()
	{
		if (getArguments().containsKey("profileInfo"))
		{
			try
			{
				Utils.write("===="+"profileInfo"+getArguments().getString("profileInfo"));
				info = new JSONObject(getArguments().getString("profileInfo"));
				
				chartyNameEt.setText(info.getString("charityname"));
				// The charity name is shown but made non-focusable, so it is sent back unchanged.
				chartyNameEt.setFocusable(false);
				// The description is unescaped here because EditAsync escapes it with escapeJava
				// before sending. This keeps the text round-tripping, so a stored "\n" sequence
				// shows as a real line break.
				chartyDescEt.setText(StringEscapeUtils.unescapeJava(info.getString("charitydesc")));
				
				// With no logo, a round TextDrawable holding the uppercased first letter of the
				// name is shown in the overlay. The name "hope" gives "H", drawn in the colour
				// saved under Constants.Color.
				if(TextUtils.isEmpty(info.getString("charitylogo")))
				{
					isLogoEmpty = true;
					imageOverlay.setVisibility(View.VISIBLE);
					givoCharityImg.setVisibility(View.GONE);
					drawable = TextDrawable.builder().buildRound(info.getString("charityname").substring(0, 1).toUpperCase(), Color.parseColor(Utils.getSavedPreferences(context, Constants.Color, "")));
					imageOverlay.setImageDrawable(drawable);
				}
				else
				{
					Utils.write("========"+"LogoIf"+info.getString("charitylogo"));
					DownloadImageTask.loadImageFromURL(getActivity(), info.getString("charitylogo"), givoCharityImg, R.drawable.charity_prof_edit);
					imageOverlay.setVisibility(View.GONE);
					isLogoEmpty = false;
				}
				
				if(TextUtils.isEmpty(info.getString("charityimage")))
				{
					Utils.write("========"+"COverElse"+info.getString("charityimage"));
					add_cover.setImageResource(R.drawable.add_cover);
					add_cover.setScaleType(ScaleType.FIT_CENTER);
					isCoverEmpty = true;
				}
				else
				{
					Utils.write("========"+"COverIf"+info.getString("charityimage"));
					// The add-cover artwork serves as both placeholder and error image, so a
					// failed load looks the same as an empty cover.
					Glide.with(getActivity())
					.load(info.getString("charityimage"))
					.placeholder(R.drawable.add_cover)
					.error(R.drawable.add_cover)
					.crossFade()
					.into(add_cover);
					isCoverEmpty = false;
				}
				
				donationPercentEt.setText(info.getString("charitypercentage_of_Donations_going_to_Projects"));
				donationPercentEt.setClickable(true);
				donationPercentEt.setFocusable(true);
				
				// The headquarters is a single entry. Both lists are reset to that one pair so
				// CountrySelect receives the current choice.
				JSONObject charityHeadQ = info.getJSONObject("charityheadquarters");
				headquarterTv.setText(charityHeadQ.getString("countryname"));
				headQuarteName.clear();
				headQuarterId.clear();
				headQuarterId.add(charityHeadQ.getString("countryid"));
				headquarterId = charityHeadQ.getString("countryid");
				headQuarteName.add(charityHeadQ.getString("countryname"));
				
				Utils.write("--------------"+"CHarityHeadQurter"+headQuarteName);
				
				// Scale, sector and countries each have their own try, so a missing or malformed
				// array skips only that section and the rest still fill.
				try
				{
					if (info.getJSONArray("charityscale").length() > 0) {
						JSONArray Scale = info.getJSONArray("charityscale");
						scaleId.clear();
						sectorId.clear();
						for (int i = 0; i < Scale.length(); i++) {
							scaleId.add(Scale.getJSONObject(i).getString("scaleid"));
					    	scaleList.add(Scale.getJSONObject(i).getString("scalename"));
						}
						
						// Names are joined for display, so ["Local", "National"] shows as "Local,
						// National".
						scaleTv.setText(TextUtils.join(", ", scaleList));
						
						if(TextUtils.isEmpty(scaleTv.getText().toString().trim()))
						{
							scaleTv.setVisibility(View.GONE);
						}
						else
						{
							scaleTv.setVisibility(View.VISIBLE);
						}
						
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					if (info.getJSONArray("charitysector").length() > 0) {
						JSONArray Sector = info.getJSONArray("charitysector");
						sectorId.clear();
						sectorList.clear();
						for (int i = 0; i < Sector.length(); i++) {
							sectorId.add(Sector.getJSONObject(i).getString("sectorid"));
							sectorList.add(Sector.getJSONObject(i).getString("sectorname"));
						}
						
						sectorTV.setText(TextUtils.join(", ", sectorList));
						
						if(TextUtils.isEmpty(sectorTV.getText().toString().trim()))
						{
							sectorTV.setVisibility(View.GONE);
						}
						else
						{
							sectorTV.setVisibility(View.VISIBLE);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					// An empty countries array hides the countries text view; a non-empty one
					// lists the names and keeps the ids for upload.
					if (info.getJSONArray("charityCountriesofOperation").length() > 0)
					{
				    	charityCountriesofOperation = info.getJSONArray("charityCountriesofOperation");
				    	countryId.clear();
				    	countryList.clear();
						for (int i = 0; i < charityCountriesofOperation.length(); i++) {
							countryList.add(charityCountriesofOperation.getJSONObject(i).getString("countryname"));
							countryId.add(charityCountriesofOperation.getJSONObject(i).getString("countryid"));
						}
						
						Utils.write("=====" + "Intrest" + stringCountry);
						activeCountryTv.setVisibility(View.VISIBLE);
						activeCountryTv.setText(TextUtils.join(", ", countryList));
				    }
					else
					{
						activeCountryTv.setVisibility(View.GONE);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Routes taps on the images, the selector rows and the Done button to this fragment's onClick.
	 * The description and the fragment's back icon are registered in findViewById.
	 */
	private void onClick()
	{
		add_cover.setOnClickListener(this);
		givoCharityImg.setOnClickListener(this);
		headquarterSelect.setOnClickListener(this);
		countySelect.setOnClickListener(this);
		scaleSelect.setOnClickListener(this);
		sectorSelect.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		imageOverlay.setOnClickListener(this);
	}
	
	
	
	/**
	 * Besides assigning the view fields, this sets up the host activity's bar and the
	 * description's focus and touch handling.
	 */
	private void findViewById()
	{
		// custom top bar =========
		ImageView	back	= (ImageView) context.findViewById(R.id.backIcon);
		// This back icon is looked up in the activity's view rather than the fragment's. With
		// unsaved edits it asks for confirmation, otherwise it goes straight back.
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(edited)
				{
					showDialog();
				}
				else
				{
					getActivity().onBackPressed();
				}
			}
		});
		
		((HomeActivity) getActivity()).hideBackIcon(false);
		((HomeActivity) getActivity()).hidePlusIcon(true);
		
		chartyNameEt = (EditText) rootVIew.findViewById(R.id.chartyNameEt);
		chartyDescEt = (EditText) rootVIew.findViewById(R.id.chartyDescEt);
		donationPercentEt = (EditText) rootVIew.findViewById(R.id.donationPercentEt);
		
		
		
		doneBtn = (Button) rootVIew.findViewById(R.id.doneButton);
		
		cd = new ConnectionDetector(context);
		
		sectorTV = (TextView) rootVIew.findViewById(R.id.sectorTV);
		scaleTv = (TextView) rootVIew.findViewById(R.id.scaleTv);
		activeCountryTv = (TextView) rootVIew.findViewById(R.id.activeCountryTv);
		headquarterTv = (TextView) rootVIew.findViewById(R.id.headquarterTv);
		
		givoCharityImg = (ImageView) rootVIew.findViewById(R.id.givoCharityImg);
		add_cover = (ImageView) rootVIew.findViewById(R.id.coverPic);
		
		// The cover is sized from the display width, a third of it in height. A 1080 px wide
		// display gives a 360 px tall cover.
		int displayWidth = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
		
		add_cover.getLayoutParams().height = displayWidth / 3;
		add_cover.setScaleType(ScaleType.FIT_CENTER);
		
		countySelect = (LinearLayout) rootVIew.findViewById(R.id.countySelect);
		headquarterSelect = (LinearLayout) rootVIew.findViewById(R.id.headquarterSelect);
		scaleSelect = (LinearLayout) rootVIew.findViewById(R.id.scaleSelect);
		sectorSelect = (LinearLayout) rootVIew.findViewById(R.id.sectorSelect);

		TextView header = (TextView) rootVIew.findViewById(R.id.headerText);
		header.setText("Edit Profile");
		backIcon = (ImageView) rootVIew.findViewById(R.id.backIcon);
		backIcon.setOnClickListener(this);
		editProfileText = (TextView) rootVIew.findViewById(R.id.editProfileText);
		editProfileText.setOnClickListener(this);
		
		pdialog = new ProgressDialog(context);
		
		imageOverlay = (ImageView) rootVIew.findViewById(R.id.imageOverlay);
		imageOverlay.setVisibility(View.GONE);
		
		// The summary views start empty, so they are hidden here and shown once getIntenData or a
		// selector result gives them text.
		if(TextUtils.isEmpty(scaleTv.getText().toString().trim()))
		{
			scaleTv.setVisibility(View.GONE);
		}
		else
		{
			scaleTv.setVisibility(View.VISIBLE);
		}
		
		if(TextUtils.isEmpty(sectorTV.getText().toString().trim()))
		{
			sectorTV.setVisibility(View.GONE);
		}
		else
		{
			sectorTV.setVisibility(View.VISIBLE);
		}
		
		chartyDescEt.setOnClickListener(this);
		// Only gaining focus counts as an edit; losing focus leaves the flag as it was.
		chartyDescEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edited = true;
                }
            }
        });
		
		chartyDescEt.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Disallow the touch request for parent scroll on touch of child view
				switch (v.getId())
				{
					case R.id.chartyDescEt:
						v.getParent().requestDisallowInterceptTouchEvent(true);
						// The parent's interception stays disabled while the finger is down, so
						// the description scrolls its own text. It is released on ACTION_UP.
						// Returning false leaves normal EditText handling of the event in place.
						switch (event.getAction() & MotionEvent.ACTION_MASK)
						{
							case MotionEvent.ACTION_UP:
								v.getParent().requestDisallowInterceptTouchEvent(false);
								break;
						}
				}
				return false;
			}
		});
	}

	/**
	 * The cover and the "edit profile" text open the cover options, while the logo and its initial
	 * overlay open the logo options. Each selector row opens CountrySelect with a list URL, a mode
	 * extra and the current ids and names, and its result returns under that row's request code.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.coverPic:
				editPicDialog();
				break;
			
			case R.id.editProfileText:
				editPicDialog();
				break;
				
			case R.id.givoCharityImg:
				editPicDialogLogo();
				break;
				
			case R.id.imageOverlay:
				editPicDialogLogo();
				break;
				
			case R.id.chartyDescEt:
				edited = true;
				break;
				
			case R.id.headquarterSelect:
				edited = true;
				Intent headQuarterIntent = new Intent(context, CountrySelect.class);
				headQuarterIntent.putExtra("url", URL.SelectCountry);
				headQuarterIntent.putExtra("countyHeadeQ", "conutyHeadeQ");
				// The casts to ArrayList hold because these fields are always created as ArrayList
				// instances.
				headQuarterIntent.putStringArrayListExtra("name",(ArrayList<String>) headQuarteName);
				headQuarterIntent.putStringArrayListExtra("id", headQuarterId);
				startActivityForResult(headQuarterIntent, headQuarterSelectCOde);
				break;
				
			case R.id.countySelect:
				edited = true;
				Intent countryIntent = new Intent(context, CountrySelect.class);
				countryIntent.putExtra("url", URL.SelectCountry);
				countryIntent.putStringArrayListExtra("countryId", countryId);
				countryIntent.putStringArrayListExtra("countryName", (ArrayList<String>) countryList);
				countryIntent.putExtra("countryOperation", "countryOperation");
				startActivityForResult(countryIntent, CountrySelectCode);
				break;
			
				
			case R.id.scaleSelect:
				edited = true;
				Intent scaleIntent = new Intent(context, CountrySelect.class);
				scaleIntent.putExtra("url", URL.SelectScale);
				scaleIntent.putExtra("countyScale", "countyScale");
				scaleIntent.putStringArrayListExtra("scaleid", scaleId);
				Utils.write("======ID" + scaleId + "=====" + scaleList);
				scaleIntent.putStringArrayListExtra("scalename", (ArrayList<String>) scaleList);
				startActivityForResult(scaleIntent, ScaleCode);
				break;
				
			case R.id.sectorSelect:
				edited = true;
				Intent sectorIntent = new Intent(context, CountrySelect.class);
				sectorIntent.putExtra("url", URL.SelectSector);
				sectorIntent.putExtra("sector", "sector");
				sectorIntent.putStringArrayListExtra("sectorid", sectorId);
				sectorIntent.putStringArrayListExtra("sectorname", (ArrayList<String>) sectorList);
				Utils.write("======ID" + sectorId + "=====" + sectorId);
				startActivityForResult(sectorIntent, SectorCOde);
				break;

			// Done hides the keyboard, validates and checks connectivity before sending.
			// EditAsync("") means a normal save (delete_cover "0"), which leaves the screen on
			// success.
			case R.id.doneButton:
				Utils.hideSoftKeyboard(context);
				
				if (validation())
				{
					if (cd.isConnectingToInternet())
					{
						new EditAsync("").execute();
					}
					else
					{
						Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
					}
				}
				else
				{
					Utils.showCustomToastInCenter(context, errmsg);
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * Decodes the file at full size and rotates it to match its EXIF orientation, returning null
	 * on any exception or OutOfMemoryError. No scaling happens: an inSampleSize of 0 is treated by
	 * BitmapFactory as 1. The path is also stored in filepath.
	 */
	private Bitmap resizeBitmap(String path)
	{
		try
		{
			filepath = path;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			// rotate and scale image===================
			int	orientation = -1;
			
			ExifInterface exif;
			try
			{
				exif = new ExifInterface(filepath);
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				Matrix	matrix	= new Matrix();
				
				// Only the three rotation tags change the matrix. For example, ROTATE_90 turns a
				// 4000x3000 decode into a 3000x4000 bitmap, while flips and normal orientation
				// keep the identity matrix and an unrotated copy.
				switch (orientation)
				{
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
				
				if (path != null)
				{
					// inJustDecodeBounds was set true above and must be false here, or decodeFile
					// would return no pixels.
					options.inJustDecodeBounds = false;
					options.inSampleSize = 0;
					photoBitmap = BitmapFactory.decodeFile(path, options);
					
					if (photoBitmap != null)
					{
						photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);
						return photoBitmap;
					}
				}
				else
				{
					imageErrmsg = "Error with image Please select another Image.";
				}
				
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		
		// A null result makes setImageBitmap clear the view.
		return null;
	}
	
	
	/**
	 * The request codes SelectCover and SelecLogo come from the cover and logo pickers. The other codes
	 * come from the selectors and image editors opened from this fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Utils.write("startActivity");
		
		// A cancelled pick or a missing intent leaves every field as it was.
		if (resultCode == Activity.RESULT_OK && data != null)
		{
			if (requestCode == Constants.SelectCover)
			{
				Utils.write("=================" + "ProfilePath" + data.getStringExtra("filepath"));
				// Storing the path makes the next save upload this file as companyimage. Clearing
				// isCoverEmpty lets the remove option send a delete request.
				coverPicPath = data.getStringExtra("filepath");
				isCoverEmpty = false;
				add_cover.setImageBitmap(resizeBitmap(coverPicPath));
				add_cover.setScaleType(ScaleType.FIT_CENTER);
				edited = true;
			}
			else if(requestCode == Constants.SelecLogo)
			{
				isLogoEmpty = false;
				imageOverlay.setVisibility(View.GONE);
				givoCharityImg.setVisibility(View.VISIBLE);
				Utils.write("=================" + "ProfilePathLogo" + data.getStringExtra("filepath"));
				charityLogoPath = data.getStringExtra("filepath");
				// The IsSquare preference is set back to "no" once the logo arrives; the logo
				// picker was launched with it set to "yes".
				Utils.savePreferences(context, Constants.IsSquare, "no");
				givoCharityImg.setImageBitmap(resizeBitmap(charityLogoPath));
				edited = true;
			}
			else if (requestCode == CountrySelectCode)
			{
				countryList.clear();
				countryId.clear();
				// All selector modes return their choice under the same "name" and "id" extras,
				// replacing the previous lists completely.
				countryList.addAll(data.getStringArrayListExtra("name"));
				countryId.addAll(data.getStringArrayListExtra("id"));
				activeCountryTv.setVisibility(View.VISIBLE);
				activeCountryTv.setText(TextUtils.join(", ", countryList));
				Utils.write("=======" + "CountryHeadQurte" + countryId + countryList);
			}
			else if (requestCode == ScaleCode)
			{
				scaleTv.setVisibility(View.VISIBLE);
				scaleList.clear();
				scaleId.clear();
				scaleList.addAll(data.getStringArrayListExtra("name"));
				scaleId.addAll(data.getStringArrayListExtra("id"));
				scaleTv.setText(TextUtils.join(", ", scaleList));
				// Only the first returned scale id is kept in scaleIdstr; every id in scaleId is
				// still uploaded.
				scaleIdstr = scaleId.get(0);
				Utils.write("=======" + "CountryHeadQurte" + scaleId + scaleList + scaleIdstr);
			}
			else if (requestCode == SectorCOde)
			{
				sectorTV.setVisibility(View.VISIBLE);
				sectorId.clear();
				sectorList.clear();
				sectorList.addAll(data.getStringArrayListExtra("name"));
				sectorId.addAll(data.getStringArrayListExtra("id"));
				// Visibility follows the returned list, so clearing all sectors hides the summary.
				if (sectorList.size() > 0)
				{
					Utils.write("=======" + "SECTORLIST IF CASE"+sectorList);
					sectorTV.setVisibility(View.VISIBLE);
				}
				else
				{
					Utils.write("=======" + "SECTORLIST"+sectorList);
					sectorTV.setVisibility(View.GONE);
				}
				sectorTV.setText(TextUtils.join(", ", sectorList));
				Utils.write("=======" + "CountryHeadQurte" + sectorList + sectorId);
			}
			else if (requestCode == headQuarterSelectCOde)
			{
				headQuarteName.clear();
				headQuarterId.clear();
				headQuarteName.addAll(data.getStringArrayListExtra("name"));
				headQuarterId.addAll(data.getStringArrayListExtra("id"));
				// The first returned country becomes the single headquarters, shown by name and
				// sent as its id.
				headquarterTv.setText(headQuarteName.get(0));
				headquarterId = headQuarterId.get(0);
				Utils.write("=======" + "CountryHeadQurte" + headQuarteName + headQuarterId + headquarterId);
			}
			else if(requestCode == EditCurrentImageCode)
			{
				Utils.write("======="+"filePathofCHangedIMage"+data.getStringExtra("changedImageFilePath"));
				coverPicPath = data.getStringExtra("changedImageFilePath");
				add_cover.setImageBitmap(Utils.resizeBitmap(data.getStringExtra("changedImageFilePath")));
				add_cover.setScaleType(ScaleType.FIT_CENTER);
			}
			else if (requestCode == EditCurrentLogo)
			{
				Utils.write("======="+"filePathofCHangedIMageLogo"+data.getStringExtra("changedImageFilePath"));
				charityLogoPath = data.getStringExtra("changedImageFilePath");
				givoCharityImg.setImageBitmap(Utils.resizeBitmap(data.getStringExtra("changedImageFilePath")));
			}
			else if(requestCode == 75)
			{
				Utils.write("======="+"filePathofCHangedIMageLogo"+data.getStringExtra("changedImageFilePath"));
				coverPicPath = data.getStringExtra("changedImageFilePath");
				add_cover.setImageBitmap(Utils.resizeBitmap(data.getStringExtra("changedImageFilePath")));
				add_cover.setScaleType(ScaleType.FIT_CENTER);
			}
			else if (requestCode == 69)
			{
				Utils.write("======="+"filePathofCHangedIMageLogo"+data.getStringExtra("changedImageFilePath"));
				charityLogoPath = data.getStringExtra("changedImageFilePath");
				givoCharityImg.setImageBitmap(Utils.resizeBitmap(data.getStringExtra("changedImageFilePath")));
			}
			
			
		}
	}

	/**
	 * Checks run in order and the first failure sets errmsg. For example, name "Hope", a
	 * headquarters, some countries and a percentage of "120" fail with the pervad message. With
	 * countries empty and the percentage empty, the countries branch is skipped and the
	 * empty-percentage message is used.
	 */
	public boolean validation()
	{
		boolean	result		= false;
		
		if (TextUtils.isEmpty(chartyNameEt.getText().toString().trim()))
		{
			errmsg = getString(R.string.emptyCHarity);
		}
		
		else if (TextUtils.isEmpty(headquarterTv.getText().toString().trim()))
		{
			errmsg = getString(R.string.emptyHeadQ);
		}
		else if (TextUtils.isEmpty(activeCountryTv.getText().toString().trim()) && !TextUtils.isEmpty(donationPercentEt.getText().toString().trim()) && Integer.parseInt(donationPercentEt.getText().toString()) <= 100)
		{
			// An empty countries-of-operation field sets a message but still returns true when the
			// percentage is valid, so saving proceeds without it.
			errmsg = getString(R.string.emptyCountryOperation);
			result = true;
		}
		
		
		
		
		else if (TextUtils.isEmpty(donationPercentEt.getText().toString().trim()))
		{
			errmsg = getString(R.string.per);
		}
		else if (Integer.parseInt(donationPercentEt.getText().toString()) > 100)
		{
			errmsg = getString(R.string.pervad);
		}
		
		else
		{
			result = true;
		}
		
		return result;
	}

	/**
	 * Confirms leaving with unsaved edits: cancel only closes the dialog, and done closes it then
	 * goes back.
	 */
	public void showDialog()
	{
		final Dialog builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		builder.setContentView(R.layout.defaul_dialog);
		
		TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
		TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
		TextView view = (TextView) builder.findViewById(R.id.headerTV);
		
		cancelTv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				builder.dismiss();
			}
		});

		doneTv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				builder.dismiss();
				getActivity().onBackPressed();
			}
		});
		builder.show();
	}
	
	/**
	 * Cover options built on the shared editcoverdefault layout. The edit-current entry is hidden,
	 * so only change and remove can be tapped.
	 */
	public void editPicDialog()
	{
		final Dialog builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		builder.setContentView(R.layout.editcoverdefault);
		
		TextView headerTv = (TextView) builder.findViewById(R.id.headerTv);
		TextView	editCureentBtn	= (TextView) builder.findViewById(R.id.editCureentBtn);
		TextView btnremovePhoto = (TextView) builder.findViewById(R.id.btnremovePhoto);
		TextView	changeBtn = (TextView) builder.findViewById(R.id.changeBtn);
		
		headerTv.setText(R.string.editCoverPhoto);
		View view2 = builder.findViewById(R.id.view2);
		view2.setVisibility(View.VISIBLE);
		editCureentBtn.setVisibility(View.GONE);
		btnremovePhoto.setVisibility(View.VISIBLE);

		editCureentBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				builder.dismiss();
				
				try
				{
					// Editing is refused only when the profile has no cover and no local cover was
					// picked. SetBrightness is always given the server cover URL.
					if(TextUtils.isEmpty(info.getString("charityimage")) && coverPicPath.length() == 0)
					{
						Utils.showCustomToastInCenter(context, "Cover image is empty.");
					}
					else
					{
						Intent editCureentImg = new Intent(context, SetBrightness.class);
						editCureentImg.putExtra("imgUrl", info.getString("charityimage"));
						startActivityForResult(editCureentImg, EditCurrentImageCode);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});

		changeBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				builder.dismiss();
				// IsSquare is saved as "rectangle" before ChooseImageActivityNew opens, and the
				// result arrives under Constants.SelectCover.
				Utils.savePreferences(context, Constants.IsSquare, "rectangle");
				Intent coverIntent = new Intent(context, ChooseImageActivityNew.class);
				coverIntent.putExtra("post_product", "post_product");
				startActivityForResult(coverIntent, Constants.SelectCover);
			}
		});
		
		btnremovePhoto.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				builder.dismiss();
				removeDialog("cover");
			}
		});
		
		builder.show();
	}
	
	/**
	 * The header is set through HomeActivity, so this fragment must be hosted by that activity.
	 */
	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
		
		// setting header of fragment.
		if (isAdded()) {
			((HomeActivity) getActivity()).setHeader(getString(R.string.editProf));
			((HomeActivity) getActivity()).hideBackIcon(false);
			((HomeActivity) getActivity()).hideSettingIcon(true);
			
		}
	}
	
	/**
	 * Re-applies the bar icon state each time the fragment returns to the foreground.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		((HomeActivity) getActivity()).hideBackIcon(false);
		((HomeActivity) getActivity()).hidePlusIcon(true);
	}
	
	@Override
	public void onDetach() 
	{
		super.onDetach();
		
		// hidding header
		((HomeActivity) getActivity()).hideBackIcon(true);
	}
	
	/**
	 * Confirms a removal. The type "logo" targets the logo, and any other value targets the cover.
	 * Yes sends RemoveLogoAsync or EditAsync("delete") unless the matching empty flag is already
	 * set.
	 */
	public void removeDialog(final String type)
	{
		final Dialog builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		builder.setContentView(R.layout.defaul_dialog);
		
		TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
		TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
		TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
		TextView descTv = (TextView)builder.findViewById(R.id.headerTV);
		LinearLayout ll1 = (LinearLayout) builder.findViewById(R.id.ll1);
		LinearLayout ll2= (LinearLayout) builder.findViewById(R.id.ll2);
		
		descTv.setVisibility(View.VISIBLE);
		titleTv.setText("Remove");
		
		if("logo".equalsIgnoreCase(type))
		{
			descTv.setText("Do you want to remove this logo?");
		}
		else
		{
			descTv.setText("Do you want to remove this cover photo?");
		}
		
		doneTv.setText("Yes");
		cancelTv.setText("Cancel");
		
		cancelTv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				builder.dismiss();
			}
		});

		doneTv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				builder.dismiss();
				
				Utils.write("======="+"LOGO"+isCoverEmpty+":"+isCoverEmpty);
				
				try
				{


					if(type.equalsIgnoreCase("logo"))
					{
						if(!isLogoEmpty)
						{
							new RemoveLogoAsync().execute();
						}
						else
						{
							Utils.showCustomToastInCenter(context, "Charity logo image is already empty");
						}
					}
					else 
					{
						if(!isCoverEmpty)
						{
							new EditAsync("delete").execute();
						}
						else
						{
							Utils.showCustomToastInCenter(context, "Charity cover image is already empty");
						}
					}
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		
		builder.show();
	}
	
/**
 * Logo options on the same layout as the cover dialog, relabelled; the edit-current entry is again
 * hidden.
 */
public void editPicDialogLogo()
{
	final Dialog builder = new Dialog(getActivity());
	builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
	builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	builder.setContentView(R.layout.editcoverdefault);
	
	TextView headerTv = (TextView) builder.findViewById(R.id.headerTv);
	TextView	editCureentBtn	= (TextView) builder.findViewById(R.id.editCureentBtn);
	TextView btnremovePhoto = (TextView) builder.findViewById(R.id.btnremovePhoto);
	TextView	changeBtn = (TextView) builder.findViewById(R.id.changeBtn);
	
	headerTv.setText("Edit Logo");
	editCureentBtn.setText("Edit Current Logo");
	editCureentBtn.setVisibility(View.GONE);
	changeBtn.setText("Change Logo");
	View view2 = builder.findViewById(R.id.view2);
	view2.setVisibility(View.VISIBLE);
	btnremovePhoto.setVisibility(View.VISIBLE);

	editCureentBtn.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			builder.dismiss();
			
			try
			{
				// Editing proceeds when either a server logo or a local logo path exists, but
				// SetBrightness is given the server logo URL.
				if(!TextUtils.isEmpty(info.getString("charitylogo")) || charityLogoPath.length() != 0)
				{
					Intent editCureentImg = new Intent(context, SetBrightness.class);
					editCureentImg.putExtra("imgUrl", info.getString("charitylogo"));
					startActivityForResult(editCureentImg, EditCurrentLogo);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	});

	changeBtn.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			builder.dismiss();
			// IsSquare is saved as "yes" before the logo picker opens; onActivityResult sets it
			// back to "no" when the logo returns.
			Utils.savePreferences(context, Constants.IsSquare, "yes");
			Intent logoIntent = new Intent(context, ChooseImageActivityNew.class);
			logoIntent.putExtra("post_product", "post_product");
			startActivityForResult(logoIntent, Constants.SelecLogo);
		}
	});
	
	btnremovePhoto.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			builder.dismiss();
			removeDialog("logo");
		}
	});
	
	builder.show();
}
	
/**
 * Asks the server to delete the charity's logo, posting the saved charity id and type "charity".
 */
private class RemoveLogoAsync extends AsyncTask<String, Void, String>
{
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		pdialog.show();
	}

	@Override
	protected String doInBackground(String... params)
	{
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id",Utils.getSavedPreferences(context, Constants.CharityId, "")));
		nameValuePairs.add(new BasicNameValuePair("type","charity"));
		return SimpleHTTPConnection.sendByPOST(context, URL.DeleteCoverImg, nameValuePairs);
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		pdialog.dismiss();

		Utils.write("==========" + "End Project " + result);

		try
		{
			JSONObject response = new JSONObject(result);
			String msg = response.getString("message");
			
			// Only a "success" status changes the screen. Clearing charityLogoPath stops the next
			// save from uploading the removed file, and the initial-letter overlay replaces the
			// logo. Other statuses show nothing.
			if("success".equalsIgnoreCase(response.getString("status")))
			{
				charityLogoPath = "";
				isLogoEmpty = true;
				drawable = TextDrawable.builder().buildRound(info.getString("charityname").substring(0, 1).toUpperCase(), Color.parseColor(Utils.getSavedPreferences(context, Constants.Color, "")));
				imageOverlay.setImageDrawable(drawable);
				givoCharityImg.setVisibility(View.GONE);
				imageOverlay.setVisibility(View.VISIBLE);
				imageOverlay.setImageDrawable(drawable);
				Utils.showCustomToastInCenter(context, msg);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
	
	/**
	 * Sends the whole form as one multipart request. A delete value of "delete" asks the server to
	 * drop the cover and stays on screen. Any other value is a normal save that leaves the screen
	 * on success.
	 */
	private class EditAsync extends AsyncTask<String, Void, String>
	{
		String delete;
		
		public EditAsync(String delete)
		{
			this.delete = delete;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// A fresh non-cancelable dialog is shown for each request, so the form cannot be used
			// while the upload runs.
			pdialog = new ProgressDialog(context);
			pdialog.setMessage("Please wait...");
			pdialog.setCancelable(false);
			pdialog.show();
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			HttpPost httppost = new HttpPost(URL.Edit_Profile);
			try
			{
				MultipartEntity mp = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				if(delete.equalsIgnoreCase("delete"))
				{
					mp.addPart("delete_cover", new StringBody("1", "text/plain", Charset.forName("UTF-8")));
				}
				else
				{
					mp.addPart("delete_cover", new StringBody("0", "text/plain", Charset.forName("UTF-8")));
				}
				
	            // The description has U+FFFC object-replacement characters removed, then is
	            // Java-escaped, matching the unescapeJava in getIntenData.
	            mp.addPart("charitydesc", new StringBody(StringEscapeUtils.escapeJava(chartyDescEt.getText().toString().trim().replace("\uFFFC", "")), "text/plain", Charset.forName("UTF-8")));
	            mp.addPart("percentage", new StringBody(donationPercentEt.getText().toString().trim(), "text/plain", Charset.forName("UTF-8")));
	            mp.addPart("charity_headq", new StringBody(headquarterId, "text/plain", Charset.forName("UTF-8")));
				mp.addPart("charityid", new StringBody(Utils.getSavedPreferences(context, Constants.CharityId, ""), "text/plain", Charset.forName("UTF-8")));
				mp.addPart("charityname", new StringBody(chartyNameEt.getText().toString().trim(), "text/plain", Charset.forName("UTF-8")));
				
				// List values go as indexed parts. Country ids ["12", "40"] become
				// countries_of_operation[0]=12 and countries_of_operation[1]=40, and scale and
				// sector ids follow the same pattern.
				for (int i = 0; i < countryId.size(); i++)
				{
					mp.addPart("countries_of_operation[" + i + "]", new StringBody(countryId.get(i), "text/plain", Charset.forName("UTF-8")));
				}
				
				for (int i = 0; i < scaleId.size(); i++)
				{
					mp.addPart("charity_scale[" + i + "]", new StringBody(scaleId.get(i), "text/plain", Charset.forName("UTF-8")));
				}
				
				for (int i = 0; i < sectorId.size(); i++)
				{
					mp.addPart("charity_sector[" + i + "]", new StringBody(sectorId.get(i), "text/plain", Charset.forName("UTF-8")));
				}
				
				Utils.write("prof_lenth" + coverPicPath.length());
				
				String pathParts[];

				// The content type comes from the text after the last dot, so ".../logo.jpg" gives
				// "image/jpg".
				if (charityLogoPath.length() > 0)
				{
					Utils.write("image_name_profile" + charityLogoPath);
					pathParts = charityLogoPath.split("\\.");
					String contentType = "image/" + pathParts[pathParts.length - 1];
					Utils.write("company_logo" + charityLogoPath.length() + "      " + contentType);
					mp.addPart("company_logo", new FileBody(new File(charityLogoPath), contentType));
				}
				
				// The same rule applies to the cover: a cover part is sent only when coverPicPath
				// is not empty.
				if (coverPicPath.length() > 0)
				{
					Utils.write("image_name_profile" + coverPicPath);
					pathParts = coverPicPath.split("\\.");
					String contentType = "image/" + pathParts[pathParts.length - 1];
					Utils.write("prof_lenth_internal" + coverPicPath.length() + "      " + contentType);
					mp.addPart("companyimage", new FileBody(new File(coverPicPath), contentType));
				}
				
				httppost.setEntity(mp);
			}
			catch (UnsupportedEncodingException e)
			{
				// writing error to Log
				e.printStackTrace();
			}
			
			// The server response string is handed to onPostExecute.
			String res = SimpleHTTPConnection.sendByPOST(httppost);// Executing
																	// the
																	// post
																	// request to
																	// send
																	// params to
																	// server
			
			return res;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			Utils.write("result_profile_update" + result);
			
			try
			{
				// On success the stored profile is replaced by the first element of data.info. The
				// server message is shown whenever the response parses, success or not.
				JSONObject response = new JSONObject(result);
				JSONObject data = response.optJSONObject("data");
				
				if ("success".equalsIgnoreCase(response.getString("status")))
				{
					info = data.getJSONArray("info").getJSONObject(0);
					if(delete.equalsIgnoreCase("delete"))
					{
						isCoverEmpty = true;
						coverPicPath = "";
						// The emptied cover is resized with the same third-of-width rule used in
						// findViewById.
						int displayWidth = EditProfile.this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
						add_cover.getLayoutParams().height = displayWidth / 3;
						add_cover.setScaleType(ScaleType.FIT_CENTER);
						add_cover.setImageResource(R.drawable.add_cover);
					}
					else
					{
						context.onBackPressed();
					}
				}
				
				String msg = response.getString("message");
				
				Utils.showCustomToastInCenter(context, msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Dismissing after the try closes the dialog even when parsing the response throws.
			pdialog.dismiss();
		}
	}

}
