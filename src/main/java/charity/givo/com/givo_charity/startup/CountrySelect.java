/*
 * Lets the user pick countries, sectors or a scale from a list fetched over HTTP and sends the
 * picks back to the calling screen as id and name lists. onCreate reads the mode and any earlier
 * picks from the launching intent, then starts a background GET on the URL it was given; the
 * response is parsed into JSON rows held by a filterable adapter. Country and sector modes allow
 * many picks and return them through the Done button once at least one is chosen. The
 * isHeadQuarter and scale modes take a single pick and return it as soon as a row is tapped. A
 * search box narrows the rows with a case-insensitive substring match on the mode's name field.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every result set with RESULT_OK that carries picks puts the ids under the extra "id" and the
 * names under "name".
 */
public class CountrySelect extends Activity implements View.OnClickListener {

    private boolean isHeadQuarter;
    private String url, requestCountryId = "", requestStateId = "";
    /**
     * Set by validation when it fails; the Done handler shows it as a toast.
     */
    String errmsg = "";
    public static String ID = "id", COUNTRY = "country", CODE = "code", HeadQuarterStr = "state", CITY = "city";
    /**
     * Picks for the isHeadQuarter mode. After a row tap, each list holds exactly one entry.
     */
    ArrayList<String> headQuarterId = new ArrayList<String>();
    List<String> headQuarteName = new ArrayList<String>();

    /**
     * Picks for country mode, kept as parallel id and name lists. They start from the intent and
     * change with each row tap.
     */
    ArrayList<String>  countryId = new ArrayList<String> ();
    ArrayList<String>  countryName = new ArrayList<String> ();
    ArrayList<String>  sectorId = new ArrayList<String> ();
    List<String> sectorList    = new ArrayList<String>();

    /**
     * Picks for scale mode. A row tap clears both lists and adds one entry.
     */
    ArrayList<String>  scaleId = new ArrayList<String>();
    List<String> scaleList = new ArrayList<String>();





