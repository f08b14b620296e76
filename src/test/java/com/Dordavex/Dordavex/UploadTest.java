/*
 * Tests the upload screen against the portal's web API and its FTP server on 127.0.0.1. Before
 * each test, pointAtServers registers MediaStore, points the app's FTP settings at the portal and
 * signs in user 1. uploadScreen opens the screen from MainActivity's menu and waits for the
 * categories, fill completes the form and presses the video picker button, and choose answers the
 * picker through MediaStore with a file of a set size. The static MediaStore.path is how choose
 * tells the provider which file to report.
 */
package com.Dordavex.Dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.Dordavex.Dordavex.service.UploadService;
import com.cdconsult.fihpwebtv.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

public class UploadTest extends PortalCase {

	/** The media store's part: answers a content URI with the file path in its DATA column. */
	public static class MediaStore extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider itself, so choose sets the path here
		 * before the screen queries it.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, projection and selection and always answers one row whose _data column
		 * holds the current path.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) {
			return "video/mp4";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void pointAtServers() {
		Robolectric.setupContentProvider(MediaStore.class, "media.test");
		MyApplication.FTPHOST = "127.0.0.1";
		MyApplication.FTPUSERNAME = Portal.FTP_USER;
		MyApplication.FTPPASSWORD = Portal.FTP_PASSWORD;
		AccountTest.signIn("1");
	}

	static Upload uploadScreen() throws Exception {
		shadowOf(open(MainActivity.class, null)).clickMenuItem(R.id.uploadvideos);
		Upload upload = open(Upload.class, nextStarted());
		Spinner spinner = (Spinner) upload.findViewById(R.id.spinner);
		// The screen finishes instead of filling the spinner when the user may not upload or no
		// categories arrive, so either outcome ends the wait.
		waitFor(() -> spinner.getAdapter() != null || upload.isFinishing());
		return upload;
	}

	static void fill(Upload upload, String title, String description, String tags) {
		((EditText) upload.findViewById(R.id.utitle)).setText(title);
		((EditText) upload.findViewById(R.id.description)).setText(description);
		((EditText) upload.findViewById(R.id.tags)).setText(tags);
		// This click starts the video chooser only when title, description and tags are all
		// filled; otherwise it marks the empty field.
		upload.findViewById(R.id.selectphoto).performClick();
	}

	/** Picks a file of this many bytes in the video chooser. */
	static void choose(Upload upload, String name, long bytes) throws Exception {
		// setLength makes a file of exactly the given size without writing its content.
		File video = new File(System.getProperty("java.io.tmpdir"), name);
		RandomAccessFile file = new RandomAccessFile(video, "rw");
		file.setLength(bytes);
		file.close();
		MediaStore.path = video.getAbsolutePath();
		// nextStarted takes the chooser intent that fill started, and the result answers it with a
		// URI that MediaStore resolves to this file.
		shadowOf(upload).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media.test/video/1")));
	}

	@Test
	public void categoriesFillTheSpinnerForUploaders() throws Exception {
		Spinner spinner = (Spinner) uploadScreen().findViewById(R.id.spinner);
		// The spinner holds three categories, with Music second.
		assertEquals(3, spinner.getAdapter().getCount());
		assertEquals("Music", spinner.getAdapter().getItem(1));

		// User 2 is answered without upload permission, so the screen toasts and closes.
		AccountTest.signIn("2");
		Upload refused = uploadScreen();
		waitFor(refused::isFinishing);
		assertEquals("Sorry, you don't have permission to upload videos.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadClosesWhenNoCategoriesArrive() throws Exception {
		portal.stop();
		assertTrue(uploadScreen().isFinishing());
	}

	@Test
	public void selectVideoNeedsTitleDescriptionAndTags() throws Exception {
		Upload upload = uploadScreen();
		// Each form leaves exactly one field empty, the one at the same index in marked.
		String[][] forms = { { "", "d", "t" }, { "Kick-off", "", "t" }, { "Kick-off", "d", "" } };
		int[] marked = { R.id.utitle, R.id.description, R.id.tags };
		for (int i = 0; i < forms.length; i++) {
			fill(upload, forms[i][0], forms[i][1], forms[i][2]);
			assertTrue(((EditText) upload.findViewById(marked[i])).getError() != null);
			assertNull(nextStarted());
		}
		fill(upload, "Kick-off", "d", "t");
		Intent chooser = nextStarted();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());
		// A cancelled pick toasts an error and closes the screen.
		shadowOf(upload).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertEquals("Error occurred while upload the video.", ShadowToast.getTextOfLatestToast());
		assertTrue(upload.isFinishing());
	}

	@Test
	public void uploadWithoutAVideoItCanReadToastsAndSendsNothing() throws Exception {
		Upload upload = uploadScreen();
		upload.findViewById(R.id.upload).performClick();
		assertEquals("Select video to upload.", ShadowToast.getTextOfLatestToast());
		fill(upload, "Kick-off", "d", "t");
		// No provider answers this authority, so the screen cannot read the file and closes with
		// the same toast.
		shadowOf(upload).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://nowhere/video/1")));
		assertEquals("Select video to upload.", ShadowToast.getTextOfLatestToast());
		assertTrue(upload.isFinishing());
	}

	@Test
	public void uploadSendsTheFileAndRegistersIt() throws Exception {
		// Only this test starts the FTP server, on port 21.
		portal.startFtp();
		AccountTest.signIn("3");
		Upload upload = uploadScreen();
		((Spinner) upload.findViewById(R.id.spinner)).setSelection(1);
		fill(upload, "Kick-off", "First minute of the match", "football kickoff");
		choose(upload, "my clip-1.mp4", 1572864);
		assertEquals("File name: my clip-1.mp4", text(upload, R.id.videoname));
		// 1572864 bytes is 1.5 times 1048576, shown with two digits before the point and two
		// after.
		assertEquals("File size: 01.50MB", text(upload, R.id.videosize));
		assertFalse(upload.isFinishing());
		upload.findViewById(R.id.upload).performClick();
		assertEquals("Your video has been uploaded successfully.", alert());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The stored name drops the space and the hyphen of my clip-1.mp4.
		assertEquals(1572864, new File(portal.ftpHome, "myclip1.mp4").length());
		// The portal registers a video only if its file already sits in ftpHome, and gives it the
		// next free id, 17 here.
		assertEquals("2", portal.video("17").optString("catid"));

		Intent search = new Intent().putExtra("searchquery", "kickoff");
		// The tag kickoff matches only the new video, so the search holds just its title.
		assertEquals("[Kick-off]", titles(open(SearchVideos.class, search)).toString());
		assertTrue(titles(open(MyVideos.class, null)).contains("Kick-off"));

		Upload secret = uploadScreen();
		((RadioButton) secret.findViewById(R.id.radioprivate)).setChecked(true);
		fill(secret, "Talk", "Before the match", "football private");
		choose(secret, "team.talk.mp4", 1024);
		((EditText) secret.findViewById(R.id.utitle)).setText("Team talk");
		secret.findViewById(R.id.upload).performClick();
		assertEquals("Your video has been uploaded successfully.", alert());
		assertEquals("1", portal.video("18").optString("privacy"));
		assertEquals("Team talk", portal.video("18").optString("title"));
		// Dots in team.talk.mp4 are kept in the stored name.
		assertTrue(new File(portal.ftpHome, "team.talk.mp4").isFile());
		// Private videos are left out of search results.
		assertTrue(titles(open(SearchVideos.class, search.putExtra("searchquery", "team talk"))).isEmpty());
	}

	@Test
	public void runningUploadDisablesTheButtonAndAFailureIsReported() throws Exception {
		// A socket on FTP's port that accepts but never answers keeps the upload running until it
		// is closed.
		ServerSocket silent = new ServerSocket(21, 1, InetAddress.getByName("127.0.0.1"));
		Upload upload = uploadScreen();
		fill(upload, "Kick-off", "First minute", "football");
		choose(upload, "kickoff", 2048);
		upload.findViewById(R.id.upload).performClick();
		// A second screen opened while the service runs shows the busy, disabled button.
		Upload again = uploadScreen();
		Button busy = (Button) again.findViewById(R.id.upload);
		assertEquals("Uploading now", busy.getText().toString());
		assertFalse(busy.isEnabled());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(upload);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(again);
		// Closing the socket makes the upload fail, which shows the failure alert and leaves the
		// service's progress at false.
		silent.close();
		assertEquals("Sorry! uploading failed. Please try again.", alert());
		assertEquals("false", UploadService.getProgress());
	}
}
