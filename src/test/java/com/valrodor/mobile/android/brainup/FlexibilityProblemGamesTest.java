/*
 * Plays GenuineColor, PlaceMatch and CompareRoom through their start buttons, answering right or
 * wrong on purpose and checking the shown score after each answer. It then lets time run out and
 * reads the final score dialog and the best score stored for profile 1. Each answer is worked out
 * from what the game shows, so the tests hold for any random pair the game draws.
 */
package com.valrodor.mobile.android.brainup;

import static com.valrodor.mobile.android.brainup.Waits.advance;
import static com.valrodor.mobile.android.brainup.Waits.text;
import static com.valrodor.mobile.android.brainup.Waits.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlexibilityProblemGamesTest {

	@Before
	public void setUp() {
		// Each test reads best scores back for profile id 1 with the main profile selected here.
		AppSettings.selectedProfile = AppSettings.MAIN_PROFILE;
	}

	@Test
	public void genuineColorJudgesTheInkOfTheBottomWordAgainstTheMeaningOfTheTopOne() {
		GenuineColorActivity game = Robolectric.buildActivity(GenuineColorActivity.class).setup().get();
		game.findViewById(R.id.genuineColorStartImage).performClick();
		List<String> words = Arrays.asList("BLACK", "BLUE", "RED", "YELLOW", "GREEN");
		// inks follows the order of words, so the index of the top word gives the ink it names.
		int[] inks = {Color.BLACK, Color.parseColor("#0000FF"), Color.parseColor("#FF0000"), Color.parseColor("#FFC200"), Color.parseColor("#00C800")};
		// A wrong answer at 20 costs 20, a second one leaves the score at 0.
		boolean[] answerRight = {true, false, false, true};
		// The shown score is padded to five digits, so 20 reads "00020".
		String[] scores = {"00020", "00000", "00000", "00020"};
		for (int i = 0; i < answerRight.length; i++) {
			TextView meaning = game.findViewById(R.id.meaningText);
			TextView color = game.findViewById(R.id.colorText);
			// A pair matches when the bottom word's ink is the color the top word names. Clicking
			// match on a match, or not-match on a mismatch, is the right answer: with match false
			// and answerRight false, matchButton is clicked, which is wrong.
			boolean match = color.getCurrentTextColor() == inks[words.indexOf(meaning.getText().toString())];
			game.findViewById(match == answerRight[i] ? R.id.matchButton : R.id.notMatchButton).performClick();
			assertEquals(scores[i], text(game, R.id.scoreNumText));
			advance(400);
		}
		// The answers went right, wrong, wrong, right, giving 20 at the end, and that is also the
		// best stored.
		advance(61000);
		assertEquals("20", dialogText(R.id.scoreText));
		assertEquals("20", dialogText(R.id.bestScoreText));
		assertEquals(20, new DBHelper(game).getGenuineColorBestScore(1));
	}

	@Test
	public void placeMatchWantsAVowelOnTopAndAnEvenDigitBelow() {
		PlaceMatchActivity game = Robolectric.buildActivity(PlaceMatchActivity.class).setup().get();
		game.findViewById(R.id.placeMatchStartImage).performClick();
		boolean[] answerRight = {true, true, false};
		// Each right answer adds 20 and the wrong one takes 20 back: 20, 40, then 20.
		String[] scores = {"00020", "00040", "00020"};
		for (int i = 0; i < answerRight.length; i++) {
			String top = text(game, R.id.vowelText);
			String bottom = text(game, R.id.evenText);
			// With an empty top line the pair is judged on the bottom text holding an even digit 2
			// to 8; otherwise it is judged on the top text holding a vowel.
			boolean match = top.isEmpty() ? bottom.matches(".*[2468].*") : top.matches(".*[AEIOU].*");
			game.findViewById(match == answerRight[i] ? R.id.matchButton : R.id.notMatchButton).performClick();
			assertEquals(scores[i], text(game, R.id.scoreNumText));
			ImageView mark = game.findViewById(R.id.passfailimage);
			assertEquals(View.VISIBLE, mark.getVisibility());
			// The mark is checked by the drawable resource it was created from: pass icon after a
			// right answer, fail icon after a wrong one.
			assertEquals(answerRight[i] ? R.drawable.passicon : R.drawable.failicon, shadowOf(mark.getDrawable()).getCreatedFromResId());
			advance(400);
		}
		advance(61000);
		assertEquals("20", dialogText(R.id.scoreText));
		assertEquals(20, new DBHelper(game).getPlaceMatchBestScore(1));
	}

	@Test
	public void compareRoomRaisesTheLevelAfterSixRightAndEndsWithTheTimer() {
		CompareRoomActivity game = Robolectric.buildActivity(CompareRoomActivity.class).setup().get();
		advance(5000);
		// No time counts before the start button, so 5 s later no score dialog exists.
		assertNull("the clock waits for the start button", dialogText(R.id.scoreText));
		game.findViewById(R.id.compareRoomStartImage).performClick();
		// Time added stays within the full 60 s, so some has to be used first.
		advance(10000);
		int timeBefore = 0;
		for (int i = 0; i < 6; i++) {
			advance(400);
			// After the loop, timeBefore holds the timer value just before the sixth right answer.
			timeBefore = game.timerProgressNum;
			// The frame with the larger number is the right answer.
			game.findViewById(game.firstNum > game.secondNum ? R.id.topFrame : R.id.bottomFrame).performClick();
		}
		assertEquals("2", text(game, R.id.levelText));
		// The sixth right answer raises the level to 2 and adds 3000 to the timer, with the score
		// at 170.
		assertEquals(timeBefore + 3000, game.timerProgressNum);
		assertEquals("000170", text(game, R.id.scoreNumText));

		advance(400);
		// Clicking the other frame is a wrong answer, which takes 170 down to 150 and shows the
		// fail icon.
		game.findViewById(game.firstNum > game.secondNum ? R.id.bottomFrame : R.id.topFrame).performClick();
		assertEquals("000150", text(game, R.id.scoreNumText));
		ImageView mark = game.findViewById(R.id.passfailimage);
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals(R.drawable.failicon, shadowOf(mark.getDrawable()).getCreatedFromResId());
		// 65 s outlasts the remaining time, so the dialog shows the final 150.
		advance(65000);
		assertEquals("150", dialogText(R.id.scoreText));
		assertEquals(150, new DBHelper(game).getCompareRoomBestScore(1));
	}
}
