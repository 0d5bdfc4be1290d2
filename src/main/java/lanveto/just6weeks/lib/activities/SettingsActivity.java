/*
 * Shows the settings screen for one training, whose int id comes from the launching intent or from
 * the saved state. onCreate inflates six rows into a layout, and each row gets a fixed view id and
 * this activity as its click listener. onClick uses that id to open reminders, reset to a chosen
 * day, delete records, reset all data, or export and import. Export and import run on worker
 * threads and post messages to Handlers built on the main thread, which close the progress dialog
 * and show the result dialog.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.logic.Consts;
import lanveto.just6weeks.lib.logic.ExportImport;
import lanveto.just6weeks.lib.logic.ExportImport.ReturnType;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.NotificationService;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SettingsActivity extends Activity implements OnClickListener
{
	/**
	 * Id of the training that every action works on; it is saved in onSaveInstanceState and read
	 * back in onCreate.
	 */
	private int mTraining;
	
	private LinearLayout mButtonsLayout;
	
	/**
	 * Replaced on each export or import, so the progress Handler dismisses the dialog that is
	 * current when its message arrives.
	 */
	private ProgressDialog mProgress;
	/**
	 * Any message dismisses the progress dialog; the Handler is created with the activity on the
	 * main thread, so worker threads use it to reach the UI.
	 */
	private Handler mHandlerProgress = new Handler() {
		@Override
		public void handleMessage(Message msg){
			mProgress.dismiss();
		}	
   	};
   	
   	/**
   	 * Message code 0 shows the export success dialog and 1 the failure dialog; other codes do
   	 * nothing.
   	 */
   	private Handler mHandlerExportShowDialog = new Handler() {
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				ExportImport.showExportSuccefulDialog(SettingsActivity.this);
				break;
			case 1:
				ExportImport.showExportFailedDialog(SettingsActivity.this);
				break;
			}
		}	
   	};
   	
   	/**
   	 * Codes 0, 1 and 2 map to import success, general failure and version failure.
   	 */
   	private Handler mHandlerImportShowDialog = new Handler() {
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				ExportImport.showImportSuccefulDialog(SettingsActivity.this);
				break;
			case 1:
				ExportImport.showImportFailedDialog(SettingsActivity.this);
				break;
			case 2:
				ExportImport.showImportFailedVersionDialog(SettingsActivity.this);
				break;									
			}				
		}	
   	};
	
	@Override
	protected void onStart() 
	{
	    super.onStart();
	    FlurryTracking.startSession(this);
    }

	
	@Override
	protected void onStop() 
	{
	    super.onStop();
	    FlurryTracking.endSession(this);	   
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // A fresh launch reads the training from the intent extras. On recreation it comes from
        // the bundle, and only that path calls Global.init before the later Global calls.
        if(savedInstanceState == null)        
        	mTraining = getIntent().getExtras().getInt(Consts.TRAINING);
        else
        {
        	Global.init(this);
        	
        	mTraining = savedInstanceState.getInt(Consts.TRAINING);        	
        }	 
		
        // The theme is applied before setContentView, so inflated views and theme attributes
        // resolve against it.
        Utils.setTheme(this, mTraining);
		setContentView(R.layout.settings);
		
		TextView textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText(getString(R.string.settings));		
		
		mButtonsLayout = (LinearLayout)findViewById(R.id.buttonsLayout);
		
		// The call order sets the row order; the first row uses the top background, the last uses
		// the bottom one, and the rest use the center one.
		addButton(R.id.btnReminders, R.attr.table_view_item_top, R.drawable.alarm, R.string.reminders);		
		addButton(R.id.btnResetToDay, R.attr.table_view_item_center, R.drawable.arrow_circle_left, R.string.reset_to_day);	
		addButton(R.id.btnClearStatistics, R.attr.table_view_item_center, R.drawable.clear_statistics, R.string.clear_statistics);
		addButton(R.id.btnResetAllData, R.attr.table_view_item_center, R.drawable.trash, R.string.reset_all_data);
		addButton(R.id.btnExportData, R.attr.table_view_item_center, R.drawable.ic_export, R.string.export_to_sd);
		addButton(R.id.btnImportData, R.attr.table_view_item_bottom, R.drawable.ic_import, R.string.import_from_sd);
	}
	
	private void addButton(int btnResId, int btnBGAttrId, int imageResId, int textResId)
	{
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.table_view_item, null);
		
		LinearLayout button = (LinearLayout)view.findViewById(R.id.button);
		// Each inflated row shares the same layout id, so it is given a distinct id here that
		// onClick compares against.
		button.setId(btnResId);
		// The attribute is resolved through Utils against the current theme, and the result is
		// used as the background resource.
		button.setBackgroundResource(Utils.getThemeAttrValue(this,btnBGAttrId));
		button.setOnClickListener(this);
		
		ImageView image = (ImageView)view.findViewById(R.id.image);
		image.setImageResource(imageResId);
				
		TextView text = (TextView)view.findViewById(R.id.text);       
		text.setText(textResId);		
		
		mButtonsLayout.addView(view);
	}
	
	public void onClick(View v) 
	{
		if(v.getId() == R.id.btnReminders)
		{
			Intent intentAlarms = new Intent(this, AlarmsActivity.class);
			intentAlarms.putExtra(Consts.TRAINING, mTraining);
			startActivity(intentAlarms);
		}
		else if(v.getId() == R.id.btnResetToDay){
			ArrayList<String> weekNDays = new ArrayList<String>();
			 
			// Builds one label per training day, demo included; list position i is the day index.
			// With three days, items 0, 1 and 2 map straight to days 0 to 2.
			for(int i = 0; i< Global.getTrainingDaysIncludeDemo(mTraining); i++)
				weekNDays.add(Utils.getWeekNDayString(this, i));
			
			CharSequence[] weekNDaysItems = weekNDays.toArray(new CharSequence[weekNDays.size()]);
		 
			AlertDialog.Builder resetToDayBuilder = new AlertDialog.Builder(this);
			resetToDayBuilder.setTitle(R.string.select_day);
			// The current day is preselected, and any tap applies at once with no confirm button.
			resetToDayBuilder.setSingleChoiceItems(weekNDaysItems, Global.getDay(mTraining),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int item){		    		
					// A record is written for the current day first, and then the training is
					// moved to the chosen item.
					Utils.createTrainingRecord(SettingsActivity.this, mTraining, Global.getDay(mTraining));
		    		Utils.resetToDay(SettingsActivity.this, mTraining, item ,true);
		    		dialog.cancel();
		    		
		    		Toast.makeText(getApplicationContext(), R.string.selected_day_message, Toast.LENGTH_SHORT).show();
		    	}
		    }).show();					
			
		}
		else if(v.getId() == R.id.btnClearStatistics)
		{
			AlertDialog.Builder clearStatisticsBuilder = new AlertDialog.Builder(this);
			clearStatisticsBuilder.setIcon(R.drawable.clear_statistics);
			clearStatisticsBuilder.setTitle(R.string.clear_statistics_title);
			// The training title fills the format slot in the confirmation text.
			clearStatisticsBuilder.setMessage(String.format(getString(R.string.clear_statistics_message), Global.getTrainingTitle(this, mTraining)));
			clearStatisticsBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){		    		
					SettingsActivity.this.clearStatistics();   		
		    	}
		    }).setNegativeButton(R.string.no, null).show();				
		}
		else if(v.getId() == R.id.btnResetAllData)
		{
			AlertDialog.Builder resetAllDataBuilder = new AlertDialog.Builder(this);
			resetAllDataBuilder.setIcon(R.drawable.trash);
			resetAllDataBuilder.setTitle(R.string.reset_all_data_title);
			resetAllDataBuilder.setMessage(String.format(getString(R.string.reset_all_data_message), Global.getTrainingTitle(this, mTraining)));
			resetAllDataBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){		    		
					// Global data is reset first, then the stored records are deleted, then the
					// alarms are cancelled and removed.
					Global.resetData(SettingsActivity.this, mTraining);
					clearStatistics();
					clearAlarms();
		    	}
		    }).setNegativeButton(R.string.no, null).show();	
		}
		else if(v.getId() == R.id.btnExportData)
		{
			// The dialog is shown before the thread starts; the worker closes it only through
			// mHandlerProgress.
			mProgress = new ProgressDialog(this);
			mProgress.setMessage(getString(R.string.please_wait));  	
			mProgress.show();
			
			Thread exportDataThread = new Thread(new Runnable(){
			    public void run(){	
			    	// Starting at OK lets the first step run. Each later step runs only if all
			    	// earlier ones returned OK, so the first failure skips the rest.
			    	ReturnType returnType = ReturnType.OK;
			    	
	    			if(returnType == ReturnType.OK)			
	    				returnType = ExportImport.exportStatisticsForTraining(SettingsActivity.this, mTraining);		    			
			    			    		
			    	if(returnType == ReturnType.OK)			
			    		returnType = ExportImport.exportAlarmsForTraining(SettingsActivity.this, mTraining);		    		
			    	
			    	if(returnType == ReturnType.OK)			
			    		returnType = ExportImport.exportSettingsForTraining(SettingsActivity.this, mTraining);		 

			    	// This message is queued before the result message, so the progress dialog
			    	// closes before the outcome dialog opens.
			    	mHandlerProgress.sendEmptyMessage(0);
			    	
			    	// Only OK and Failed send a message; any other result shows no dialog after
			    	// the progress closes.
			    	switch(returnType){
			    	case OK:
			    		mHandlerExportShowDialog.sendEmptyMessage(0);
			    		break;
			    	case Failed:
			    		mHandlerExportShowDialog.sendEmptyMessage(1);
			    		break;
			    	}
		    	}
		    });
			
			exportDataThread.start();
			
		}
		else if(v.getId() == R.id.btnImportData)
		{
			final CharSequence[] importChoiceItems = {getString(R.string.import_statistics),getString(R.string.import_alarms),getString(R.string.import_progress)};
			// The worker reads these flags. Index 0 is statistics, 1 is alarms and 2 is progress,
			// matching importChoiceItems, and all start as selected.
			final boolean[] importChecked = {true,true,true};
			AlertDialog.Builder importBuilder = new AlertDialog.Builder(this);
			importBuilder.setTitle(R.string.import_title);
			importBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){		    		
					// The progress dialog and the worker start only when OK is pressed in the
					// choice dialog.
					mProgress = new ProgressDialog(SettingsActivity.this);
					mProgress.setMessage(getString(R.string.please_wait));  	
					mProgress.show();
					
					Thread importDataThread = new Thread(new Runnable(){
					    public void run(){	
					    	ReturnType returnType = ReturnType.OK;
					    	
			    			// An unchecked part is skipped and leaves the result at OK. For
			    			// example, with statistics unchecked and alarms checked, import starts
			    			// at alarms and then does progress if that is checked.
			    			if(returnType == ReturnType.OK && importChecked[0])			
			    				returnType = ExportImport.importStatisticsForTraining(SettingsActivity.this, mTraining);		    			
							    			    		
					    	if(returnType == ReturnType.OK && importChecked[1])			
					    		returnType = ExportImport.importAlarmsForTraining(SettingsActivity.this, mTraining);		    		
					    	
					    	// The third choice, shown as progress, is handled by
					    	// importSettingsForTraining.
					    	if(returnType == ReturnType.OK && importChecked[2])			
					    		returnType = ExportImport.importSettingsForTraining(SettingsActivity.this, mTraining);							    
					    	
					    	mHandlerProgress.sendEmptyMessage(0);
					    	
					    	switch(returnType){
					    	case OK:
					    		mHandlerImportShowDialog.sendEmptyMessage(0);
					    		break;
					    	case Failed:
					    		mHandlerImportShowDialog.sendEmptyMessage(1);	
					    		break;
					    	case FailedVersion:
					    		mHandlerImportShowDialog.sendEmptyMessage(2);
					    		break;
					    	}
				    	}
				    });
					
					importDataThread.start();
					
		    	}
		    });
			
			// The dialog gets its own initial array, which must match importChecked. The listener
			// copies each toggle into importChecked before OK starts the worker.
			importBuilder.setMultiChoiceItems(importChoiceItems, new boolean[]{true,true,true},new DialogInterface.OnMultiChoiceClickListener()
			{
				public void onClick(DialogInterface dialog, int which, boolean isChecked)
				{
				      importChecked[which] = isChecked;
				}
			}
			).show();
									
		}
	}
	
	/**
	 * Opens a database helper, deletes every record of this training and closes it again.
	 */
	private void clearStatistics()
	{
		RecordsDBHelper dbHelper = new RecordsDBHelper(this);
		dbHelper.open();    
		dbHelper.deleteTrainingRecords(mTraining);
		dbHelper.close(); 
	}
	
	private void clearAlarms()	
	{		
		// Cancels the scheduled notifications for indices 0 to 6 before the stored alarm rows are
		// cleared.
		for(int i=0; i<7; i++)		
			NotificationService.cancelAlarm(this, mTraining, i);		
		
		RecordsDBHelper dbHelper = new RecordsDBHelper(this);
		dbHelper.open();    
		dbHelper.clearAlarms(mTraining);
		dbHelper.close(); 
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) 
	{
    	// Stores the training id so that onCreate can read it back from the bundle on recreation.
    	outState.putInt(Consts.TRAINING, mTraining);		
        super.onSaveInstanceState(outState);
    }

}
