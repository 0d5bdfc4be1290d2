/*
 * Turns each TrainingRecord into a training_record_item row with date and time, week/day label,
 * total reps and sets, plus a delete icon shown only in delete mode. StatisticsActivity builds a
 * new adapter on each reload. setDeleteMode only stores the flag, so notifyDataSetChanged is
 * needed before visible rows change.
 */
package lanveto.just6weeks.lib.activities;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.db.TrainingRecord;
import lanveto.just6weeks.lib.logic.Utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

public class StatisticsAdapter extends ArrayAdapter<TrainingRecord> {
	private Context	mContext;
	private List<TrainingRecord> mRecords;
	private boolean mDeleteMode;
	
	public StatisticsAdapter(Context context, List<TrainingRecord> records) {
		// The resource id is 0 because getView inflates its own layout and never calls the base
		// implementation.
		super(context, 0, records);
		mContext = context;
		mRecords = records;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as is, and every field is set below so no values from an
		// earlier record remain.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.training_record_item, null);
		}
		
		TrainingRecord record = mRecords.get(position);
		
		ImageView topDivider = (ImageView) v.findViewById(R.id.topDivider);
		// Only the first row hides its top divider.
		topDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

		TextView textViewDate = (TextView) v.findViewById(R.id.textViewDate);
		// getDate goes through the Date(long) constructor as epoch milliseconds and is shown in
		// the device's date and time formats, joined by a space.
		textViewDate.setText(DateFormat.getDateFormat(mContext).format(new Date(record.getDate()))
				+ " " + DateFormat.getTimeFormat(mContext).format(new Date(record.getDate())));

		TextView textViewDay = (TextView) v.findViewById(R.id.textViewDay);
		textViewDay.setText(Utils.getWeekNDayString(getContext(), record.getDay()));

		TextView textViewTotalReps = (TextView) v.findViewById(R.id.textViewTotalReps);
		int totalReps = Utils.getTotalReps(record.getSets());
		// The total comes from Utils.getTotalReps over the record's sets string.
		textViewTotalReps.setText(String.format(getContext().getString(R.string.total_reps), totalReps));

		TextView textViewSets = (TextView) v.findViewById(R.id.textViewSets);
		textViewSets.setText(String.format(getContext().getString(R.string.sets), record.getSets()));
				
		ImageView imageDelete = (ImageView) v.findViewById(R.id.imageDelete);
		imageDelete.setVisibility(mDeleteMode ? View.VISIBLE : View.GONE);

		return v;
	}
	
	public void setDeleteMode(boolean deleteMode) {
		mDeleteMode = deleteMode;
	}

}
