/*
 * Runs each of the eight games in GAMES through the same checks. Leaving a started game and coming
 * back freezes its clock and shows the resume overlay until the resume button is pressed. For the
 * four games in the answers map, an answer made just before leaving still leaves the answer view
 * with a click listener after resuming. Each help button sets AppSettings.helpId and opens
 * HelpPageActivity with that game's first help text and picture.
 */
package com.valrodor.mobile.android.brainup;

import static com.valrodor.mobile.android.brainup.Waits.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GamesPauseAndHelpTest {
	// Game, start, help, resume overlay, resume button, help id, its first help text and picture.
	static final Object[][] GAMES = {
		{TrueMatrixActivity.class, R.id.trueMatrixStartImage, R.id.trueMatrixHelpImage, R.id.trueMatrixPreResumeLinearLayout, R.id.trueMatrixResumeImage, 1, R.string.help_truematrix1, R.drawable.tmhelp1},
		{SimonActivity.class, R.id.simonStartImage, R.id.simonHelpImage, R.id.simonPreResumeLinearLayout, R.id.simonResumeImage, 2, R.string.help_simon1, R.drawable.sihelp1},
		{CountSpeedActivity.class, R.id.countSpeedStartImage, R.id.countSpeedHelpImage, R.id.countSpeedPreResumeLinearLayout, R.id.countSpeedResumeImage, 3, R.string.help_countspeed1, R.drawable.cshelp1},
		{SymbolMatchActivity.class, R.id.symbolMatchStartImage, R.id.symbolMatchHelpImage, R.id.symbolMatchPreResumeLinearLayout, R.id.symbolMatchResumeImage, 4, R.string.help_symbolmatch1, R.drawable.smhelp1},
		{GenuineColorActivity.class, R.id.genuineColorStartImage, R.id.genuineColorHelpImage, R.id.genuineColorPreResumeLinearLayout, R.id.genuineColorResumeImage, 5, R.string.help_genuinecolor1, R.drawable.gchelp1},
		{PlaceMatchActivity.class, R.id.placeMatchStartImage, R.id.placeMatchHelpImage, R.id.placeMatchPreResumeLinearLayout, R.id.placeMatchResumeImage, 6, R.string.help_placematch1, R.drawable.pmhelp1},
		{RightPatternActivity.class, R.id.rightPatternStartImage, R.id.rightPatternHelpImage, R.id.rightPatternPreResumeLinearLayout, R.id.rightPatternResumeImage, 7, R.string.help_rightpattern1, R.drawable.rphelp1},
		{CompareRoomActivity.class, R.id.compareRoomStartImage, R.id.compareRoomHelpImage, R.id.compareRoomPreResumeLinearLayout, R.id.compareRoomResumeImage, 8, R.string.help_compareroom1, R.drawable.crhelp1},
	};

	/** The game's clock as the player sees it: its time bar, or its running time. */
	private static String clock(Activity game) {
		// Games with progressBar1 show their time as the bar's progress.
		View bar = game.findViewById(R.id.progressBar1);
		if (bar != null) {
			return Integer.toString(((ProgressBar) bar).getProgress());
		}
		// The other games show a time text: CountSpeed in chronoText, the rest in
		// patternChronoText.
		View time = game.findViewById(game instanceof CountSpeedActivity ? R.id.chronoText : R.id.patternChronoText);
		return ((TextView) time).getText().toString();
	}

	@Test
	public void aStartedGameLeftAndResumedWaitsForItsResumeButton() {
		for (Object[] g : GAMES) {
			// The Class from the table is narrowed to an Activity subclass so buildActivity
			// accepts it.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(((Class<?>) g[0]).asSubclass(Activity.class)).setup();
			Activity game = controller.get();
			View overlay = game.findViewById((Integer) g[3]);
			game.findViewById((Integer) g[1]).performClick();
			advance(2500);
			controller.pause();
			String paused = clock(game);
			advance(2000);
			// 2 s pass while paused and the clock must not change.
			assertEquals(g[0].toString(), paused, clock(game));
			controller.resume();
			// Resuming shows the overlay instead of restarting play.
			assertEquals(g[0].toString(), View.VISIBLE, overlay.getVisibility());
			// Left once more before the resume button, the game keeps the time it had.
			controller.pause();
			advance(2000);
			controller.resume();

			// Only the resume button restarts the clock and hides the overlay.
			game.findViewById((Integer) g[4]).performClick();
			assertEquals(g[0].toString(), View.INVISIBLE, overlay.getVisibility());
			advance(2000);
			assertNotEquals(g[0].toString(), paused, clock(game));
			if (game.findViewById(R.id.progressBar1) == null) {
				// Timed games run 2.5 s before the first pause and 2 s after the resume button,
				// 4.5 s in all, so the text starts with "004". The 4 s spent paused are not
				// counted.
				assertEquals(g[0].toString(), "004", clock(game).substring(0, 3));
			}
		}
	}

	@Test
	public void anAnswerJustBeforeLeavingLeavesTheAnswersOpenAfterResume() {
		// The games that take answers on views, and the view that takes one.
		Map<Class<?>, Integer> answers = Map.of(SymbolMatchActivity.class, R.id.matchButton, GenuineColorActivity.class, R.id.matchButton,
				PlaceMatchActivity.class, R.id.matchButton, CompareRoomActivity.class, R.id.topFrame);
		for (Object[] g : GAMES) {
			if (!answers.containsKey(g[0])) {
				continue;
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(((Class<?>) g[0]).asSubclass(Activity.class)).setup();
			Activity game = controller.get();
			// The answer view is found before start, and the same view is clicked once the game
			// runs.
			View answer = game.findViewById(answers.get(g[0]));
			game.findViewById((Integer) g[1]).performClick();
			advance(500);
			answer.performClick();
			// The pause comes straight after the answer, with no time passed between them.
			controller.pause();
			advance(500);
			controller.resume();
			game.findViewById((Integer) g[4]).performClick();
			advance(500);
			// After the resume button and 500 ms more, the answer view must still have its click
			// listener.
			assertTrue(g[0].toString(), answer.hasOnClickListeners());
		}
	}

	@Test
	public void eachHelpButtonOpensTheHelpPageOfItsGame() {
		for (Object[] g : GAMES) {
			Activity game = Robolectric.buildActivity(((Class<?>) g[0]).asSubclass(Activity.class)).setup().get();
			game.findViewById((Integer) g[2]).performClick();
			// The help button sets helpId to the game's number from the table, 1 to 8.
			assertEquals(g[5], AppSettings.helpId);
			Intent help = shadowOf(game).getNextStartedActivity();
			assertEquals(HelpPageActivity.class.getName(), help.getComponent().getClassName());

			// The help page is built from the intent the game started, and must show that game's
			// first text and picture.
			HelpPageActivity page = Robolectric.buildActivity(HelpPageActivity.class, help).setup().get();
			assertEquals(page.getString((Integer) g[6]), ((TextView) page.findViewById(R.id.HelpText1)).getText().toString());
			// The picture is compared by the drawable resource it was created from.
			assertEquals(g[7], shadowOf(((ImageView) page.findViewById(R.id.HelpPic1)).getDrawable()).getCreatedFromResId());
		}
	}
}
