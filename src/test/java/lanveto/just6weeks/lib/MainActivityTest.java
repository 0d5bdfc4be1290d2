package lanveto.just6weeks.lib;

import static org.junit.Assert.assertEquals;

import lanveto.just6weeks.lib.activities.MainActivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void startListsTheFivePrograms() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        LinearLayout list = activity.findViewById(R.id.layoutTrainings);

        String[] titles = {"Push-ups", "Sit-ups", "Dips", "Squats", "Pull-ups"};
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 5; i++) {
            View item = list.getChildAt(i);
            assertEquals(titles[i], text(item, R.id.textViewTraining));
            assertEquals("Week 1   Day 1", text(item, R.id.textViewWeekNDay));
            assertEquals("Start", text(item, R.id.btnStart));
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
