/*
 * Builds numeric adapters for five WheelViews found in a view, sets them to a given date and time,
 * and keeps the day wheel's range matched to the chosen year and month through one listener shared
 * by the year and month wheels. The type decides which wheels are visible, and getTime reads all
 * five back into a string. setStartYear and setEndYear must be called before setPicker, because
 * the year adapter and the year offset are built from them. getTime also adds startYear back to
 * the year index.
 */
package com.renvovel.graceconsultant.player.timepicker;

import android.view.View;

import com.renvovel.graceconsultant.player.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Drives the five wheels (year, month, day, hour, minute) of a time picker view. Only the wheels
 * the type needs are shown, but all of them hold a value, so getTime always gives a full date
 * and time in dateFormat's pattern.
 */
public class WheelTime {
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final int DEFAULT_START_YEAR = 1990;
    public static final int DEFAULT_END_YEAR = 2100;

    private final WheelView wv_year;
    private final WheelView wv_month;
    private final WheelView wv_day;
    private final WheelView wv_hours;
    private final WheelView wv_mins;
    private final TimePickerView.Type type;
    private int startYear = DEFAULT_START_YEAR;
    private int endYear = DEFAULT_END_YEAR;

    public WheelTime(View view, TimePickerView.Type type) {
        this.type = type;
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_day = (WheelView) view.findViewById(R.id.day);
        wv_hours = (WheelView) view.findViewById(R.id.hour);
        wv_mins = (WheelView) view.findViewById(R.id.min);
    }

    /**
     * @param month 0-based, as Calendar.MONTH
     */
    public void setPicker(int year, int month, int day, int h, int m) {
        wv_year.setAdapter(new NumericAdapter(startYear, endYear));
        wv_year.setLabel("年");
        // The year wheel's index is the offset from startYear; with startYear 1990, the year 2024
        // is item 34.
        wv_year.setCurrentItem(year - startYear);
        wv_month.setAdapter(new NumericAdapter(1, 12));
        wv_month.setLabel("月");
        // The month adapter starts at 1, so the 0-based month is already the index; month 2 shows
        // as 3.
        wv_month.setCurrentItem(month);
        // The day range comes from the given year and month, e.g. 1 to 29 for February 2024.
        wv_day.setAdapter(new NumericAdapter(1, daysOfMonth(year, month)));
        wv_day.setLabel("日");
        // Days are 1-based values on a 0-based wheel, so day 15 is item 14.
        wv_day.setCurrentItem(day - 1);
        wv_hours.setAdapter(new NumericAdapter(0, 23));
        wv_hours.setLabel("时");
        wv_hours.setCurrentItem(h);
        wv_mins.setAdapter(new NumericAdapter(0, 59));
        wv_mins.setLabel("分");
        wv_mins.setCurrentItem(m);

        // a new year or month changes the number of days
        OnItemSelectedListener daysListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Both wheels are read again on every call, so a change on either one gives the
                // right month length.
                int max = daysOfMonth(startYear + wv_year.getCurrentItem(), wv_month.getCurrentItem());
                // Clamps the old day to the new month; day 31 (index 30) in a month of 30 days
                // gives index 29. Without this, the wheel would point past the last day.
                int dayIndex = Math.min(wv_day.getCurrentItem(), max - 1);
                wv_day.setAdapter(new NumericAdapter(1, max));
                // The index is set after the new adapter, so it is read against the new range.
                wv_day.setCurrentItem(dayIndex);
            }
        };
        wv_year.setOnItemSelectedListener(daysListener);
        wv_month.setOnItemSelectedListener(daysListener);

        // HOURS_MINS shows only the hour and minute wheels, MONTH_DAY_HOUR_MIN hides the year,
        // YEAR_MONTH shows only year and month, and ALL shows all five.
        boolean date = type != TimePickerView.Type.HOURS_MINS;
        boolean time = type == TimePickerView.Type.ALL || type == TimePickerView.Type.HOURS_MINS
                || type == TimePickerView.Type.MONTH_DAY_HOUR_MIN;
        wv_year.setVisibility(date && type != TimePickerView.Type.MONTH_DAY_HOUR_MIN ? View.VISIBLE : View.GONE);
        wv_month.setVisibility(date ? View.VISIBLE : View.GONE);
        wv_day.setVisibility(date && type != TimePickerView.Type.YEAR_MONTH ? View.VISIBLE : View.GONE);
        wv_hours.setVisibility(time ? View.VISIBLE : View.GONE);
        wv_mins.setVisibility(time ? View.VISIBLE : View.GONE);
    }

    public void setCyclic(boolean cyclic) {
        wv_year.setCyclic(cyclic);
        wv_month.setCyclic(cyclic);
        wv_day.setCyclic(cyclic);
        wv_hours.setCyclic(cyclic);
        wv_mins.setCyclic(cyclic);
    }

    /**
     * @return the wheels' value as "yyyy-MM-dd HH:mm"
     */
    public String getTime() {
        // Hidden wheels still hold the values from setPicker, so every field is filled. Month and
        // day are shifted back to 1-based.
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                startYear + wv_year.getCurrentItem(), wv_month.getCurrentItem() + 1,
                wv_day.getCurrentItem() + 1, wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    /**
     * month is 0-based, as Calendar.MONTH.
     */
    private static int daysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first keeps the current time's fields out of the calculation. Setting day 1
        // keeps the date valid for any month.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The whole numbers from min to max.
     */
    private static class NumericAdapter implements WheelAdapter<Integer> {
        private final int min;
        private final int max;

        NumericAdapter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public Integer getItem(int index) {
            return min + index;
        }

        @Override
        public int getItemsCount() {
            // Both ends are included, so 1 to 12 gives 12 items.
            return max - min + 1;
        }

        @Override
        public int indexOf(Integer o) {
            // The inverse of getItem; 1995 with min 1990 gives index 5.
            return o - min;
        }
    }
}
