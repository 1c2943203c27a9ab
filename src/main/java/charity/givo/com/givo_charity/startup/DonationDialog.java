/*
 * Lets the user pick a month and year and returns them to the calling activity. onCreate sets a
 * shared calendar to the initial date, shows its year in the header and fills a grid with twelve
 * month names through the inner adapter. The previous and next arrows move that calendar by a year
 * or by a month depending on showcal, and tapping the header flips showcal. The handlers and the
 * adapter share the calendar and the year, showmonth and shownYear fields, and the adapter reads
 * them on each redraw. Tapping a month cell sets "month" (1-based) and "year" as string extras and
 * finishes the activity.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ExpandableHeightGridView;
import charity.givo.com.givo_charity.common.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class DonationDialog extends Activity implements View.OnClickListener {
    TextView txtcancel;
    TextView month_name;
    RelativeLayout previous, next;
    TextView total_amount_text;
    TextView total_amount_data;
    TextView amount_txt;
    TextView date_text;
    // this varaible contains the current selected date and initial date
    private String currentSelectedDate;
    private String initialDate;
    /**
     * Shared calendar that the header, the arrows and the grid cells all read and move.
     */
    private GregorianCalendar month;
    private CalendarAdapter_myacccount calendaradapter;
    private ExpandableHeightGridView gridview;
    private static final int SelectMonthCode = 123;
    /**
     * Grid position of the tapped month, or -1 when none; a header tap resets it to -1.
     */
    int selectedposition = -1;
    /**
     * Year the arrows and cell taps build dates from; it is parsed from the header in onCreate,
     * then the arrow handlers keep it up to date.
     */
    int year = 0;
    /**
     * Zero-based month (January is 0) used with year when the calendar is reset.
     */
    int showmonth = 0;
    String date1 = "";
    TextView amount_paid, amount_due, amount_paid_txt, amount_due_text, no_records_found;
    ImageView invoice_img;
    /**
     * Calendar year and 1-based month, recomputed after every arrow step or cell tap.
     */
    int sendYear = 0, sendMonth = 0;
    String date2 = "";
    ArrayList<JSONObject> jsonarray = new ArrayList<JSONObject>();
    String currentMonth = "";
    String shownYear = "";
    int index = 0;
    ArrayList<String> monthList = new ArrayList<>();
    /**
     * 1 makes the arrows step by a whole year, 2 by a single month; each header tap switches
     * between them.
     */
    int showcal = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donation_dialog);
        previous = (RelativeLayout) findViewById(R.id.previous);
        next = (RelativeLayout) findViewById(R.id.next);
        txtcancel = (TextView) findViewById(R.id.txtcancel);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        txtcancel.setOnClickListener(this);
        month_name = (TextView) findViewById(R.id.month_name);
        month_name.setOnClickListener(this);
        month = (GregorianCalendar) GregorianCalendar.getInstance();
        // getInitialDate falls back to Utils.getCurrentDate while initialDate is null.
        month.setTimeInMillis(Utils.dateToLong(getInitialDate()));
        // we are storing the current selected date in yyyy-MMM-dd format
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MMM-dd", Utils.getLocale());
        currentSelectedDate = formatter.format(month.getTime());
        Date currentdate = new Date();
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Utils.getLocale());
        monthFormat.format(currentdate);
        Utils.write("=====DateCurrent" + monthFormat.format(currentdate));
        currentMonth = monthFormat.format(currentdate);
        monthList.add("Jan");
        monthList.add("Feb");
        monthList.add("Mar");
        monthList.add("Apr");
        monthList.add("May");
        monthList.add("Jun");
        monthList.add("Jul");
        monthList.add("Aug");
        monthList.add("Sep");
        monthList.add("Oct");
        monthList.add("Nov");
        monthList.add("Dec");
        // index is the position of the device's current month in monthList; it drives greying and
        // the "current" marker in the grid. The "MMM" format uses the English names of monthList
        // whatever the device's locale.
        index = monthList.indexOf(currentMonth);
        month_name.setText(DateFormat.format("yyyy", month));
        shownYear = (String) DateFormat.format("yyyy", month);
        Utils.write("months===" + month);
        // The header holds only the four-digit year, so lastIndexOf finds no space, returns -1,
        // and substring(0) keeps the whole text; "2024" parses to 2024.
        String stryear = month_name.getText().toString().substring(month_name.getText().toString().lastIndexOf(" ") + 1);
        year = Integer.valueOf(stryear);
        Utils.write("year===" + year);
        // Calendar.MONTH is zero-based, so March gives 2.
        showmonth = month.get(Calendar.MONTH);
        gridview = (ExpandableHeightGridView) findViewById(R.id.gridview);
        calendaradapter = new CalendarAdapter_myacccount(this, R.layout.myaacount_calender, monthList);
        gridview.setAdapter(calendaradapter);
        gridview.setExpanded(true);
        sendYear = month.get(Calendar.YEAR);
        Utils.write("sendYear===" + sendYear);
        // Adding 1 turns the zero-based month into a calendar month number; March is 2 + 1 = 3.
        sendMonth = month.get(Calendar.MONTH) + 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous:
                setPreviousMonth();
                calendaradapter.notifyDataSetChanged();
                // Read after the step so the values follow the calendar, which may have crossed
                // into another year.
                sendYear = month.get(Calendar.YEAR);
                sendMonth = month.get(Calendar.MONTH) + 1;
                Utils.write("====Previous Month : " + sendYear + "  :  " + sendMonth);

                break;
            case R.id.month_name:

                // The calendar goes to day 1 of showmonth in year, and the selection is cleared
                // before the mode flips.
                month.set(year, showmonth, 1);
                selectedposition = -1;
                Utils.write("=============monthoncllick" + month.get(Calendar.YEAR) + month.get(Calendar.MONTH));
                // From year mode, showmonth is taken from the calendar and the arrows switch to
                // month steps; from month mode they switch back to year steps. The grid is made
                // visible in both cases.
                if (showcal == 1) {
                    gridview.setVisibility(View.VISIBLE);
                    showmonth = month.get(Calendar.MONTH);
                    showcal = 2;
                } else if (showcal == 2) {
                    gridview.setVisibility(View.VISIBLE);
                    showcal = 1;
                }
                month_name.setText(DateFormat.format("yyyy", month));
                calendaradapter.notifyDataSetChanged();
                break;
            case R.id.next:
                setNextMonth();

                calendaradapter.notifyDataSetChanged();
                sendYear = month.get(Calendar.YEAR);
                sendMonth = month.get(Calendar.MONTH) + 1;
                Utils.write("====Next Month : " + sendYear + "  :  " + sendMonth);
                break;
            case R.id.txtcancel:
                // Leaves through the back path without calling setResult, so the caller gets no
                // month or year extras.
                onBackPressed();
                break;
        }
    }

    public String getInitialDate() {
        if (initialDate == null) {
            return Utils.getCurrentDate();
        }
        return initialDate;
    }

    /**
     * Steps the calendar back one month, wrapping from January to December of the previous year on
     * day 1, then updates the header and fields for the active mode.
     */
    protected void setPreviousMonth() {
        if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
            month.set(month.get(Calendar.YEAR) - 1, month.getActualMaximum(Calendar.MONTH), 1);
        } else {
            month.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
        }
        if (showcal == 1) {
            // year is kept in step with the calendar by hand here; the month-step branch takes it
            // from the calendar, as a month step may cross a year.
            year--;
            // Resetting to day 1 of showmonth in the decremented year replaces the month step
            // above, so in year mode only the year moves: March 2024 becomes March 2023.
            month.set(year, showmonth, 1);
            month_name.setText(DateFormat.format("yyyy", month));
            shownYear = (String) DateFormat.format("yyyy", month);
        } else {
            month_name.setText(DateFormat.format("yyyy", month));
            // In month mode year and showmonth follow the calendar: going back from January 2024
            // gives December 2023, so year becomes 2023 and showmonth 11.
            showmonth = month.get(Calendar.MONTH);
            year = month.get(Calendar.YEAR);
            shownYear = (String) DateFormat.format("yyyy", month);
        }


    }

    /**
     * Mirror of setPreviousMonth: December wraps to January of the next year on day 1; otherwise
     * the month goes up by one.
     */
    protected void setNextMonth() {
        if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
            month.set((month.get(Calendar.YEAR) + 1), month.getActualMinimum(Calendar.MONTH), 1);
        } else {
            month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);
        }

        if (showcal == 1) {
            // In year mode the month step above is overwritten, so September 2024 becomes
            // September 2025.
            year++;
            month.set(year, showmonth, 1);
            month_name.setText(DateFormat.format("yyyy", month));
            shownYear = (String) DateFormat.format("yyyy", month);
        } else {
            month_name.setText(DateFormat.format("yyyy", month));
            showmonth = month.get(Calendar.MONTH);
            year = month.get(Calendar.YEAR);
            shownYear = (String) DateFormat.format("yyyy", month);
        }

    }


    /**
     * Adapter whose item count comes from the given month list rather than from items held by
     * ArrayAdapter; getView colours each month name, marks it and wires its tap.
     */
    class CalendarAdapter_myacccount extends ArrayAdapter<String> {
        ArrayList<String> monthlist;

        public CalendarAdapter_myacccount(Context context, int textViewResourceId, ArrayList<String> monthList) {
            super(context, textViewResourceId);
            this.monthlist = monthList;
        }

        @Override
        public int getCount() {
            return monthlist.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder;
            // A new cell is inflated and its three views cached in a Holder only when no recycled
            // view is given; recycled cells reuse the cached views.
            if (convertView == null) {
                convertView = View.inflate(DonationDialog.this, R.layout.myaacount_calender, null);
                holder = new Holder();
                holder.month = (TextView) convertView.findViewById(R.id.month);
                holder.currentmonth = (TextView) convertView.findViewById(R.id.currentmonth);
                holder.month_ll = (LinearLayout) convertView.findViewById(R.id.month_ll);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }
            Utils.write("=================monthname" + month_name.getText().toString().trim());
            // Compares the device's current year (thisYear) with the shown year (shownYearNumber);
            // the trailing space in the pattern is removed by trim before parsing.
            long thisYear = Long.parseLong(DateFormat.format("yyyy ", (new Date().getTime())).toString().trim());
            long shownYearNumber = Long.parseLong(shownYear.trim());
            Utils.write("number1====" + thisYear + "position" + position + "inddex" + index);
            Utils.write("number2====" + shownYearNumber);
            // Months up to and including the current month of the current year, and every month of
            // past years, get the color_bg text color. Later months of the current year and months
            // of future years get textColor.
            if (position <= index && shownYear.equalsIgnoreCase(DateFormat.format("yyyy ", new Date().getTime()).toString().trim())) {
                Utils.write("iffffffffff==++++====" + position + "====index===" + index);
                holder.month.setTextColor(getResources().getColor(R.color.color_bg));
            } else if (thisYear > shownYearNumber) {
                Utils.write("elseeeeeeeeeeee=====");
                holder.month.setTextColor(getResources().getColor(R.color.color_bg));
            } else {
                Utils.write("iffffffffff======");
                holder.month.setTextColor(getResources().getColor(R.color.textColor));
            }

            Utils.write("Integer.valueOf(currentYear)===" + Integer.valueOf(shownYear));
            Utils.write("Calendar.YEAR======" + DateFormat.format("yyyy ", new Date().getTime()));
            Utils.write("conditionnnnn==" + shownYear.equalsIgnoreCase(DateFormat.format("yyyy ", new Date().getTime()).toString().trim()));
            // The "current" label shows only on the device's current month, and only when the
            // shown year is the device's current year; with index 5 (Jun) only position 5 shows
            // it.
            if (position == index && shownYear.equalsIgnoreCase(DateFormat.format("yyyy ", new Date().getTime()).toString().trim())) {
                Utils.write("ifffffffff==----==");
                holder.currentmonth.setVisibility(View.VISIBLE);
            } else {
                Utils.write("elsssssse==----===");
                holder.currentmonth.setVisibility(View.GONE);
            }

            // months after the current one that aren't selected get the white background
            if (!month_name.getText().toString().trim().contains(monthlist.get(position)) && selectedposition != position && position > index) {
                Utils.write("================= else" + month_name.getText().toString().trim());
                holder.month_ll.setBackgroundResource(R.drawable.rounded_btn_white);
            } else {
                Utils.write("================= if" + month_name.getText().toString().trim());
            }
            holder.month.setText(monthlist.get(position));
            // The listener captures position and holder, so each cell's tap reports its own month.
            holder.month_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedposition = position;
                    // The calendar moves to day 1 of the tapped month in year, and showmonth
                    // follows, so the header and grid match the choice.
                    month.set(year, position, 1);
                    showmonth = position;
                    month_name.setText(DateFormat.format("yyyy", month));
                    calendaradapter.notifyDataSetChanged();
                    sendYear = month.get(Calendar.YEAR);
                    sendMonth = month.get(Calendar.MONTH) + 1;
                    Utils.write("=================month:" + month + "==: " + position + "  ===YEAR :" + sendYear + holder.month.getText().toString());

                    Intent intent = new Intent();
                    // Extras are strings: tapping "Mar" at position 2 sends "3", and the year
                    // comes from the calendar, for example "2024".
                    intent.putExtra("month", String.valueOf(position + 1));
                    intent.putExtra("year", String.valueOf(sendYear));
                    // The result is set before finish so that the caller receives RESULT_OK with
                    // the extras.
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                }
            });
            return convertView;
        }

        /**
         * Caches a cell's month label, current-month label and clickable layout, and is stored as
         * the view's tag.
         */
        public class Holder {
            TextView month, currentmonth;
            LinearLayout month_ll;
        }
    }
}
