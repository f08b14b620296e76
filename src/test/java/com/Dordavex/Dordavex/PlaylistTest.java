/*
 * Exercises the playlist screens on top of the real DatabaseActivity store, which is seeded before
 * each test. User 1 owns Goals, holding videos 1 and 2, and an empty Evening, while user 3 owns
 * one playlist that user 1 must never see. Screens started for a result are followed through
 * Robolectric's shadows, and their results are delivered back by hand with receiveResult. Video
 * titles come from the portal, so the store only needs to hold ids.
 */
package com.Dordavex.Dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Dordavex.Dordavex.db.DatabaseActivity;
import com.cdconsult.fihpwebtv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlaylistTest extends PortalCase {
	/**
	 * Opens the same database the screens use, so rows they write can be checked directly.
	 */
	DatabaseActivity store;

	@Before
	public void fillStore() {
		store = new DatabaseActivity(RuntimeEnvironment.getApplication());
		store.addPlaylist("Goals", "1");
		store.addList("Goals", "1", "1");
		store.addList("Goals", "2", "1");
		store.addPlaylist("Evening", "1");
		// User 3's playlist checks that every list is filtered by user.
		store.addPlaylist("Carol's", "3");
		AccountTest.signIn("1");
	}

	/** Each row of the screen's list as "name: second line". */
	static List<String> rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.videos);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// On these screens the second line holds the video count, for example "2 videos".
			rows.add(((TextView) row.findViewById(R.id.name)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.views)).getText());
		}
		return rows;
	}

	/**
	 * Builds a new row view without a recycled one, so its listeners are freshly attached.
	 */
	static View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.videos);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Item 0 starts AddPlaylist for a result. The intent is only peeked here, so the caller can
	 * still take it later to deliver the result.
	 */
	static AddPlaylist addPlaylist(Activity from) {
		shadowOf(from).clickMenuItem(0);
		return open(AddPlaylist.class, shadowOf(from).peekNextStartedActivityForResult().intent);
	}

	static void save(AddPlaylist add, String name) {
		((EditText) add.findViewById(R.id.editText1)).setText(name);
		add.findViewById(R.id.save).performClick();
	}

	@Test
	public void myPlaylistListsTheUsersPlaylistsWithCounts() {
		// The word follows the number: 2 gives "videos" and 0 gives "video".
		assertEquals(Arrays.asList("Goals: 2 videos", "Evening: 0 video"), rows(open(MyPlaylist.class, null)));
		// User 2 has no playlists and sees the empty message instead of rows.
		AccountTest.signIn("2");
		MyPlaylist none = open(MyPlaylist.class, null);
		assertEquals(View.VISIBLE, none.findViewById(R.id.novideo).getVisibility());
	}

	@Test
	public void addPlaylistChecksTheNameAndReturnsToTheList() throws Exception {
		MyPlaylist playlists = open(MyPlaylist.class, null);
		AddPlaylist add = addPlaylist(playlists);
		// An empty name, or a name this user already has, is refused with a toast and the screen
		// stays open; a new name finishes the screen with RESULT_OK.
		save(add, "");
		assertEquals("Enter a playlist name.", ShadowToast.getTextOfLatestToast());
		save(add, "Goals");
		assertEquals("Playlist name already exists.", ShadowToast.getTextOfLatestToast());
		save(add, "Road trip");
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Once the result is handed back, MyPlaylist alerts and reloads, and the new playlist
		// comes last in _id order.
		shadowOf(playlists).receiveResult(shadowOf(playlists).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals("Playlist created successfully.", alert());
		assertEquals(Arrays.asList("Goals: 2 videos", "Evening: 0 video", "Road trip: 0 video"), rows(playlists));
	}

	@Test
	public void discardDeletesTheCheckedPlaylists() throws Exception {
		MyPlaylist playlists = open(MyPlaylist.class, null);
		// Item 1 deletes the checked playlists; with none checked it only toasts.
		shadowOf(playlists).clickMenuItem(1);
		assertEquals("Please select a playlist to delete.", ShadowToast.getTextOfLatestToast());
		View goals = row(playlists, 0);
		((CheckBox) goals.findViewById(R.id.checkbox_select)).setChecked(true);
		ListView list = (ListView) playlists.findViewById(R.id.videos);
		// Binding position 1 into the Goals view must clear the checkbox, and binding position 0
		// again must restore it, so the checked state is kept per position, not in the recycled
		// view.
		View evening = list.getAdapter().getView(1, goals, list);
		assertFalse(((CheckBox) evening.findViewById(R.id.checkbox_select)).isChecked());
		assertTrue(((CheckBox) list.getAdapter().getView(0, evening, list).findViewById(R.id.checkbox_select)).isChecked());
		shadowOf(playlists).clickMenuItem(1);
		waitFor(() -> "Playlist deleted successfully.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("Evening: 0 video"), rows(playlists));
		// Deleting the playlist also removed its video rows from the store.
		assertEquals(0, store.Playlistscount("Goals", "1").getCount());
	}

	@Test
	public void videoScreenAddsTheVideoToAPlaylistOnce() throws Exception {
		Intent video = new Intent().putExtra("vid", "6").putExtra("catid", "21").putExtra("name", "Guitar riffs live");
		// While signed out, the Playlist action shows the sign-in dialog instead of the picker.
		MyApplication.setLoginSession(false);
		RelatedVideos related = open(RelatedVideos.class, video);
		click(related, "Playlist");
		assertTrue(ShadowDialog.getLatestDialog() instanceof SignIn);

		AccountTest.signIn("1");
		click(related, "Playlist");
		Intent pick = nextStarted();
		assertEquals("6", pick.getStringExtra("vid"));
		PlayList playList = open(PlayList.class, pick);
		// Row 1 is Evening, which does not hold video 6 yet; picking it again on a new screen is
		// refused as a duplicate.
		row(playList, 1).performClick();
		assertEquals("Video added to playlist successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(store.contains("6", "Evening", "1"));
		row(open(PlayList.class, pick), 1).performClick();
		assertEquals("Video already exist in this playlist.", ShadowToast.getTextOfLatestToast());

		AccountTest.signIn("2");
		// User 2 has no playlists, so the picker shows its empty message and still offers
		// AddPlaylist through menu item 0.
		PlayList empty = open(PlayList.class, pick);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.noplaylist).getVisibility());
		AddPlaylist add = addPlaylist(empty);
		save(add, "Favourites");
		shadowOf(empty).receiveResult(shadowOf(empty).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// Once the result comes back, the picker lists the new playlist.
		assertEquals(Arrays.asList("Favourites: 0 video"), rows(empty));
	}

	@Test
	public void playlistShowsItsVideosAndDeletesOne() throws Exception {
		MyPlaylist playlists = open(MyPlaylist.class, null);
		row(playlists, 0).performClick();
		// Tapping a playlist starts ShowPlaylist for a result, with the playlist name shown as its
		// header.
		Intent goals = shadowOf(playlists).getNextStartedActivityForResult().intent;
		ShowPlaylist show = open(ShowPlaylist.class, goals);
		assertEquals("Goals", text(show, R.id.header));
		assertEquals(Arrays.asList("Cup final highlights", "Penalty shootout"), titles(show));

		assertEquals("Penalty shootout", tap(show, 1).getStringExtra("name"));
		// The thumbnail passes the video's file to the player in the videourl extra.
		row(show, 1).findViewById(R.id.Thumbnail).performClick();
		assertEquals(portal.siteURL() + "videos/penalties.mp4", nextStarted().getStringExtra("videourl"));

		// Deleting a video asks first. Confirming removes that video from the store, finishes the
		// screen and starts MyPlaylist again, which now counts one video in Goals.
		row(show, 0).findViewById(R.id.deletevideo).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(store.contains("1", "Goals", "1"));
		assertTrue(show.isFinishing());
		assertEquals(Arrays.asList("Goals: 1 video", "Evening: 0 video"), rows(open(MyPlaylist.class, nextStarted())));

		// The first MyPlaylist screen still opens Evening, which shows the empty message.
		row(playlists, 1).performClick();
		ShowPlaylist evening = open(ShowPlaylist.class, shadowOf(playlists).getNextStartedActivityForResult().intent);
		assertEquals(View.VISIBLE, evening.findViewById(R.id.novideo).getVisibility());
	}
}
