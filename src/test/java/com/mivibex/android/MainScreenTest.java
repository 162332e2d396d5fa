/*
 * Drives the main screen and the screens around it, and checks which activity each control starts
 * by reading the next started intent after every click or menu choice. startMainScreen builds the
 * main activity and first takes the update-check intent off the queue, since the screen starts
 * that one itself. After that, the next queued intent in each test belongs to the control just
 * used. describe turns each intent into a short string: the class's simple name, or the action and
 * data, followed by the extras sorted by key. A whole sequence of screens can then be compared
 * with one list. Settings are checked both in the application object and by reopening the settings
 * screen.
 */
package com.mivibex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen's buttons and menu, the title logo, settings, about and the disclaimer.
 */
public class MainScreenTest extends AppTestBase {

	@Test
	public void eachButtonOpensItsScreen() {
		MiviBexActivity main = startMainScreen();
		// The buttons are found through the parent of idButton, and every child of that group is
		// clicked in layout order, so the expected list fixes both how many buttons there are
		// (eight) and their order.
		ViewGroup buttons = (ViewGroup) main.findViewById(R.id.idButton).getParent();
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).performClick();
			// Each click must start an activity, because describe of a null intent throws a
			// NullPointerException at getComponent.
			opened.add(describe(shadowOf(main).getNextStartedActivity()));
		}
		// The IdAndEdActivity and BarcodeActivity entries differ only by their extras, which
		// describe appends as key=value.
		assertEquals(Arrays.asList("IdAndEdActivity type=1", "IdAndEdActivity type=2", "IdAndEdActivity type=3", "BarcodeActivity workmode=1",
				"BarcodeActivity workmode=2", "NfcStateActivity", "SearchActivity", "AboutActivity"), opened);
	}

	@Test
	public void menuOpensSettingsDisclaimerRecommendAndAbout() {
		MiviBexActivity main = startMainScreen();
		RoboMenu menu = new RoboMenu(main);
		// The RoboMenu is filled by the activity's own onCreateOptionsMenu, and each item is then
		// selected in menu order.
		main.onCreateOptionsMenu(menu);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			main.onOptionsItemSelected(menu.getItem(i));
			opened.add(describe(shadowOf(main).getNextStartedActivity()));
		}
		// The third item's intent carries an SMS body that ends with the download link, so it is
		// checked by prefix and by suffix instead of exact text. Removing index 2 shifts the
		// fourth item down, which leaves three entries to compare.
		String recommend = opened.remove(2);
		assertTrue(recommend, recommend.startsWith("android.intent.action.SENDTO smsto: sms_body=")
				&& recommend.endsWith((String) ReflectionHelpers.getField(main, "m_newAPKurl")));
		assertEquals(Arrays.asList("SetttingActivity", "NoticeActivity", "AboutActivity"), opened);
	}

	@Test
	public void titleLogoGoesBackToTheMainScreen() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The header logo must start the main screen with FLAG_ACTIVITY_CLEAR_TOP. Masking the
		// flags checks that bit alone, whatever other flags are set.
		about.findViewById(R.id.headerlogo).performClick();
		Intent home = shadowOf(about).getNextStartedActivity();
		assertEquals(MiviBexActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void settingsAreKeptAndShownAgain() {
		ActivityController<SetttingActivity> controller = Robolectric.buildActivity(SetttingActivity.class).setup();
		SetttingActivity settings = controller.get();
		EditText phone = (EditText) settings.findViewById(R.id.phoneNo);
		phone.setText("13800138000");
		// Sending IME_ACTION_DONE runs the field's editor-action handling as a keyboard would, on
		// top of the plain setText.
		phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
		((CheckBox) settings.findViewById(R.id.check_sound)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.check_virator)).setChecked(false);
		// Taking the activity through pause, stop and destroy reaches every lifecycle point where
		// it may save. The values are then read back from the application and from a freshly built
		// settings screen.
		controller.pause().stop().destroy();

		MivibexApplication app = MivibexApplication.getInstance();
		assertEquals("13800138000", app.getPhoneNo());
		assertFalse(app.isPlaySound());
		assertFalse(app.isPlayVibrator());
		Activity again = Robolectric.buildActivity(SetttingActivity.class).setup().get();
		assertEquals("13800138000", ((EditText) again.findViewById(R.id.phoneNo)).getText().toString());
		assertFalse(((CheckBox) again.findViewById(R.id.check_sound)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.check_virator)).isChecked());
	}

	@Test
	public void aboutShowsTheManifestVersionAndTheDisclaimerItsNotice() {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The expected text is built from the same about_version format filled with 1.0.6, so only
		// the inserted version is compared.
		assertEquals(about.getString(R.string.about_version, "1.0.6"),
				((TextView) about.findViewById(R.id.about_version)).getText().toString());
		Activity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		// Only the opening of the notice text is checked.
		assertTrue(((TextView) notice.findViewById(R.id.prompt_text)).getText().toString().startsWith("1.如果您不接受"));
	}

	/**
	 * Builds and sets up the main screen, then asserts that the first activity it starts is
	 * UpdateCheckerActivity, which also consumes that intent from the queue.
	 */
	private static MiviBexActivity startMainScreen() {
		MiviBexActivity main = Robolectric.buildActivity(MiviBexActivity.class).setup().get();
		// the version check the main screen starts itself
		assertEquals(UpdateCheckerActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		return main;
	}

	/** The started screen's class, or the action and data, and the extras in key order. */
	private static String describe(Intent intent) {
		// The greedy regex strips everything up to the last dot, so
		// com.mivibex.android.AboutActivity becomes AboutActivity. An intent without a component,
		// such as the SMS one, is described by its action and data string instead.
		StringBuilder s = new StringBuilder(intent.getComponent() != null
				? intent.getComponent().getClassName().replaceAll(".*\\.", "")
				: intent.getAction() + " " + intent.getDataString());
		if (intent.getExtras() != null) {
			// The TreeSet sorts the extra keys, so the string does not depend on the Bundle's
			// iteration order.
			for (String key : new TreeSet<String>(intent.getExtras().keySet())) {
				s.append(' ').append(key).append('=').append(intent.getExtras().get(key));
			}
		}
		return s.toString();
	}
}
