package com.valrodor.mobile.android.brainup;

import static com.valrodor.mobile.android.brainup.Waits.advance;
import static com.valrodor.mobile.android.brainup.Waits.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RightPatternActivityTest {

	@Test
	public void theSolvedGridEndsTheGameWithItsTimeAndAWrongOneDoesNot() {
		AppSettings.selectedProfile = AppSettings.MAIN_PROFILE;
		ActivityController<RightPatternActivity> controller = Robolectric.buildActivity(RightPatternActivity.class).setup();
		RightPatternActivity game = controller.get();
		game.findViewById(R.id.rightPatternStartImage).performClick();
		int[] pattern = game.pattern;
		// Each point shows how many diagonals of the pattern touch it: the top left corner only
		// the first cell's top left - bottom right one.
		assertEquals(pattern[0] == RightPatternActivity.LEFT_RIGHT ? "1" : "0", ((TextView) game.findViewById(R.id.point1)).getText());
		advance(2500);

		// While paused, neither the cells nor their numbers show; the resume button brings both back.
		View cells = game.findViewById(R.id.MatrixTableLayout);
		View numbers = game.findViewById(R.id.TableLayout01);
		controller.pause().resume();
		assertEquals(View.INVISIBLE, cells.getVisibility());
		assertEquals(View.INVISIBLE, numbers.getVisibility());
		game.findViewById(R.id.rightPatternResumeImage).performClick();
		assertEquals(View.VISIBLE, cells.getVisibility());
		assertEquals(View.VISIBLE, numbers.getVisibility());

		// Every cell as the pattern has it but the last, which goes the other way (set first, so
		// its way round does not pass through the right diagonal on a full grid).
		for (int i = 35; i >= 0; i--) {
			int taps = i < 35 ? pattern[i] : 3 - pattern[i];
			for (int t = 0; t < taps; t++) {
				game.cells[i].performClick();
			}
		}
		int last = pattern[35] == RightPatternActivity.LEFT_RIGHT ? R.drawable.patterncellrl : R.drawable.patterncelllr;
		assertEquals(last, shadowOf(game.cells[35].getDrawable()).getCreatedFromResId());
		assertNull(dialogText(R.id.scoreText));

		// Taps on round to the pattern's own diagonal end the game.
		for (int t = 0; t < 2 && dialogText(R.id.scoreText) == null; t++) {
			game.cells[35].performClick();
		}
		assertEquals(pattern[35], game.userPattern[35]);
		assertEquals("Time Score", dialogText(R.id.scoreFrame));
		double time = Double.parseDouble(dialogText(R.id.scoreText));
		assertTrue(time >= 2.4 && time <= 2.5);
		assertEquals(time, new DBHelper(game).getRightPatternBestDuration(1), 0.0);
		assertEquals(Double.toString(time), dialogText(R.id.bestScoreText));
	}
}
