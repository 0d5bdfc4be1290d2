/*
 * Shows the saved records of one training both as a line chart of total reps per session and as a
 * list whose rows can be deleted after a confirmation dialog. onCreate takes the training from the
 * launching intent or from saved state, opens the records database helper and calls refresh.
 * refresh reloads every record, builds a new list adapter and swaps in a fresh chart from getView.
 * The chart radio button and the delete button switch between the chart, the plain list and the
 * list in delete mode. onSaveInstanceState stores that choice as 0, 1 or 2 so onCreate can restore
 * it, and the helper stays open from onCreate until onDestroy.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.RecordsDBHelper;
import lanveto.just6weeks.lib.db.TrainingRecord;
import lanveto.just6weeks.lib.logic.Consts;
import lanveto.just6weeks.lib.logic.FlurryTracking;
import lanveto.just6weeks.lib.logic.Global;
import lanveto.just6weeks.lib.logic.Utils;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class StatisticsActivity extends ListActivity {
	private int						mTraining;
	/**
	 * Replaced by a new list on every refresh, so the adapter and the delete dialog both index the
	 * latest load, in the order the cursor returned it.
	 */
	private ArrayList<TrainingRecord> mTrainingRecords;

	private RecordsDBHelper			mDBHelper;
	
	private RadioButton				mBtnChart;
	private RadioButton				mBtnList;
	private ImageButton				mBtnDelete;
	/**
	 * Null until the first refresh that finds records; each later refresh removes it from
	 * layoutCharts and replaces it.
	 */
	private View					mChartView;
	
	private StatisticsAdapter		mAdapter;
	
	/**
	 * Mirrored into the adapter by changeDeleteMode and refresh; while true, a list tap opens the
	 * delete dialog.
	 */
	private boolean					mDeleteMode;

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

		// A fresh start reads the training from the intent extras; a restore calls Global.init
		// first and reads the training from the saved bundle.
		if (savedInstanceState == null)
			mTraining = getIntent().getExtras().getInt(Consts.TRAINING);
		else {
			Global.init(this);
			mTraining = savedInstanceState.getInt(Consts.TRAINING);
		}

		// Runs before setContentView, so the layout is inflated after the theme for this training
		// is chosen.
		Utils.setTheme(this, mTraining);

		setContentView(R.layout.statistics);

		mBtnChart = (RadioButton) findViewById(R.id.btnChart);
		mBtnList = (RadioButton) findViewById(R.id.btnList);
		mBtnDelete = (ImageButton) findViewById(R.id.btnDelete);
		
		mBtnChart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the chart hides the list and unchecking does the reverse; showing the
				// chart always leaves delete mode.
				getListView().setVisibility(isChecked ? View.GONE : View.VISIBLE);
				mChartView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				
				if (isChecked)
					changeDeleteMode(false);
			}
		});
		
		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggling delete mode also checks the list button, whichever way the mode went.
				changeDeleteMode(!mDeleteMode);
				mBtnList.setChecked(true);
			}
		});
		
		// refresh below reads through this helper, so it must be opened first; onDestroy closes
		// it.
		mDBHelper = new RecordsDBHelper(this);
		mDBHelper.open();
		
		refresh();
		
		// With no records the chart button stays unchecked and no saved choice is restored. Saved
		// value 1 shows the list without changing the buttons, 2 turns delete mode on and checks
		// the list, and 0 keeps the chart.
		if (mTrainingRecords.size() > 0) {
			mBtnChart.setChecked(true);
			
			if (savedInstanceState != null) {
				int selectedButton = savedInstanceState.getInt(Consts.STATISTICS_BUTTON);
				switch (selectedButton) {
					case 1:
						getListView().setVisibility(View.VISIBLE);
						mChartView.setVisibility(View.GONE);
						break;
					case 2:
						changeDeleteMode(true);
						mBtnList.setChecked(true);
						break;
				}
			}
		}
	}
	
	/**
	 * Stores the mode, pushes it into the current adapter and redraws the rows, then swaps the
	 * delete button between its selected and normal theme backgrounds.
	 */
	private void changeDeleteMode(boolean deleteMode) {
		mDeleteMode = deleteMode;
		mAdapter.setDeleteMode(mDeleteMode);
		mAdapter.notifyDataSetChanged();
		
		if (mDeleteMode)
			mBtnDelete.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.right_set_selected_drawable));
		else
			mBtnDelete.setBackgroundResource(Utils.getThemeAttrValue(this, R.attr.radio_button_right));
		
		// Padding is set again after the background because setBackgroundResource replaces it with
		// the drawable's own padding. Example: 11 at density 2.0 gives 22 px, doubled to 44 on
		// extra-large screens.
		int padding = (int) (11 * Global.getDensity());
		if (Utils.isXLarge(this))
			padding *= 2;
		mBtnDelete.setPadding(0, padding, 0, padding);
		
		// Rows show a themed press highlight only in delete mode; otherwise the selector is
		// transparent.
		if (mDeleteMode)
			getListView().setSelector(Utils.getThemeAttrValue(this, R.attr.bg_list_item));
		else
			getListView().setSelector(android.R.color.transparent);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		if (mDeleteMode)
			showDeleteDialog(position);
	}
	
	private void showDeleteDialog(final int position) {
		// The int compound assignment truncates: density 1.5 gives 52 (from 52.5), and times 1.4
		// on extra-large screens gives 72 (from 72.8).
		int size = (int) (35 * Global.getDensity());
		if (Utils.isXLarge(this))
			size *= 1.4;
		Bitmap icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.delete), size, size, true);
		
		AlertDialog.Builder deleteRecordBuilder = new AlertDialog.Builder(this);
		deleteRecordBuilder.setIcon(new BitmapDrawable(getResources(), icon));
		deleteRecordBuilder.setTitle(Utils.getWeekNDayString(this, mTrainingRecords.get(position).getDay()));
		deleteRecordBuilder.setMessage(R.string.delete_statistics_record_question);
		deleteRecordBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The record is found by the position tapped when the dialog opened, deleted by
				// its id, and then refresh reloads everything from the database.
				TrainingRecord trainingRecord = mTrainingRecords.get(position);
				mDBHelper.deleteTrainingRecordById(trainingRecord.getId());
				refresh();
			}
		})
		.setNegativeButton(R.string.no, null)
		.show();
	}

	private void refresh() {
		initStatistics();

		if (mTrainingRecords.size() > 0) {
			findViewById(R.id.textNoRecords).setVisibility(View.GONE);
			findViewById(R.id.layoutStatistics).setVisibility(View.VISIBLE);

			// A new adapter is built on each reload and takes the current delete mode, so the mode
			// survives a deletion.
			mAdapter = new StatisticsAdapter(this, mTrainingRecords);			
			mAdapter.setDeleteMode(mDeleteMode);
			setListAdapter(mAdapter);
						
			LinearLayout layout = (LinearLayout) findViewById(R.id.layoutCharts);
			// The old chart is removed first so layoutCharts never holds two charts.
			if (mChartView != null)
				layout.removeView(mChartView);

			mChartView = getView();
			mChartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// The new chart is shown only while the chart button is checked, as the old one was.
			mChartView.setVisibility(mBtnChart.isChecked() ? View.VISIBLE : View.GONE);
			layout.addView(mChartView);
		} else {
			// After the last record is deleted, mAdapter and mChartView keep the objects from the
			// previous load.
			findViewById(R.id.textNoRecords).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutStatistics).setVisibility(View.GONE);
		}
	}

	private void initStatistics() {
		// Reads every row for this training, looking up each column by name, and closes the cursor
		// after the loop.
		Cursor cursor = mDBHelper.selectTrainingRecordsByTraning(mTraining);
		mTrainingRecords = new ArrayList<TrainingRecord>();

		// An empty result leaves moveToFirst false and the list empty.
		if (cursor.moveToFirst()) {
			do {
				TrainingRecord record = new TrainingRecord();
				record.setId(cursor.getInt(cursor.getColumnIndex(RecordsDBHelper.ID)));
				record.setDateString(cursor.getString(cursor.getColumnIndex(RecordsDBHelper.STATISTICS_DATE)));
				record.setDay(cursor.getInt(cursor.getColumnIndex(RecordsDBHelper.STATISTICS_DAY)));
				record.setSets(cursor.getString(cursor.getColumnIndex(RecordsDBHelper.STATISTICS_SETS)));

				mTrainingRecords.add(record);
			} while (cursor.moveToNext());
		}

		cursor.close();
	}

	/**
	 * Builds an achartengine line chart of total reps per record with the list reversed, so the
	 * record at index size-1-i is plotted at x = i+1. Example: records [A, B, C] put C at 1, B at
	 * 2 and A at 3.
	 */
	public View getView() {
		TimeSeries series = new TimeSeries(getString(R.string.reps_count));

		for (int i = 0; i < mTrainingRecords.size(); i++) {
			TrainingRecord record = mTrainingRecords.get(mTrainingRecords.size()
					- 1 - i);
			int totalReps = Utils.getTotalReps(record.getSets());
			series.add(i + 1, totalReps);
		}

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(getResources().getColor(Utils.getThemeAttrValue(this, R.attr.main_color)));
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(true);
		float width = 1.2f * Global.getDensity();
		if (Utils.isXLarge(this))
			width *= 2;
		renderer.setLineWidth(width);
		XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
		multipleRenderer.addSeriesRenderer(renderer);

		multipleRenderer.setShowGrid(true);
		multipleRenderer.setXAxisMin(0);
		// Example: with 2 records the x axis runs 0 to 4; with 5 records it runs 0 to 6.
		multipleRenderer.setXAxisMax(series.getMaxX() < 3 ? 4 : series.getMaxX() + 1);
		multipleRenderer.setYAxisMin(0);
		// Headroom above the highest point is the lowest value capped at 50. Example: minimum 20
		// and maximum 80 give 100; minimum 70 and maximum 120 give 170.
		multipleRenderer.setYAxisMax(series.getMaxY() + (series.getMinY() < 50 ? series.getMinY() : 50));
		multipleRenderer.setXTitle(getString(R.string.day));
		multipleRenderer.setAntialiasing(true);
		
		int margin = (int) (15 * Global.getDensity());
		if (Utils.isXLarge(this))
			margin *= 2;
				
		// These are raw pixels per density bucket; any other bucket keeps 35, and extra-large
		// screens override every bucket with 60.
		int marginBottom = 35;
		if (Global.getDensityDpi() == DisplayMetrics.DENSITY_MEDIUM)
			marginBottom = 10;
		else if (Global.getDensityDpi() == DisplayMetrics.DENSITY_XHIGH)
			marginBottom = 50;
		else if (Global.getDensityDpi() == DisplayMetrics.DENSITY_XXHIGH)
			marginBottom = 65;
		if (Utils.isXLarge(this))
			marginBottom = 60;

		multipleRenderer.setMargins(new int[] { margin, margin, marginBottom, margin });

		multipleRenderer.setApplyBackgroundColor(true);
		// An alpha of 0 makes the margins and the chart background fully transparent.
		multipleRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		multipleRenderer.setBackgroundColor(Color.argb(0, 1, 1, 1));
		
		float textSize = 12 * Global.getDensity();
		if (Utils.isXLarge(this))
			textSize *= 2;
		
		multipleRenderer.setLabelsTextSize(textSize);
		
		// Density medium gives 50, extra-large overrides with 70, and everything else keeps 60.
		int legendHeight = 60;
		if (Global.getDensityDpi() == DisplayMetrics.DENSITY_MEDIUM)
			legendHeight = 50;
		if (Utils.isXLarge(this))
			legendHeight = 70;
		
		multipleRenderer.setLegendHeight(legendHeight);
		
		textSize = 14 * Global.getDensity();
		if (Utils.isXLarge(this))
			textSize *= 2;
		
		multipleRenderer.setLegendTextSize(textSize);
		
		textSize = 12 * Global.getDensity();
		if (Utils.isXLarge(this))
			textSize *= 2;
		
		multipleRenderer.setAxisTitleTextSize(textSize);

		GraphicalView graphicalView = ChartFactory.getLineChartView(this, dataset, multipleRenderer);
		// Consume all touches so the chart can't be panned or zoomed
		graphicalView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return graphicalView;
	}

	@Override
	protected void onDestroy() {
		// Closes the helper opened in onCreate before the activity goes away.
		mDBHelper.close();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(Consts.TRAINING, mTraining);
		
		// 0 is the chart, 1 the list and 2 the list in delete mode; delete mode without the list
		// checked saves 0.
		int selectedButton = 0;
		if (mBtnList.isChecked()) {
			selectedButton = 1;
			if (mDeleteMode)
				selectedButton = 2;
		}
		
		outState.putInt(Consts.STATISTICS_BUTTON, selectedButton);
		
		super.onSaveInstanceState(outState);
	}

}
