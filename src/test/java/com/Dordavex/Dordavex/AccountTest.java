/*
 * Drives the sign-in, sign-up, sign-out and My Videos screens under Robolectric, and its
 * assertions depend on the portal's fixed users and videos. signIn is also used by the browse and
 * playlist tests to skip the login screen. Answers from the server arrive on background threads,
 * so checks that follow a request wait with waitFor instead of asserting at once.
 */
package com.Dordavex.Dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.cdconsult.fihpwebtv.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends PortalCase {

	/**
	 * Skips the network: setting the session flag and the user id in MyApplication is enough for
	 * the gated screens to open.
	 */
	static void signIn(String userId) {
		MyApplication.setLoginSession(true);
		MyApplication.setUserId(userId);
	}

	/**
	 * Each call opens a fresh MainActivity and clicks the item; the cast fails if the item opened
	 * a different dialog.
	 */
	static SignIn signInDialog(int menuItem) {
		shadowOf(open(MainActivity.class, null)).clickMenuItem(menuItem);
		return (SignIn) ShadowDialog.getLatestDialog();
	}

	/**
	 * Fills both fields and then presses sign in, so each call is one complete attempt on the same
	 * dialog.
	 */
	static void type(Dialog dialog, String username, String password) {
		((EditText) dialog.findViewById(R.id.username)).setText(username);
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		dialog.findViewById(R.id.signin).performClick();
	}

	@Test
	public void gatedItemsAskForSignInUntilSignedIn() throws Exception {
		// While signed out, each of the four gated items must show the sign-in dialog and start no
		// screen.
		for (int item : new int[] { R.id.myvideo, R.id.myplaylist, R.id.uploadvideos, R.id.accountstatus }) {
			assertTrue(signInDialog(item).isShowing());
			assertNull(nextStarted());
		}
		signIn("1");
		MainActivity main = open(MainActivity.class, null);
		Class<?>[] screens = { MyVideos.class, MyPlaylist.class, Upload.class };
		int[] items = { R.id.myvideo, R.id.myplaylist, R.id.uploadvideos };
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		// Once signed in, the account item asks about signing out instead of opening a screen.
		shadowOf(main).clickMenuItem(R.id.accountstatus);
		assertEquals("Do you want to sign out?", alert());
	}

	@Test
	public void signInChecksFieldsAndPassword() throws Exception {
		SignIn dialog = signInDialog(R.id.accountstatus);
		// Validation runs before any request: an empty username, or an empty password, leaves the
		// dialog open with an error on that field.
		type(dialog, "", "alice123");
		assertEquals("Enter valid username", ((EditText) dialog.findViewById(R.id.username)).getError());
		type(dialog, "alice", "");
		assertEquals(dialog.getContext().getString(R.string.regcustomer_morenumberpwd),
				((EditText) dialog.findViewById(R.id.password)).getError());
		assertTrue(ShadowDialog.getLatestDialog() instanceof SignIn);

		// A wrong password reaches the server and comes back as a toast, and the session stays
		// off.
		type(dialog, "alice", "wrong1");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Login failed.Please try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(MyApplication.getLoginSession());

		// The portal's credentials for user 1 sign in and close the dialog.
		type(dialog, "alice", "alice123");
		waitFor(() -> !dialog.isShowing());
		assertTrue(MyApplication.getLoginSession());
		assertEquals("1", MyApplication.getCurrentUserId());
	}

	@Test
	public void signInWithoutAnAnswerToastsTheFailure() throws Exception {
		SignIn dialog = signInDialog(R.id.accountstatus);
		// With the portal stopped the request gets no answer, and the dialog reports this with the
		// same toast as a wrong password.
		portal.stop();
		type(dialog, "alice", "alice123");
		waitFor(() -> "Login failed.Please try again.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signUpValidatesEachFieldInOrder() throws Exception {
		signInDialog(R.id.accountstatus).findViewById(R.id.AddNew).performClick();
		SignUp signUp = open(SignUp.class, nextStarted());
		// Each row fixes one more field than the last, so the error moves along the form. A
		// five-letter password is rejected and a six-letter one passes. The last two rows both
		// mark the confirmation field, first because it is empty and then because it differs.
		String[][] steps = {
				{ "", "", "", "", "" },
				{ "Dave Black", "", "", "", "" },
				{ "Dave Black", "dave", "dave@", "", "" },
				{ "Dave Black", "dave", "dave@example.com", "dave1", "" },
				{ "Dave Black", "dave", "dave@example.com", "dave12", "" },
				{ "Dave Black", "dave", "dave@example.com", "dave12", "dave13" } };
		int[] marked = { R.id.name, R.id.username, R.id.email, R.id.password, R.id.confirmpassword, R.id.confirmpassword };
		int[] messages = { R.string.regcustomer_entername, R.string.regcustomer_enteruname,
				R.string.regcustomer_validemail, R.string.regcustomer_morenumberpwd,
				R.string.regcustomer_confirmpwd, R.string.regcustomer_pwdmismatch };
		for (int i = 0; i < steps.length; i++) {
			fill(signUp, steps[i]);
			assertEquals(signUp.getString(messages[i]), ((EditText) signUp.findViewById(marked[i])).getError());
		}
		// No progress dialog appears, so none of these attempts reached the server.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	/**
	 * The values go in the order of the fields array (name, username, email, password,
	 * confirmation), and then sign up is pressed.
	 */
	static void fill(SignUp signUp, String[] values) {
		int[] fields = { R.id.name, R.id.username, R.id.email, R.id.password, R.id.confirmpassword };
		for (int i = 0; i < fields.length; i++)
			((EditText) signUp.findViewById(fields[i])).setText(values[i]);
		signUp.findViewById(R.id.signup).performClick();
	}

	@Test
	public void signUpRefusesATakenNameAndSignsInANewOne() throws Exception {
		SignUp taken = open(SignUp.class, null);
		// The username is already taken on the portal, so registration is refused with an alert
		// and no session starts.
		fill(taken, new String[] { "Alice Again", "alice", "alice2@example.com", "secret1", "secret1" });
		assertEquals("Username already exists.Please choose another one", alert());
		assertFalse(MyApplication.getLoginSession());

		SignUp fresh = open(SignUp.class, null);
		fill(fresh, new String[] { "Dave Black", "dave", "dave@example.com", "dave12", "dave12" });
		waitFor(fresh::isFinishing);
		assertEquals("You have registered successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(MyApplication.getLoginSession());
		// The portal gives the new account id 4, and signing in later with the new credentials
		// returns the same id.
		assertEquals("4", MyApplication.getCurrentUserId());

		MyApplication.setLoginSession(false);
		SignIn dialog = signInDialog(R.id.accountstatus);
		type(dialog, "dave", "dave12");
		waitFor(() -> !dialog.isShowing());
		assertEquals("4", MyApplication.getCurrentUserId());
	}

	@Test
	public void signOutAsksFirst() throws Exception {
		signIn("1");
		MainActivity main = open(MainActivity.class, null);
		shadowOf(main).clickMenuItem(R.id.accountstatus);
		// The negative button keeps the session; the positive button ends it, finishes
		// MainActivity and starts it again.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(MyApplication.getLoginSession());

		shadowOf(main).clickMenuItem(R.id.accountstatus);
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(MyApplication.getLoginSession());
		assertTrue(main.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		signIn("1");
		MyPlaylist playlists = open(MyPlaylist.class, null);
		// MyPlaylist's item 5 brings up the same sign-out prompt.
		shadowOf(playlists).clickMenuItem(5);
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(MyApplication.getLoginSession());
	}

	@Test
	public void myVideosListsTheUsersOwnWithPaging() throws Exception {
		signIn("1");
		MyVideos mine = open(MyVideos.class, null);
		// Only user 1's videos appear, eight per page; the next page continues at index 8.
		assertEquals(Arrays.asList("Cup final highlights", "Penalty shootout", "Guitar riffs live",
				"Stadium concert", "Piano trio session", "Election night", "Weather outlook", "Derby day"),
				titles(mine));
		showNextPage(mine);
		assertEquals(Arrays.asList("Acoustic evening", "Backyard rehearsal"), titles(mine).subList(8, 10));

		Intent video = tap(mine, 0);
		assertEquals(RelatedVideos.class.getName(), video.getComponent().getClassName());
		// The row's intent carries the upload time and the rating text as (average/5) - count
		// user(s).
		assertEquals("2026-01-04 10:00:00", video.getStringExtra("addedon"));
		assertEquals("(4/5) - 4 user(s)", video.getStringExtra("votes"));
	}
}
