/*
 * Fills the base picker's content container with five wheels (year, month, day, hour, minute)
 * driven by WheelTime, which starts at the current minute. Submit parses WheelTime's text back
 * into a Date with WheelTime.dateFormat, passes it to the listener if one is set, and dismisses;
 * cancel only dismisses. setUpEvent must be called to add the finger-lift guards. The date guard
 * resets to now unless the picked time is 0 to 10 days after construction. The time guard joins
 * the constructor date with the picked hour and minute and resets to now unless the result is in
 * the future.
 */
package com.renvovel.graceconsultant.player.timepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.util.ViewUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView implements View.OnClickListener {
    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
        // 分别对应年月日时分、年月日、时分、月日时分、年月
    }
    /**
     * Set as view tags in the constructor; onClick tells the two buttons apart by these values
     * alone.
     */
    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";

    WheelTime wheelTime;
    private OnTimeSelectListener timeSelectListener;
    private View btnSubmit, btnCancel;
    private View mChooseDate;
    private TextView tvTitle;
    private WheelView mMyYear;      //年
    private WheelView mMyMonth;     //月
    private WheelView mMyDay;       //日
    private WheelView mMyHour;      //时
    private WheelView mMyMin;       //分
    /**
     * 10 × 24 × 60 × 60 × 1000 = 864,000,000 ms, the widest gap the date guard allows.
     */
    private final long mMinusResult = 10 * 24 * 60 * 60 * 1000L;    //限制时间
    /**
     * This is captured once in the constructor, to the minute as the wheels show it, so the
     * ten-day window is measured from when the picker was built, not from the touch.
     */
    private final long mCurrentTimeMillis;  //当前时间
    private long mChooseDateTime;   //选择日期
    private Type mType;     //弹出选择类型
    private Context mContext;  //上下文
    /**
     * Supplies only the year, month and day for the time guard; when null, that guard throws
     * inside its own catch and never resets.
     */
    private Date mDateTime;    //选择日期
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
    public TimePickerView(Context context, Type type, Date dateTime) {
        super(context);
        mContext = context;
        mType = type;
        mDateTime = dateTime;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the layout and returns that root, so mChooseDate
        // is the container itself and the later lookups search the whole picker.
        mChooseDate = mLayoutInflater.inflate(R.layout.my_picker_time, contentContainer);
        btnSubmit = myFindViewById(R.id.btnSubmit);
        btnSubmit.setTag(TAG_SUBMIT);
        btnCancel = myFindViewById(R.id.btnCancel);
        btnCancel.setTag(TAG_CANCEL);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvTitle = (TextView) myFindViewById(R.id.tvTitle);

        // ----时间转轮
        final View timepickerview = myFindViewById(R.id.timepicker);
        wheelTime = new WheelTime(timepickerview, mType);
        Calendar calendar = Calendar.getInstance();
        // Integer division drops seconds and milliseconds, so 10:15:42.300 becomes 10:15:00.000,
        // matching what the wheels can show.
        mCurrentTimeMillis = System.currentTimeMillis() / 60000 * 60000;
        calendar.setTimeInMillis(mCurrentTimeMillis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Calendar months are zero-based, and that value goes to WheelTime as is.
        wheelTime.setPicker(year, month, day, hours, minute);
        mMyYear = (WheelView) mChooseDate.findViewById(R.id.year);
        mMyMonth = (WheelView) mChooseDate.findViewById(R.id.month);
        mMyDay = (WheelView) mChooseDate.findViewById(R.id.day);
        mMyHour = (WheelView) mChooseDate.findViewById(R.id.hour);
        mMyMin = (WheelView) mChooseDate.findViewById(R.id.min);
    }
    /**
     * Leaves mDateTime null, so the time guard never resets with this constructor.
     */
    public TimePickerView(Context context, Type type) {
        this(context, type, null);
    }
    public void setRange(int startYear, int endYear) {
        wheelTime.setStartYear(startYear);
        wheelTime.setEndYear(endYear);
    }
    /**
     * A null date starts the wheels at the current time instead.
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date == null) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        wheelTime.setPicker(year, month, day, hours, minute);
    }
    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
    }
    /**
     * 选择时间
     **/
    @Override
    public void onClick(View v) {
        // Both buttons are tagged in the constructor, so the cast and equals see only one of the
        // two constants.
        String tag = (String) v.getTag();
        if (tag.equals(TAG_CANCEL)) {
            dismiss();
            return;
        } else {
            if (timeSelectListener != null) {
                try {
                    // If parsing fails, the stack trace is printed, the listener is skipped and
                    // the picker still dismisses.
                    Date date = WheelTime.dateFormat.parse(wheelTime.getTime());
                    timeSelectListener.onTimeSelect(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            dismiss();
            return;
        }
    }
    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }
    public void setTitle(String title) {
        tvTitle.setText(title);
    }
    /**
     * 设置监听器
     **/
    public void setUpEvent() {
        // Date wheels get the ten-day guard and time wheels get the no-past guard; neither guard
        // is active until this is called.
        mMyYear.setOnTouchListener(myDateOntouchListener);
        mMyMonth.setOnTouchListener(myDateOntouchListener);
        mMyDay.setOnTouchListener(myDateOntouchListener);
        mMyHour.setOnTouchListener(myTimeOnTouchListener);
        mMyMin.setOnTouchListener(myTimeOnTouchListener);
    }
    /**
     * 日期选择器
     **/
    View.OnTouchListener myDateOntouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    try {
                        Date date = WheelTime.dateFormat.parse(wheelTime.getTime());
                        // Measured from construction time: built at day 1 10:00, a pick of day 11
                        // 10:00 differs by exactly 864,000,000 and stays, day 11 10:01 resets, and
                        // anything before 10:00 is negative and resets.
                        if (date.getTime() - mCurrentTimeMillis <= mMinusResult &&
                                date.getTime() - mCurrentTimeMillis >= 0) {
                            //选择日期 减去 当前时间 必须在10天以内，且不能为负值
                        } else {
                            //获取当前时间
                            setTime(new Date());
                            ViewUtils.showMiddleToast("时间必须在10天以内");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets the wheel still handle the touch itself, so scrolling keeps
            // working.
            return false;
        }
    };
    /**
     * 时间选择器
     **/
    View.OnTouchListener myTimeOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    try {
                        Date mChooseTime = WheelTime.dateFormat.parse(wheelTime.getTime());
                        Date mCurrentTime = new Date();
                        Calendar chooseCalendarDate = Calendar.getInstance();
                        Calendar chooseCalendarTime = Calendar.getInstance();
                        Calendar currentChooseTimeCalendar = Calendar.getInstance();
                        // Takes the day from the stored date and the hour and minute from the
                        // wheels, so only the time of day on that fixed day is tested.
                        chooseCalendarDate.setTime(mDateTime);
                        chooseCalendarTime.setTime(mChooseTime);
                        //已选日期与所选时分组合
                        currentChooseTimeCalendar.set(chooseCalendarDate.get(Calendar.YEAR),
                                chooseCalendarDate.get(Calendar.MONTH),
                                chooseCalendarDate.get(Calendar.DAY_OF_MONTH),
                                chooseCalendarTime.get(Calendar.HOUR_OF_DAY),
                                chooseCalendarTime.get(Calendar.MINUTE));
                        Date currentChooseDate = currentChooseTimeCalendar.getTime();
                        // Uses <=, so a combined time equal to now counts as the past; for
                        // example, today 09:00 while it is 10:30 resets the wheels to now.
                        if (currentChooseDate.getTime() <= mCurrentTime.getTime()) {
                            //获取当前时间
                            setTime(mCurrentTime);
                            ViewUtils.showMiddleToast("不要穿越回到过去哦~");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returns false for the same reason as the date guard, so the hour and minute wheels
            // keep scrolling.
            return false;
        }
    };
}
