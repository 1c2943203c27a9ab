/*
 * Lets the user pick a single currency from a server list and returns it to the caller. onCreate
 * reads the caller's current selection from the intent, then starts countryAsyntask, which
 * downloads the rows and builds CustumAdapter once they arrive. The search box feeds the adapter's
 * ItemFilter, which narrows the shown rows by country name or currency code. Tapping a row
 * replaces the shared currencyId and currencyName lists with that row's values, puts them in the
 * result intent and finishes the activity.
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
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for picking one currency from a server list. It only lists and selects when the launching
 * intent carries the "Currency" extra; otherwise isCurrency stays false, rows show empty text
 * and tapping a row does nothing.
 */
public class SelectCurrency extends Activity implements View.OnClickListener {

    public static String ID = "id";
    public static String COUNTRY = "country";
    public static String CODE = "code";
    public static String HeadQuarterStr = "state";
    public static String CITY = "city";

    EditText searchEditText;
    CustumAdapter adpter;
    TextView doneBtn;
    private ImageView back_btm;

    boolean isSector;
    boolean isScale;
    boolean isCountry;
    ProgressDialog pDialog;
    countryAsyntask listTask;
    ListView countrylist;
    String errmsg = "";
    JSONObject datajson;
    private String url;
    TextView title;
    private boolean isCurrency;
    private String requestCountryId = "";
    private String requestStateId = "";
    /**
     * Current selection, shared by onCreate, getView and the row click. currencyName holds
     * currency codes, not names, and decides which rows show a checked box; currencyId holds the
     * matching ids. A tap empties both and adds one entry to each.
     */
    ArrayList<String> currencyId = new ArrayList<>();
    List<String> currencyName = new ArrayList<>();
    List<String> countryNameList = new ArrayList<>();
    public static final String CountrySelected = "countrySelected";
    private TextView header_text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);
        header_text = (TextView) findViewById(R.id.headerText);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.setHint(R.string.search);
        doneBtn = (TextView) findViewById(R.id.doneBtn);
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setText("Done");
        doneBtn.setOnClickListener(this);

        getData();

        Intent i = getIntent();
        if (i != null && i.hasExtra("Currency")) {
            isCurrency = true;
            Utils.write("--------------CHarityHeadQurter" + currencyName);
            // Done is hidden here because tapping a row already returns the result.
            doneBtn.setVisibility(View.GONE);
            // Preselected names are the caller's currency codes.
            currencyName.addAll(i.getStringArrayListExtra("currency_code"));

            // Like the "currency_code" list, the "id" list must be in the intent:
            // getStringArrayListExtra returns null for a missing key, and addAll(null) throws a
            // NullPointerException.
            currencyId.addAll(i.getStringArrayListExtra("id"));
            header_text.setText(R.string.selectCurrency);
        } else if ((i != null && i.hasExtra("sector")) || (i != null && i.hasExtra("countryOperation")) || (i != null && i.hasExtra("countyScale"))) {

        }
        countrylist = (ListView) findViewById(R.id.listView_extra_features);
        pDialog = new ProgressDialog(this);
        back_btm = (ImageView) findViewById(R.id.backIcon);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        Utils.hideSoftKeyboard(this);
        back_btm.setOnClickListener(this);
        datajson = new JSONObject();
        // The task is kept so onDestroy can cancel it. The adapter does not exist until the task
        // finishes, so the search listener below ignores typing until then, and that text is not
        // applied to the rows when they arrive.
        listTask = (countryAsyntask) new countryAsyntask().execute();
        Utils.hideSoftKeyboard(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backIcon:
                Utils.hideSoftKeyboard(this);
                onBackPressed();
                break;

            case R.id.doneBtn:

                // validation() always returns true, so Done always closes with RESULT_OK and an
                // intent with no extras.
                if (validation()) {
                    Intent intent = new Intent();
                    if (isCountry) {

                    } else if (isSector) {

                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Utils.showCustomToastInCenter(this, errmsg);
                }
                break;
        }
    }

    public boolean validation() {
        return true;
    }


    /**
     * Keeps two lists: allRows is the full source that filtering reads, and
     * shownRows is what the list shows. Both start as the same list object.
     */
    class CustumAdapter extends ArrayAdapter<JSONObject>
    {
        ItemFilter itemFilter;
        int index;
        ArrayList<JSONObject> allRows = new ArrayList<JSONObject>();
        ArrayList<JSONObject> shownRows = new ArrayList<JSONObject>();

        public CustumAdapter(Context context, int textViewResourceId,ArrayList<JSONObject> objects)
        {
            // The superclass gets no objects; getCount and getView read shownRows
            // directly, so ArrayAdapter's own storage stays empty.
            super(context, textViewResourceId);
            // Both fields point to the caller's list itself. A non-blank search later points
            // shownRows at a new list of matches, while allRows keeps the caller's list.
            allRows = objects;
            shownRows = objects;
            itemFilter = new ItemFilter();
            Utils.write("==============" + shownRows);

        }

        @Override
        public int getCount() {
            return shownRows.size();
        }


        /**
         * Replaces only the filter source. shownRows keeps its old list until the next filter run,
         * so the visible rows change only then. The no-argument call in onPostExecute is the
         * inherited one and touches neither list.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> rows) {
            allRows = rows;
            super.notifyDataSetChanged();

        }


        public Filter getFilter() {

            return itemFilter;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder itemHolder;
            // Rows are recycled. A view is inflated only when none is passed in, and its child
            // views are cached in a ViewHolder tag so later binds skip the lookups.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.inflate_country_list, null);
                itemHolder = new ViewHolder();
                itemHolder.countryname = (TextView) convertView.findViewById(R.id.countryname);
                itemHolder.checkcountry = (CheckBox) convertView.findViewById(R.id.checkcountry);
                // The checkbox only displays the selection. Turning off clickable and enabled
                // keeps it from taking the tap, so the tap reaches the row listener set below.
                itemHolder.checkcountry.setClickable(false);
                itemHolder.checkcountry.setEnabled(false);
                convertView.setTag(itemHolder);

            } else {
                itemHolder = (ViewHolder) convertView.getTag();
            }

            String displayText = "";
            try {
                Utils.write("==============GetVIew" + shownRows);
                if (isCurrency) {
                    // A row is checked when its currency_code is in currencyName. The state is set
                    // both ways because a recycled view keeps the previous row's check. The text
                    // is the name followed by the code in brackets: countryname "Kenya" with code
                    // "KES" gives "Kenya(KES)". If either key is missing, a JSONException is
                    // logged and the view keeps its old text and listener.
                    if (currencyName.contains(shownRows.get(position).getString("currency_code"))){
                        itemHolder.checkcountry.setChecked(true);
                    } else {
                        itemHolder.checkcountry.setChecked(false);
                    }
                    displayText = shownRows.get(position).getString("countryname") + "(" + shownRows.get(position).
                            getString("currency_code") + ")";
                } else if (isCountry) {

                } else if (isSector) {

                } else if (isScale) {

                }
                itemHolder.countryname.setText(displayText);
                // A new listener is set on every bind and captures this position, so a recycled
                // view acts on the row it now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (isCountry) {

                            } else if (isScale) {

                            } else if (isSector) {

                            } else if (isCurrency) {
                                // Clearing first makes this a single choice and drops whatever
                                // came in the intent. The result carries "id" and "name" as
                                // one-item lists plus the row's "countryname" string; the "name"
                                // list holds the currency code.
                                currencyId.clear();
                                currencyName.clear();
                                itemHolder.checkcountry.setChecked(true);
                                currencyId.add(shownRows.get(position).getString("id"));
                                currencyName.add(shownRows.get(position).getString("currency_code"));
                                Utils.write("============FriendlistArray" + shownRows + "====" + shownRows.get(position).getString("countryname"));
                                Intent intent = new Intent();
                                intent.putStringArrayListExtra("id", currencyId);
                                intent.putExtra("countryname", shownRows.get(position).getString("countryname"));
                                intent.putStringArrayListExtra("name", (ArrayList<String>) currencyName);
                                setResult(RESULT_OK, intent);
                                Utils.hideSoftKeyboard(SelectCurrency.this);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            TextView countryname;
            CheckBox checkcountry;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Runs on a Filter worker thread. Matching is a case-insensitive substring test on
                // the name key or on currency_code: "ke" matches a row with code "KES" and a row
                // named "Turkey". A row that lacks a key is logged and left out.
                String filterString = constraint.toString().toLowerCase();

                FilterResults filterResult = new FilterResults();
                ArrayList<JSONObject> originalRows = allRows;
                ArrayList<JSONObject> matchingRows = new ArrayList<>(originalRows.size());
                String nameKey = "";
                String codeKey = "currency_code";
                if (isCurrency) {
                    nameKey = "countryname";
                } else if (isCountry) {

                } else if (isSector) {

                } else if (isScale) {

                }
                for (int i = 0; i < originalRows.size(); i++) {
                    try {
                        if ((originalRows.get(i).getString(nameKey).toLowerCase().contains(filterString)) || (originalRows.get(i).getString(codeKey).toLowerCase().contains(filterString))) {
                            matchingRows.add(originalRows.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A blank or spaces-only search returns allRows itself rather than the matches.
                // Typing only spaces therefore shows every row.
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
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the main thread. Swapping shownRows and then notifying is what changes
                // the output of getCount and getView.
                shownRows = (ArrayList<JSONObject>) results.values;
                notifyDataSetChanged();

            }

        }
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


    class countryAsyntask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog was made non-cancelable, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            Utils.write("URL :========== " + url);
            return SimpleHTTPConnection.sendByGET(URL.GetCurrency);
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                try {
                    super.onPostExecute(result);
                    ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
                    Utils.write("RESULT  : " + result);

                    // Expects an object whose "data" array holds one object per row, for example
                    // {"data":[{"id":"1","countryname":"Kenya","currency_code":"KES"}]}.
                    JSONArray dataarry = new JSONObject(result).getJSONArray("data");
                    for (int i = 0; i < dataarry.length(); i++) {
                        rows.add(dataarry.getJSONObject(i));
                    }
                    // The first load builds the adapter on these rows. A later load only calls the
                    // inherited notifyDataSetChanged, so its rows are not passed to the adapter.
                    if (adpter == null) {
                        adpter = new CustumAdapter(SelectCurrency.this, R.layout.inflate_country_list, rows);
                        countrylist.setAdapter(adpter);
                    } else {
                        adpter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This sits outside the null check and the try, so the dialog also closes after a null
            // result or unparsable JSON, and the list stays as it was.
            pDialog.dismiss();
        }
    }
}