    ProgressDialog pDialog;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    countryAsyntask listTask;
    ListView countrylist;
    public static final String CountrySelected = "countrySelected";
    JSONObject datajson;
    /**
     * Stays null until the first response parses. Until then the search watcher and the list do
     * nothing.
     */
    CustumAdapter adpter;
    EditText searchEditText;
    /**
     * The if/else-if chain in onCreate sets at most one of these and isHeadQuarter. Every later
     * branch in the screen tests them in turn.
     */
    boolean isCountry,isSector,isScale;
    TextView title,doneBtn;
    private ImageView back_btm;
    private TextView header_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);
        header_text = (TextView) findViewById(R.id.headerText);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.setHint(R.string.search);

        doneBtn = (TextView)findViewById(R.id.doneBtn);
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setText("Done");
        doneBtn.setOnClickListener(this);
        getData();
        Intent i = getIntent();
        if(i !=null && i.hasExtra("countyHeadeQ")) {
            url = i.getStringExtra("url");
            isHeadQuarter = true;
            Utils.write("--------------CHarityHeadQurter" + headQuarteName);
            // Single-pick modes hide Done, because tapping a row returns the result and closes the
            // screen.
            doneBtn.setVisibility(View.GONE);
            // The incoming lists are the earlier picks. getView ticks rows found in them, so the
            // user sees the current selection.
            headQuarteName.addAll(i.getStringArrayListExtra("name"));
            headQuarterId.addAll(i.getStringArrayListExtra("id"));
            header_text.setText(R.string.selectCountry);
        }
        else if(i !=null && i.hasExtra("sector")){
            url = i.getStringExtra("url");
            isSector = true;
            sectorId.addAll(i.getStringArrayListExtra("sectorid"));
            sectorList.addAll(i.getStringArrayListExtra("sectorname"));
            header_text.setText(R.string.selectSector);
            doneBtn.setVisibility(View.VISIBLE);
        }
        else if(i !=null && i.hasExtra("countryOperation")){
            url = i.getStringExtra("url");
            isCountry = true;
            countryId.addAll(i.getStringArrayListExtra("countryId"));
            countryName.addAll(i.getStringArrayListExtra("countryName"));
            doneBtn.setVisibility(View.VISIBLE);
            header_text.setText(R.string.selectCountry);
        }
        else if(i !=null && i.hasExtra("countyScale")){
            url = i.getStringExtra("url");
            isScale = true;
            scaleId.addAll(i.getStringArrayListExtra("scaleid"));
            scaleList.addAll(i.getStringArrayListExtra("scalename"));
            doneBtn.setVisibility(View.GONE);
            header_text.setText(R.string.selectScale);
        }

        countrylist = (ListView) findViewById(R.id.listView_extra_features);
        pDialog = new ProgressDialog(this);
        back_btm = (ImageView) findViewById(R.id.backIcon);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        Utils.hideSoftKeyboard(CountrySelect.this);
        back_btm.setOnClickListener(this);

        datajson = new JSONObject();
        // Runs after pDialog and countrylist are assigned. execute calls onPreExecute on this
        // thread at once, and that shows pDialog; onPostExecute later fills countrylist. The cast
        // is needed because execute returns the base AsyncTask type.
        listTask = (countryAsyntask) new countryAsyntask().execute();
        Utils.hideSoftKeyboard(CountrySelect.this);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text typed before the list arrives is not applied later. Filtering runs only on
                // the next edit after the adapter exists.
                if (adpter != null && s != null) {
                    adpter.getFilter().filter(s);

                } else if (adpter != null) {
                    adpter.getFilter().filter("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void getData() {
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed while its list loads (e.g. turned) closes its dialog, so the window
        // does not leak, and cancels its load, so no answer reaches the gone screen.
        pDialog.dismiss();
        listTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                Utils.hideSoftKeyboard(CountrySelect.this);
                onBackPressed();
                break;

            // Done is visible only in country or sector mode, or when no mode extra was given.
            case R.id.doneBtn:
                if (validation()) {
                    Intent intent = new Intent();
                    // The lists sent back are the live selection lists: the intent's starting
                    // picks plus or minus every row tap.
                    if (isCountry) {
                        intent.putStringArrayListExtra("id", countryId);
                        intent.putStringArrayListExtra("name",  countryName);
                    } else if (isSector) {
                        intent.putStringArrayListExtra("id", sectorId);
                        intent.putStringArrayListExtra("name", (ArrayList<String>) sectorList);
                        Utils.write("================NAMESECTOR"+sectorList);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Utils.showCustomToastInCenter(CountrySelect.this, errmsg);
                }
                break;

            default:
                break;

        }

    }

    /**
     * Returns false and sets errmsg only when country or sector mode has an empty id list. The
     * other modes always pass, since their result is sent from the row tap instead.
     */
    public boolean validation() {
        boolean check = true;
        if (isSector) {
            Utils.write("========EmptySector"+sectorId);
            if (sectorId.size() == 0) {
                errmsg = getString(R.string.emptySector);
                check = false;
            }
        } else if (isCountry) {
            Utils.write("========EmptyCountry"+countryId);
            if (countryId.size() == 0) {
                errmsg = getString(R.string.emptyCountry);
                check = false;
            }
        }

        return check;
    }

    /**
     * Shows the blocking dialog, fetches url off the main thread, then parses the body into rows
     * on the main thread.
     */
    class countryAsyntask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            Utils.write("URL :========== "+url);
            return SimpleHTTPConnection.sendByGET(url);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null body skips parsing. On the first run the list then stays empty, but the
            // dialog is still closed below.
            if (result != null) {
                super.onPostExecute(result);
                ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
                try {
                    Utils.write("RESULT  : " + result);
                    // Sector and scale responses wrap their rows in an object under "data". The
                    // other modes expect a bare top-level array. Any other shape throws
                    // JSONException, which leaves the list as it was.
                    if (isSector || isScale) {
                        JSONArray dataarry = new JSONObject(result).getJSONArray("data");
                        for (int i = 0; i < dataarry.length(); i++)
                            rows.add(dataarry.getJSONObject(i));
                    } else {
                        JSONArray dataarry = new JSONArray(result);
                        for (int i = 0; i < dataarry.length(); i++)
                            rows.add(dataarry.getJSONObject(i));
                    }

                    // Only the first response builds the adapter. On a later run the new objects
                    // in rows are not handed to the adapter; only a redraw is asked for.
                    if (adpter == null) {
                        adpter = new CustumAdapter(CountrySelect.this, R.layout.inflate_country_list, rows);
                        countrylist.setAdapter(adpter);
                    } else {
                        adpter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            pDialog.dismiss();
        }
    }


    /**
     * Keeps two lists: allRows is the full data and shownRows is what rows show. Both start as the
     * same instance, and the filter later replaces only the second.
     */
    class CustumAdapter extends ArrayAdapter<JSONObject> {
        int index;

        ArrayList<JSONObject> allRows = new ArrayList<JSONObject>();   //original data
        ArrayList<JSONObject> shownRows = new ArrayList<JSONObject>();  //Filtered array data
        ItemFilter itemFilter = new ItemFilter();

        class ViewHolder {
            TextView countryname;
            CheckBox checkcountry;
        }

        public CustumAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> objects) {
            // The base adapter gets no items, so getCount and getView both work from shownRows.
            super(context, textViewResourceId);
            allRows = objects;
            shownRows = objects;
            Utils.write("=============="+shownRows);
        }

        /**
         * Overridden because the base adapter holds no items. The list length follows shownRows,
         * so it shrinks as the filter narrows.
         */
        public int getCount() {
            return shownRows.size();
        }


        /**
         * Replaces only allRows. shownRows keeps the old rows until the next filter result swaps
         * it.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> rows) {
            this.allRows = rows;

            super.notifyDataSetChanged();
        }

        /**
         * Every call returns the same ItemFilter, so all queries read the same allRows.
         */
        public Filter getFilter() {
            return itemFilter;
        }


        /**
         * Binds one row. It ticks the checkbox by checking the selection lists, then attaches a
         * tap handler that edits those lists.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // Standard recycling: a reused view brings its ViewHolder in the tag, so the finds run
            // only once per inflated row.
            if (convertView == null) {
                LayoutInflater layoutInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflator.inflate(R.layout.inflate_country_list, null);
                holder = new ViewHolder();

                holder.countryname = (TextView) convertView.findViewById(R.id.countryname);
                holder.checkcountry = (CheckBox) convertView.findViewById(R.id.checkcountry);
                // The checkbox only shows state. With it disabled and unclickable, taps fall
                // through to the row's click listener set below.
                holder.checkcountry.setClickable(false);
                holder.checkcountry.setEnabled(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                String displayName = "";
                // isHeadQuarter mode matches earlier picks by country name; the other modes match
                // by id. For example, with countryId = ["7"], only the row whose "countryid" is
                // "7" is ticked in country mode.
                if (isHeadQuarter) {
                    if (headQuarteName .contains(shownRows.get(position)
                            .getString("countryname")))
                        holder.checkcountry.setChecked(true);
                    else
                        holder.checkcountry.setChecked(false);
                    displayName = shownRows.get(position).getString("countryname");
                }
                else if (isCountry) {
                    if (countryId .contains(shownRows.get(position)
                            .getString("countryid")))
                        holder.checkcountry.setChecked(true);
                    else
                        holder.checkcountry.setChecked(false);
                    displayName = shownRows.get(position).getString("countryname");
                } else if (isSector) {
                    if (sectorId .contains(shownRows.get(position)
                            .getString("sectorid")))
                        holder.checkcountry.setChecked(true);
                    else
                        holder.checkcountry.setChecked(false);
                    displayName = shownRows.get(position).getString("sectorname");
                }
                else if (isScale) {
                    if (scaleId .contains(shownRows.get(position)
                            .getString("scaleid")))
                        holder.checkcountry.setChecked(true);
                    else
                        holder.checkcountry.setChecked(false);
                    displayName = shownRows.get(position).getString("scalename");
                }
                holder.countryname.setText(displayName);
                // A fresh listener is set on every bind, so a recycled view always acts on its
                // current position and holder.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                        // Multi-select toggle led by the checkbox state. Tapping a ticked row
                        // removes its id and name from the lists; tapping an unticked row appends
                        // them. remove drops the first equal string.
                        if (isCountry) {
                            if( holder.checkcountry.isChecked()) {
                                holder.checkcountry.setChecked(false);
                                countryId .remove(shownRows.get(position)
                                       .getString("countryid"));
                                countryName.remove(shownRows.get(position)
                                       .getString("countryname"));
                            }else{
                                holder.checkcountry.setChecked(true);
                                countryId .add(shownRows.get(position)
                                      .getString("countryid"));
                                countryName.add(shownRows.get(position)
                                      .getString("countryname"));
                            }
                            Utils.write("---id"+countryId);
                            Utils.write("---Name"+countryName);
                        }
                            else if (isScale) {
                                // Single select. The lists are cleared so exactly one pick is
                                // returned, then the screen closes with it immediately.
                                scaleId .clear();
                                scaleList.clear();
                                holder.checkcountry.setChecked(true);
                                scaleId .add(shownRows.get(position)
                                        .getString("scaleid"));
                                scaleList.add(shownRows.get(position)
                                       .getString("scalename"));
                                Utils.write("---id"+scaleId);
                                Utils.write("---Name"+scaleList);
                                Intent intent = new Intent();
                                intent.putStringArrayListExtra("id", scaleId);
                                intent.putStringArrayListExtra("name", (ArrayList<String>) scaleList);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            else if (isSector) {
                                // Same toggle as country mode, applied to the sector lists that
                                // Done returns.
                                if( holder.checkcountry.isChecked()) {
                                    holder.checkcountry.setChecked(false);
                                    sectorId .remove(shownRows.get(position)
                                            .getString("sectorid"));
                                    sectorList.remove(shownRows.get(position)
                                            .getString("sectorname"));
                                }else{
                                    holder.checkcountry.setChecked(true);
                                    sectorId .add(shownRows.get(position)
                                            .getString("sectorid"));
                                    sectorList.add(shownRows.get(position)
                                            .getString("sectorname"));
                                }
                                Utils.write("---id"+countryId);
                                Utils.write("---Name"+countryName);
                            }
                            else if (isHeadQuarter) {
                                // Single select like scale mode. It returns the row's countryid
                                // and countryname as the only pick.
                                headQuarterId.clear();
                                headQuarteName.clear();
                                holder.checkcountry.setChecked(true);
                                headQuarterId.add(shownRows.get(position)
                                        .getString("countryid"));
                                headQuarteName.add(shownRows.get(position)
                                        .getString("countryname"));
                                Intent intent = new Intent();
                                intent.putStringArrayListExtra("id", headQuarterId);
                                intent.putStringArrayListExtra("name", (ArrayList<String>) headQuarteName);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;

        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Called by Filter off the main thread. The query is lowercased, and each row's
                // field is lowercased before contains. So "ind" keeps both "India" and
                // "Indonesia".
                String filterString = constraint.toString().toLowerCase();
                FilterResults filterResult = new FilterResults();
                // Always filters from the full list, not the last result. A shorter query can
                // therefore bring rows back.
                ArrayList<JSONObject> originalRows = allRows;
                int count = originalRows.size();
                ArrayList<JSONObject> matchingRows = new ArrayList<JSONObject>(count);
                String filterableString ="";
                // The field searched must match the mode.
                if(isHeadQuarter)
                    filterableString ="countryname";
                else if(isCountry)
                    filterableString ="countryname";
                else if(isScale)
                    filterableString ="scalename";
                else
                    filterableString ="sectorname";

                // A row missing the searched key throws JSONException. The exception is printed
                // and that row is left out of the matches.
                for (int i = 0; i < count; i++) {
                    try {
                        if (originalRows.get(i).getString(filterableString).toLowerCase().contains(filterString)) {
                            matchingRows.add(originalRows.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A blank or spaces-only query returns the allRows instance itself. For example, "
                // " would match almost nothing as a substring, yet it shows every row.
                if (TextUtils.isEmpty(constraint.toString().trim())) {
                    filterResult.values = originalRows;
                    filterResult.count = originalRows.size();
                } else {
                    filterResult.values = matchingRows;
                    filterResult.count = matchingRows.size();
                }

                return filterResult;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Runs on the main thread. Replacing the reference here keeps allRows
                // whole for later queries.
                shownRows = (ArrayList<JSONObject>) results.values;
                notifyDataSetChanged();
            }
        }
    }


}
