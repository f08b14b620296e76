/*
 * Covers the public browsing screens: the featured, popular, category, search and related lists,
 * the shared menu items, and playback. Expected titles and totals come straight from the portal's
 * fixed catalogue, plus any copies a test adds. Results that depend on the network are waited for.
 * The offline cases either call goOffline or stop the portal, so both a missing connection and a
 * server that never answers are covered.
 */
package com.Dordavex.Dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.cdconsult.fihpwebtv.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends PortalCase {

	/**
	 * The action bar's search item holds a layout whose first child is the SearchView.
	 */
	static SearchView searchView(MainActivity screen) {
		return (SearchView) ((ViewGroup) screen.getWindow().getDecorView().findViewById(R.id.search)).getChildAt(0);
	}

	/** Featured, popular, football, the search for "cup" and user 1's videos, after copies of video 1. */
	Activity[] videoLists(int copies) throws Exception {
		// Each copy is a deep copy of video 1, made through its JSON text and given a fresh vid
		// from 100 up, so it turns up in every list that video 1 does.
		for (int i = 0; i < copies; i++)
			portal.videos.add(new JSONObject(portal.video("1").toString()).put("vid", String.valueOf(100 + i)));
		// A user is signed in because MyVideos is one of the five lists.
		AccountTest.signIn("1");
		return new Activity[] { open(MainActivity.class, null), open(PopularVideos.class, null),
				open(ShowCategoryVideos.class, new Intent().putExtra("catid", "11").putExtra("catname", "Football")),
				open(SearchVideos.class, new Intent().putExtra("searchquery", "cup")), open(MyVideos.class, null) };
	}

	@Test
	public void everyVideoListPagesToTheServersTotal() throws Exception {
		// Each expected total is the list's own count plus the 133 copies: football has 4 videos,
		// giving 137, and the cup search has 1, giving 134.
		Activity[] lists = videoLists(133);
		int[] totals = { 146, 148, 137, 134, 143 };
		for (int i = 0; i < lists.length; i++) {
			titles(lists[i]);
			ListAdapter rows = ((ListView) lists[i].findViewById(R.id.videos)).getAdapter();
			// A last row of view type -1 (Adapter.IGNORE_ITEM_VIEW_TYPE) means more can be loaded,
			// so pages are requested until a video row is last and the count equals the server's
			// total.
			while (rows.getItemViewType(rows.getCount() - 1) == -1)
				showNextPage(lists[i]);
			assertEquals(lists[i].getClass().getName(), totals[i], rows.getCount());
		}
	}

	@Test
	public void goingOfflineWhilePagingAppendsNoRowTwice() throws Exception {
		// Ten copies give every list a second page, even the cup search, which grows from 1 result
		// to 11 with eight shown per page.
		Activity[] lists = videoLists(10);
		for (Activity list : lists)
			titles(list);
		// Once offline, asking for the next page must leave each list's titles unchanged, so a
		// failed load appends nothing and repeats no row.
		goOffline();
		for (Activity list : lists) {
			List<String> shown = titles(list);
			showNextPage(list);
			assertEquals(list.getClass().getName(), shown, titles(list));
		}
	}

	@Test
	public void featuredListsInServerOrderAndAppendsTheNextPage() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		// The first page shows eight videos in the server's order, and the next page continues at
		// index 8.
		assertEquals(Arrays.asList("Cup final highlights", "Penalty shootout", "Training drills",
				"Grass court final", "Serve technique", "Guitar riffs live", "Drum solo", "Stadium concert"),
				titles(main));
		showNextPage(main);
		assertEquals(Arrays.asList("Smooth saxophone", "Piano trio session", "Morning bulletin",
				"Election night", "Weather outlook"), titles(main).subList(8, 13));
	}

	@Test
	public void menuItemsOpenTheirScreensAndCloseItemsFinish() throws Exception {
		// The same four items are tried from two screens; the home button leads to MainActivity,
		// just like the featured item.
		int[] items = { R.id.featured, R.id.popular, R.id.categories, android.R.id.home };
		Class<?>[] screens = { MainActivity.class, PopularVideos.class, Categories.class, MainActivity.class };
		for (Activity menu : new Activity[] { open(MainActivity.class, null), open(Categories.class, null) })
			for (int i = 0; i < items.length; i++) {
				shadowOf(menu).clickMenuItem(items[i]);
				assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
			}
		AccountTest.signIn("1");
		MyPlaylist playlists = open(MyPlaylist.class, null);
		// MyPlaylist numbers its items differently: items 2 to 4 open the first three entries of
		// screens.
		for (int item = 2; item <= 4; item++) {
			shadowOf(playlists).clickMenuItem(item);
			assertEquals(screens[item - 2].getName(), nextStarted().getComponent().getClassName());
		}

		// One set of extras is shared by all the screens below.
		Intent extras = new Intent().putExtra("searchquery", "rock").putExtra("vid", "1").putExtra("catid", "11")
				.putExtra("catname", "Football").putExtra("tags", "").putExtra("description", "")
				.putExtra("addedon", "2026-01-04 10:00:00");
		for (Class<? extends Activity> closable : Arrays.asList(SearchVideos.class, ShowCategoryVideos.class,
				MoreInfo.class, MyVideos.class, AddPlaylist.class, PlayList.class, Rating.class, SignUp.class,
				Upload.class)) {
			Activity screen = open(closable, extras);
			// On these screens item 1 closes the screen, while ShowPlaylist uses item 0.
			shadowOf(screen).clickMenuItem(1);
			assertTrue(closable.getName(), screen.isFinishing());
		}
		ShowPlaylist playlist = open(ShowPlaylist.class, extras);
		shadowOf(playlist).clickMenuItem(0);
		assertTrue(playlist.isFinishing());
	}

	@Test
	public void featuredOfflineShowsRetry() throws Exception {
		// When the screen starts offline, it toasts the retry string and never sets an adapter.
		goOffline();
		MainActivity main = open(MainActivity.class, null);
		assertEquals(main.getString(R.string.retry), ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) main.findViewById(R.id.videos)).getAdapter());
	}

	@Test
	public void popularListsMostViewedFirstWithRoundedRating() throws Exception {
		PopularVideos popular = open(PopularVideos.class, null);
		// The order differs from featured: Cup final highlights, with 950 views, comes first, and
		// Penalty shootout is sixth here instead of second.
		assertEquals(Arrays.asList("Cup final highlights", "Guitar riffs live", "Election night",
				"Grass court final", "Stadium concert", "Penalty shootout", "Drum solo", "Derby day"),
				titles(popular));
		Intent video = tap(popular, 0);
		assertEquals(RelatedVideos.class.getName(), video.getComponent().getClassName());
		// The rating text has the same form as in My Videos.
		assertEquals("(4/5) - 4 user(s)", video.getStringExtra("votes"));
	}

	@Test
	public void subcategoryOpensItsVideosUnderItsName() throws Exception {
		Categories categories = open(Categories.class, null);
		ExpandableListView list = categories.getExpandableListView();
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The portal returns three groups: group 0 is Sports, with Tennis as its second child, and
		// group 2 has no children.
		assertEquals(3, adapter.getGroupCount());
		assertEquals("Sports", ((Map<?, ?>) adapter.getGroup(0)).get("cname"));
		assertEquals("Tennis", ((Map<?, ?>) adapter.getChild(0, 1)).get("sname"));
		assertEquals(0, adapter.getChildrenCount(2));
		list.expandGroup(0);
		// With group 0 expanded, flat position 1 is its first child, Football, whose id 11 is sent
		// in the catid extra.
		list.performItemClick(null, 1, 0);
		Intent football = nextStarted();
		assertEquals("11", football.getStringExtra("catid"));
		ShowCategoryVideos show = open(ShowCategoryVideos.class, football);
		assertEquals("Football", text(show, R.id.header));
		assertEquals(Arrays.asList("Cup final highlights", "Penalty shootout", "Training drills", "Derby day"),
				titles(show));
	}

	@Test
	public void categoriesWithoutAnAnswerShowRetry() throws Exception {
		// Stopping the portal makes the categories request fail, which also ends in the retry
		// toast.
		portal.stop();
		Categories categories = open(Categories.class, null);
		waitFor(() -> categories.getString(R.string.retry).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchFromTheActionBarListsMatches() throws Exception {
		searchView(open(MainActivity.class, null)).setQuery("rock guitar", true);
		Intent query = nextStarted();
		assertEquals("rock guitar", query.getStringExtra("searchquery"));
		assertEquals(Arrays.asList("Guitar riffs live"), titles(open(SearchVideos.class, query)));
	}

	@Test
	public void emptySearchToastsAndUnmatchedSearchShowsNoVideos() throws Exception {
		SearchView search = searchView(open(MainActivity.class, null));
		// The query listener is read by reflection so that onQueryTextSubmit can be called
		// directly with an empty query.
		Field listener = SearchView.class.getDeclaredField("mOnQueryChangeListener");
		listener.setAccessible(true);
		((SearchView.OnQueryTextListener) listener.get(search)).onQueryTextSubmit("");
		assertEquals("Enter a word to search.", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
		assertNull(nextStarted());

		// A query that matches nothing on the portal still opens SearchVideos, which then shows
		// the no-video message.
		search.setQuery("opera", true);
		SearchVideos none = open(SearchVideos.class, nextStarted());
		View noVideos = none.findViewById(R.id.novideo);
		waitFor(() -> noVideos.getVisibility() == View.VISIBLE);
		assertEquals("No videos available.", text(none, R.id.novideo));
	}

	@Test
	public void rowOpensVideoScreenWithRelatedVideosAndShare() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		titles(main);
		// Opens the video screen with the intent that the first featured row produced.
		RelatedVideos related = open(RelatedVideos.class, tap(main, 0));
		assertEquals("Cup final highlights", text(related, R.id.name));
		assertEquals("950 views", text(related, R.id.views));
		assertEquals("Football", text(related, R.id.category));
		assertEquals("Rating(s): (4/5) - 4 user(s)", text(related, R.id.votes));
		assertEquals(Arrays.asList("Penalty shootout", "Training drills", "Derby day"), titles(related));
		// The thumbnail starts playback of the video's file, found under the site URL's videos
		// folder.
		related.findViewById(R.id.thumbnail).performClick();
		assertEquals(portal.siteURL() + "videos/cupfinal.mp4", nextStarted().getStringExtra("videourl"));

		click(related, "Share");
		Intent chooser = nextStarted();
		// The share is wrapped in a chooser; the ACTION_SEND intent inside it carries the title as
		// subject and the watch-page link as text.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Cup final highlights", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(portal.siteURL() + "watch.php?id=1", share.getStringExtra(Intent.EXTRA_TEXT));

		// Rows in the related list open further video screens, here for the second related title.
		assertEquals("Training drills", tap(related, 1).getStringExtra("name"));
	}

	@Test
	public void thumbnailPlaysTheVideoAndCountsTheView() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		titles(main);
		ListView videos = (ListView) main.findViewById(R.id.videos);
		// A fresh row view is built, so the click reaches the listener that getView attached.
		videos.getAdapter().getView(0, null, videos).findViewById(R.id.Thumbnail).performClick();
		Intent play = nextStarted();
		assertEquals(VideoPlay.class.getName(), play.getComponent().getClassName());
		assertEquals(portal.siteURL() + "videos/cupfinal.mp4", play.getStringExtra("videourl"));
		open(VideoPlay.class, play);
		// The view count goes from 950 to 951, showing that playing the video reports one view to
		// the portal.
		waitFor(() -> portal.video("1").optString("times_viewed").equals("951"));

		// The second video is handed to an outside player with ACTION_VIEW and type video/mp4, and
		// its count still rises, from 420 to 421.
		videos.getAdapter().getView(1, null, videos).findViewById(R.id.Thumbnail).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		assertEquals(portal.siteURL() + "videos/penalties.mp4", view.getDataString());
		waitFor(() -> portal.video("2").optString("times_viewed").equals("421"));
	}
}
