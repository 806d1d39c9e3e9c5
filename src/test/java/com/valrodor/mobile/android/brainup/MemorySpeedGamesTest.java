/*
 * Plays each memory and speed game end to end under Robolectric. The tests read the game's own
 * fields (tile flags, sequence list, cells) to choose right or wrong moves, and use Waits.advance
 * to let timed steps run. Each test checks the on-screen counters, then the end dialog's score and
 * best score, and the best score stored for profile 1. setUp selects the main profile because the
 * static setting persists between tests; the last test switches to the guest profile to show that
 * nothing is stored.
 */
package com.valrodor.mobile.android.brainup;

import static com.valrodor.mobile.android.brainup.Waits.advance;
import static com.valrodor.mobile.android.brainup.Waits.text;
import static com.valrodor.mobile.android.brainup.Waits.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MemorySpeedGamesTest {

	@Before
	public void setUp() {
		AppSettings.selectedProfile = AppSettings.MAIN_PROFILE;
	}

	/**
	 * Starting flashes the three true tiles, and clicking all of them after the flash wins the
	 * level. That raises the tile count to 04 and the score to 90. After that, each of three wrong
	 * clicks takes a trial, and the game ends only after the third.
	 */
	@Test
	public void trueMatrixGrowsOnAWinAndEndsWhenTheTrialsRunOut() {
		TrueMatrixActivity game = Robolectric.buildActivity(TrueMatrixActivity.class).setup().get();
		game.findViewById(R.id.trueMatrixStartImage).performClick();
		// The true tiles flash, then take clicks.
		int flashing = 0;
		// tilesStatus marks the true tiles; right after start each of them shows the showhide
		// drawable.
		for (int i = 0; i < game.img.length; i++) {
			if (game.tilesStatus[i]) {
				assertEquals(R.drawable.showhide, shadowOf(game.img[i].getDrawable()).getCreatedFromResId());
				flashing++;
			}
		}
		assertEquals(3, flashing);
		advance(2400);
		for (int i = 0; i < game.img.length; i++) {
			if (game.tilesStatus[i]) {
				game.img[i].performClick();
			}
		}
		// The end of the won level and the next flash are waited out together before the new
		// counts are read.
		advance(1100 + 700 + 2400);
		assertEquals("04", text(game, R.id.tilesNumText));
		assertEquals(12, game.img.length);
		assertEquals("00090", text(game, R.id.scoreNumText));

		for (int trialsLeft = 2; trialsLeft >= 0; trialsLeft--) {
			int wrong = 0;
			// The first index whose flag is false is a wrong tile; with 4 true tiles among 12, one
			// is always found.
			while (game.tilesStatus[wrong]) {
				wrong++;
			}
			game.img[wrong].performClick();
			assertEquals(Integer.toString(trialsLeft), text(game, R.id.trialsNumText));
			// No end dialog yet after this wrong click, so dialogText gives null.
			assertNull(dialogText(R.id.scoreText));
			// After the third wrong click only the 3100 wait is needed for the end dialog; the
			// earlier ones also wait out the next round's flash.
			advance(trialsLeft > 0 ? 1000 + 700 + 2400 : 3100);
		}
		assertEquals("90", dialogText(R.id.scoreText));
		assertEquals("90", dialogText(R.id.bestScoreText));
		assertEquals(90, new DBHelper(game).getTrueMatrixBestScore(1));
	}

	/**
	 * Pausing and resuming after a move leaves the game at its resume button, and clicking that
	 * goes on. The first pass follows the winning click, so it shows level 04 with 3 trials. Each
	 * later pass follows a wrong click, dropping to 03 and one trial fewer, until the game ends at
	 * 0 trials with score 90.
	 */
	@Test
	public void trueMatrixLeftJustAfterALevelEndsGoesOnAtItsResumeButton() {
		ActivityController<TrueMatrixActivity> controller = Robolectric.buildActivity(TrueMatrixActivity.class).setup();
		TrueMatrixActivity game = controller.get();
		game.findViewById(R.id.trueMatrixStartImage).performClick();
		advance(2400);
		for (int i = 0; i < game.img.length; i++) {
			if (game.tilesStatus[i]) {
				game.img[i].performClick();
			}
		}
		for (int trialsLeft = 3; trialsLeft >= 0; trialsLeft--) {
			controller.pause();
			advance(3100);
			controller.resume();
			game.findViewById(R.id.trueMatrixResumeImage).performClick();
			advance(700 + 2400);
			assertEquals(trialsLeft < 3 ? "03" : "04", text(game, R.id.tilesNumText));
			assertEquals(Integer.toString(trialsLeft), text(game, R.id.trialsNumText));
			if (trialsLeft > 0) {
				int wrong = 0;
				while (game.tilesStatus[wrong]) {
					wrong++;
				}
				game.img[wrong].performClick();
			}
		}
		assertEquals("90", dialogText(R.id.scoreText));
	}

	/**
	 * Sends a down touch and then an up touch with no time passing between them.
	 */
	private static void press(View cell) {
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * A press followed by 150 ms, so a later press falls outside the 100 ms in which a second cell
	 * is not judged.
	 */
	private static void tap(View cell) {
		press(cell);
		advance(150);
	}

	/**
	 * After the first item plays, the right cell is pressed and a wrong one at once. The wrong one
	 * falls inside 100 ms and is ignored, so the sequence grows to 002 with 30 points. A later
	 * wrong tap, once the longer sequence has played, ends the game at 30.
	 */
	@Test
	public void simonGrowsOnARepeatedSequenceAndEndsOnAWrongColour() {
		SimonActivity game = Robolectric.buildActivity(SimonActivity.class).setup().get();
		game.findViewById(R.id.simonStartImage).performClick();
		advance(1000);
		// A second cell pressed within 100 ms of the last right one is not judged.
		press(game.imageCells[game.sequenceList.get(0)]);
		tap(game.imageCells[(game.sequenceList.get(0) + 1) % 4]);
		advance(1000);
		assertEquals("002", text(game, R.id.seqNumText));
		assertEquals("000030", text(game, R.id.scoreNumText));

		// Two items at 900 ms each play before the next tap.
		advance(2 * 900 + 100);
		tap(game.imageCells[(game.sequenceList.get(0) + 1) % 4]);
		assertNull(dialogText(R.id.scoreText));
		advance(3100);
		assertEquals("30", dialogText(R.id.scoreText));
		assertEquals("30", dialogText(R.id.bestScoreText));
		assertEquals(30, new DBHelper(game).getSimonBestScore(1));
	}

	/**
	 * A wrong tap just before pausing: after resuming, clicking the resume button brings up the
	 * end dialog with score 0.
	 */
	@Test
	public void simonLostJustBeforeLeavingEndsAtItsResumeButton() {
		ActivityController<SimonActivity> controller = Robolectric.buildActivity(SimonActivity.class).setup();
		SimonActivity game = controller.get();
		game.findViewById(R.id.simonStartImage).performClick();
		advance(1000);
		tap(game.imageCells[(game.sequenceList.get(0) + 1) % 4]);
		controller.pause();
		advance(3100);
		controller.resume();
		game.findViewById(R.id.simonResumeImage).performClick();
		assertEquals("0", dialogText(R.id.scoreText));
	}

	@Test
	public void simonEndsWhenTheTimerRunsOut() {
		SimonActivity game = Robolectric.buildActivity(SimonActivity.class).setup().get();
		game.findViewById(R.id.simonStartImage).performClick();
		// One item plays in 900 ms; the player then has 700 + 3000 ms.
		advance(900 + 3700);
		assertNull(dialogText(R.id.scoreText));
		advance(3200);
		assertEquals("0", dialogText(R.id.scoreText));
	}

	/**
	 * For each number from 1 to 50, the visible button with that label is the right one. Any other
	 * visible button is clicked first, to show that a wrong click leaves the next number
	 * unchanged. Fifty 400 ms waits put the total near 50 * 400 = 20000 ms, which is what the 19
	 * to 21 s range checks.
	 */
	@Test
	public void countSpeedTakesOneToFiftyInOrderAndStoresTheTime() {
		CountSpeedActivity game = Robolectric.buildActivity(CountSpeedActivity.class).setup().get();
		game.findViewById(R.id.countSpeedStartImage).performClick();
		for (int next = 1; next <= 50; next++) {
			Button right = null;
			Button wrong = null;
			for (Button cell : game.Btns) {
				if (cell.getVisibility() == View.VISIBLE && cell.getText().toString().equals(Integer.toString(next))) {
					right = cell;
				} else if (cell.getVisibility() == View.VISIBLE) {
					wrong = cell;
				}
			}
			// Skipped when no other button is visible.
			if (wrong != null) {
				wrong.performClick();
				assertEquals(Integer.toString(next), text(game, R.id.nextText));
			}
			right.performClick();
			advance(400);
		}
		assertEquals("Time Score", dialogText(R.id.scoreFrame));
		double time = Double.parseDouble(dialogText(R.id.scoreText));
		assertTrue(time > 19 && time < 21);
		// The stored best duration equals the shown time exactly, hence a tolerance of zero.
		assertEquals(time, new DBHelper(game).getCountSpeedBestDuration(1), 0.0);
		assertEquals(Double.toString(time), dialogText(R.id.bestScoreText));
	}

	@Test
	public void symbolMatchScoresRightAnswersCostsWrongOnesAndEndsAfterAMinute() {
		SymbolMatchActivity game = Robolectric.buildActivity(SymbolMatchActivity.class).setup().get();
		ImageView symbol = game.findViewById(R.id.showPic);
		int previous = shadowOf(symbol.getDrawable()).getCreatedFromResId();
		game.findViewById(R.id.symbolMatchStartImage).performClick();
		// Right, right, then wrong, each judged on the symbol against the one before it.
		boolean[] answerRight = {true, true, false};
		String[] scores = {"00020", "00040", "00020"};
		for (int i = 0; i < answerRight.length; i++) {
			advance(200);
			int shown = shadowOf(symbol.getDrawable()).getCreatedFromResId();
			boolean same = shown == previous;
			// Match is clicked when the wanted correctness equals whether the symbols agree:
			// wanting right on an equal symbol gives match, wanting wrong on it gives not-match.
			game.findViewById(same == answerRight[i] ? R.id.matchButton : R.id.notMatchButton).performClick();
			assertEquals(scores[i], text(game, R.id.scoreNumText));
			previous = shown;
			advance(200);
		}
		advance(61000);
		assertEquals("20", dialogText(R.id.scoreText));
		assertEquals(20, new DBHelper(game).getSymbolMatchBestScore(1));
	}

	/**
	 * A guest game with no answers ends at 0 and leaves the symbol match records empty.
	 */
	@Test
	public void aGamePlayedAsGuestStoresNothing() {
		AppSettings.selectedProfile = AppSettings.GUEST_PROFILE;
		SymbolMatchActivity game = Robolectric.buildActivity(SymbolMatchActivity.class).setup().get();
		game.findViewById(R.id.symbolMatchStartImage).performClick();
		advance(61000);
		assertEquals("0", dialogText(R.id.scoreText));
		assertEquals(0, new DBHelper(game).getAllSymbolMatchRecords().getCount());
	}
}
