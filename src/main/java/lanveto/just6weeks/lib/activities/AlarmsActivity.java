/*
 * Shows and edits the seven weekly reminder alarms of one training, stored through RecordsDBHelper
 * and scheduled through NotificationService. onCreate loads or creates the alarm rows with
 * initAlarms and inflates seven empty row views with createAlarmItems. onResume then rotates the
 * alarms so the list starts on the locale's first day of the week, binds each row, and stores its
 * position and view links in tags. The row listeners read those tags and the shared mSortedAlarms
 * list, so they depend on onResume having run first. Each edit is written back to the database,
 * and the alarm is scheduled or cancelled at once.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.Alarm;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.Consts;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.NotificationService;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmsActivity extends Activity {

    private LinearLayout mLayoutAlarms;
    private RecordsDBHelper mDbHelper;
    /**
     * Index of the training whose alarms are shown; it comes from the launching intent or the
     * saved state and is passed to every database and scheduling call.
     */
    private int mTraining;
    /**
     * Holds the alarms in the order the cursor returned them or, for a training with no stored
     * alarms, in day order 0 to 6; sortAlarmsByFirstDayOFWeek reads it by position.
     */
    private List<Alarm> mAlarms;
    /**
     * Holds the same Alarm objects as mAlarms, rotated to begin on the first day of the week; row
     * positions and checkbox tags index into this list.
     */
    private List<Alarm> mSortedAlarms;
    /**
     * Is false while onResume sets checkbox states in code, so the change listener ignores those
     * programmatic calls instead of writing them to the database and rescheduling.
     */
    private boolean isCheckBoxEnabled;

    @Override
    protected void onStart() {
        super.onStart();
        FlurryTracking.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryTracking.endSession(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            //new activity
            mTraining = getIntent().getExtras().getInt(Consts.TRAINING);
        } else {
            //restore activity
            Global.init(this);
            mTraining = savedInstanceState.getInt(Consts.TRAINING);
        }

        Utils.setTheme(this, mTraining);

        setContentView(R.layout.alarms);

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(getString(R.string.reminders));

        // The helper stays open for the activity's whole life because the row listeners write
        // through it; onDestroy closes it.
        mDbHelper = new RecordsDBHelper(this);
        mDbHelper.open();

        initAlarms();

        createAlarmItems();
    }

    private void initAlarms() {
        // Each cursor row becomes an Alarm. If the training has no stored alarms yet, seven
        // defaults for days 0 to 6 are created and inserted, so later updateAlarm calls have rows
        // to change.
        Cursor cursor = mDbHelper.selectAlarmsByTraning(mTraining);

        mAlarms = new ArrayList<Alarm>();
        if (cursor.moveToFirst()) {
            do {
                Alarm alarm = new Alarm();
                alarm.setDayOFWeek(cursor.getInt(cursor.getColumnIndex(RecordsDBHelper.ALARM_DAY_OF_WEEK)));
                alarm.setHour(cursor.getInt(cursor.getColumnIndex(RecordsDBHelper.ALARM_HOUR)));
                alarm.setMinute(cursor.getInt(cursor.getColumnIndex(RecordsDBHelper.ALARM_MINUTE)));
                alarm.setEnableAsInteger(cursor.getInt(cursor.getColumnIndex(RecordsDBHelper.ALARM_ENABLE)));

                mAlarms.add(alarm);

            } while (cursor.moveToNext());
        } else {
            for (int i = 0; i < 7; i++) {
                Alarm alarm = new Alarm();
                alarm.setDayOFWeek(i);
                mAlarms.add(alarm);

                mDbHelper.createAlarm(mTraining, alarm);
            }
        }

        // The cursor is only needed until the alarms are copied into the list.
        cursor.close();
    }

    /**
     * Builds seven row views without binding any data; onResume fills in the days, times and tags,
     * and the listeners here look everything up through those tags when an event arrives.
     */
    private void createAlarmItems() {
        final LayoutInflater inflater = getLayoutInflater();

        for (int i = 0; i < 7; i++) {
            View alarmItem = inflater
                    .inflate(R.layout.alarm_item, null);

            CheckBox checkBoxEnable = (CheckBox) alarmItem
                    .findViewById(R.id.checkBoxEnable);

            checkBoxEnable
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isCheckBoxEnabled) {
                                // The tag is the row position set in onResume, which is also the
                                // index into mSortedAlarms.
                                int index = (Integer) buttonView.getTag();
                                Alarm alarm = mSortedAlarms.get(index);
                                alarm.setEnable(isChecked);
                                mDbHelper.updateAlarm(mTraining, alarm);
                                if (isChecked) {
                                    NotificationService.setAlarm(
                                            AlarmsActivity.this, mTraining, alarm);
                                } else {
                                    NotificationService.cancelAlarm(
                                            AlarmsActivity.this, mTraining,
                                            alarm.getDayOFWeek());
                                }
                            }
                        }

                    });

            LinearLayout btnTime = (LinearLayout) alarmItem
                    .findViewById(R.id.btnTime);

            btnTime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tags chain the row's views together: the time button holds the time text,
                    // the text holds the checkbox, and the checkbox holds the row position.
                    final TextView textTime = (TextView) v.getTag();
                    final CheckBox checkBoxEnable = (CheckBox) textTime.getTag();
                    final Alarm alarm = mSortedAlarms.get((Integer)checkBoxEnable.getTag());

                    View timerView = inflater.inflate(R.layout.set_time, null);
                    final TimePicker timePicker = (TimePicker) timerView
                            .findViewById(R.id.timePicker);
                    // The picker follows the device's 12 or 24 hour setting and starts at the
                    // alarm's stored time.
                    timePicker.setIs24HourView(DateFormat.is24HourFormat(AlarmsActivity.this));
                    timePicker.setCurrentHour(alarm.getHour());
                    timePicker.setCurrentMinute(alarm.getMinute());

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            AlarmsActivity.this);
                    builder.setTitle(R.string.set_time)
                            .setView(timerView)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            timePicker.clearFocus();
                                            alarm.setHour(timePicker.getCurrentHour());
                                            alarm.setMinute(timePicker.getCurrentMinute());
                                            // An already checked box would not fire its listener
                                            // on setChecked(true), so the alarm is rescheduled
                                            // here with the new time. An unchecked box does fire
                                            // the listener, which saves the enabled state and
                                            // schedules the alarm.
                                            if (checkBoxEnable.isChecked()) {
                                                NotificationService.setAlarm(AlarmsActivity.this,
                                                        mTraining, alarm);
                                            }
                                            //enable the alarm once a time has been set
                                            checkBoxEnable.setChecked(true);
                                            textTime.setText(Utils
                                                    .getTimeInSistemFormat(
                                                            AlarmsActivity.this,
                                                            alarm.getHour(),
                                                            alarm.getMinute()));
                                            // Stores the new hour and minute, after the listener
                                            // has already stored the enabled state.
                                            mDbHelper.updateAlarm(mTraining, alarm);
                                        }
                                    }).setNegativeButton(R.string.cancel, null).show();
                }

            });

            // The same container is looked up on every pass; onResume walks its children to bind
            // them.
            mLayoutAlarms = (LinearLayout) findViewById(R.id.layoutAlarms);
            mLayoutAlarms.addView(alarmItem);
        }

    }

    /**
     * Rotates mAlarms so the list starts on the locale's first day. Calendar reports that day from
     * 1 for Sunday up to 7 for Saturday, so the start index is one less. For a Monday start (2), i
     * runs from 1 to 7 and i % 7 picks positions 1, 2, 3, 4, 5, 6, 0.
     */
    private void sortAlarmsByFirstDayOFWeek() {
        int firstDayOFWeek = Calendar.getInstance().getFirstDayOfWeek();
        mSortedAlarms = new ArrayList<Alarm>();

        for (int i = firstDayOFWeek - 1; i < firstDayOFWeek - 1 + 7; i++) {
            mSortedAlarms.add(mAlarms.get(i % 7));
        }

    }

    @Override
    protected void onResume() {
        // Listener writes stay off until binding ends, because setChecked below would otherwise
        // fire the listener for every row.
        isCheckBoxEnabled = false;

        sortAlarmsByFirstDayOFWeek();

        for (int i = 0; i < mLayoutAlarms.getChildCount(); i++) {

            View alarmItem = mLayoutAlarms.getChildAt(i);

            CheckBox checkBoxEnable = (CheckBox) alarmItem
                    .findViewById(R.id.checkBoxEnable);
            checkBoxEnable.setTag(i);
            // The label comes from the alarm's own day value, not from the row position, so labels
            // stay correct after the rotation.
            checkBoxEnable.setText(getResources().getStringArray(
                    R.array.days_of_the_week)[mSortedAlarms.get(i).getDayOFWeek()]);
            checkBoxEnable.setChecked(mSortedAlarms.get(i).isEnable());

            TextView textTime = (TextView) alarmItem.findViewById(R.id.textTime);
            textTime.setTag(checkBoxEnable);
            textTime.setText(Utils.getTimeInSistemFormat(this, mSortedAlarms
                    .get(i).getHour(), mSortedAlarms.get(i).getMinute()));

            LinearLayout btnTime = (LinearLayout) alarmItem.findViewById(R.id.btnTime);
            btnTime.setTag(textTime);

            // The first row gets the top background, the last row the bottom one and the others
            // the center one, so the rows draw as one grouped table.
            int btnBGAttrId = R.attr.table_view_item_center;
            if (i == 0) {
                btnBGAttrId = R.attr.table_view_item_top;
            } else if (i == mLayoutAlarms.getChildCount() - 1) {
                btnBGAttrId = R.attr.table_view_item_bottom;
            }

            btnTime.setBackgroundResource(Utils.getThemeAttrValue(this, btnBGAttrId));

        }

        isCheckBoxEnabled = true;

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate.
        mDbHelper.close();

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the training index is saved; the alarms are reloaded from the database in onCreate.
        outState.putInt(Consts.TRAINING, mTraining);

        super.onSaveInstanceState(outState);
    }

}
