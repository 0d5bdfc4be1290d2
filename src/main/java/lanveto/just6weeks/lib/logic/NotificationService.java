/*
 * Broadcast receiver that both reschedules and fires training reminders. On boot completion it
 * opens the records database, reads each training's alarms and registers every enabled one as a
 * weekly repeating RTC_WAKEUP alarm. On any other broadcast it reads the training index from the
 * intent data and posts a notification that opens MainActivity. Alarms are keyed by a
 * "timer:<training>;<dayOfWeek>" data URI, so setAlarm and cancelAlarm address the same
 * PendingIntent for a given training and weekday.
 */
package lanveto.just6weeks.lib.logic;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.activities.MainActivity;
import lanveto.just6weeks.lib.db.Alarm;
import lanveto.just6weeks.lib.db.RecordsDBHelper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;

import java.util.Calendar;

public class NotificationService extends BroadcastReceiver
{	
	/**
	 * Assigned only while handling boot and closed before onReceive returns; initAlarms needs it
	 * open.
	 */
	private RecordsDBHelper mDbHelper;
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	// Loads stored progress first, so the day and title lookups below see persisted values in
    	// a fresh process.
    	Global.loadData(context);
    	
    	// Boot broadcasts carry no timer data, so they are handled and returned from before the
    	// URI parsing below.
    	if(intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
		{
			mDbHelper = new RecordsDBHelper(context);
		    mDbHelper.open();
		    for(int i=0; i<Consts.TrainingType.TYPES_COUNT; i++)
		    {
		    	initAlarms(context, i);
		    }
			mDbHelper.close();
			
			return;
		}
    		
    	// the data is "timer:<training>;<dayOfWeek>"
    	int i = Integer.parseInt(intent.getData().getSchemeSpecificPart().split(";")[0]); 
    	
    	// The tap intent carries only the training index. CLEAR_TOP removes activities above an
    	// existing MainActivity in its task, and CANCEL_CURRENT replaces any earlier pending
    	// intent with request code 0.
    	Intent notificationIntent = new Intent(context, MainActivity.class);    	
    	notificationIntent.setData(Uri.parse("timer:" + i));
    	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	PendingIntent pending = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    		    	
    	// Unknown indexes keep the launcher icon.
    	int imageResId = R.drawable.ic_launcher;
    	switch(i)
    	{
    		case Consts.TrainingType.PUSHUPS:
    			imageResId = R.drawable.ic_stat_pushups;
    			break;
    		case Consts.TrainingType.SITUPS:
    			imageResId = R.drawable.ic_stat_situps;
    			break;
    		case Consts.TrainingType.DIPS:
    			imageResId = R.drawable.ic_stat_dips;
    			break;
    		case Consts.TrainingType.SQUATS:
    			imageResId = R.drawable.ic_stat_squats;
    			break;
    		case Consts.TrainingType.PULLUPS:
    			imageResId = R.drawable.ic_stat_pullups;
    			break;
    	}    
    	
    	Builder nb = new NotificationCompat.Builder(context)
    	.setSmallIcon(imageResId)
    	.setAutoCancel(true)
    	.setTicker(context.getString(R.string.app_name))
    	.setContentText(Utils.getWeekNDayString(context, Global.getDay(i)))
    	.setContentIntent(pending)
    	.setWhen(System.currentTimeMillis())
    	.setContentTitle(Global.getTrainingTitle(context, i))    	
    	.setDefaults(Notification.DEFAULT_ALL);
    	Notification n = nb.build();
    	
    	NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	// The training index is the notification id, so a new reminder for the same training
    	// replaces the previous one.
    	nm.notify(i, n);
    }
    
    /**
     * Cancels any alarm already set for this training and weekday, then schedules one that repeats
     * every 7 × INTERVAL_DAY from the calendar time Utils computes.
     */
    public static void setAlarm(Context context, int training, Alarm alarm)
    {
    	Calendar calendar = Utils.getCalendarByDayOFWeek(alarm.getDayOFWeek(), alarm.getHour(), alarm.getMinute());
    	
    	AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	
    	PendingIntent pendingIntent = getPendingIntent(context, training, alarm.getDayOFWeek());
    	alarmManager.cancel(pendingIntent);
    	
    	long interval = AlarmManager.INTERVAL_DAY; // every day
    	interval *= 7; // every week
    	
    	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);
    }
    
    public static void cancelAlarm(Context context, int training, int dayOFWeek)
    {   	    	
    	AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	
    	PendingIntent pendingIntent = getPendingIntent(context, training, dayOFWeek);
    	alarmManager.cancel(pendingIntent);
    }
    
    private static PendingIntent getPendingIntent(Context context, int training, int dayOFWeek)
    {
    	Intent trainingIntent = new Intent(context, NotificationService.class);
		trainingIntent.setData(Uri.parse("timer:" + training + ";" + dayOFWeek));
		
    	// Every alarm uses request code 0, so alarms are told apart by the data URI, which intent
    	// matching compares. For example, "timer:1;2" and "timer:1;3" are separate alarms.
    	return PendingIntent.getBroadcast(context, 0, trainingIntent, 1);
    }
    
    private void initAlarms(Context context, int training)
    {
    	// Walks every alarm row for the training. Disabled rows are skipped without reading their
    	// time fields, and the cursor is closed even when no rows exist.
    	Cursor alarmsCursor = mDbHelper.selectAlarmsByTraning(training);				
		if (alarmsCursor.moveToFirst()) 
		{
			do 
			{		
				Alarm alarm = new Alarm();
				alarm.setEnableAsInteger(alarmsCursor.getInt(alarmsCursor.getColumnIndex(RecordsDBHelper.ALARM_ENABLE)));
				if(alarm.isEnable())
				{
					alarm.setDayOFWeek(alarmsCursor.getInt(alarmsCursor.getColumnIndex(RecordsDBHelper.ALARM_DAY_OF_WEEK)));
					alarm.setHour(alarmsCursor.getInt(alarmsCursor.getColumnIndex(RecordsDBHelper.ALARM_HOUR)));
					alarm.setMinute(alarmsCursor.getInt(alarmsCursor.getColumnIndex(RecordsDBHelper.ALARM_MINUTE)));
					
					NotificationService.setAlarm(context, training, alarm);
				}				
			}
			while (alarmsCursor.moveToNext());						
		} 
		alarmsCursor.close();
    }
}
