/*
 * Drives the rating and more-info screens reached from a featured video, against the in-memory
 * portal that PortalCase starts fresh for each test, so each test begins from the seeded data.
 * Sign-in goes through AccountTest.signIn, and rate() walks the whole path from the Rate button to
 * the Send press, so the tests can check the portal's stored counts, toasts and dialogs
 * afterwards.
 */
package com.Dordavex.Dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cdconsult.fihpwebtv.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RatingTest extends PortalCase {

	/** Opens the video screen of a featured row, as a tap on MainActivity does. */
	static RelatedVideos videoScreen(int row) throws Exception {
		// titles() waits for the featured list's adapter, so the tap below only happens once rows
		// exist.
		MainActivity main = open(MainActivity.class, null);
		titles(main);
		return open(RelatedVideos.class, tap(main, row));
	}

	static Rating rate(RelatedVideos video, float stars, String comment) {
		click(video, "Rate");
		Rating rating = open(Rating.class, nextStarted());
		// A non-positive stars value leaves the rating bar as the screen set it, so only the
		// comment is changed.
		if (stars > 0)
			((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(stars);
		((EditText) rating.findViewById(R.id.comments)).setText(comment);
		rating.findViewById(R.id.send).performClick();
		return rating;
	}

	@Test
	public void ratingPostsStarsAndCommentAfterSignIn() throws Exception {
		RelatedVideos video = videoScreen(0);
		click(video, "Rate");
		// Without an account, Rate shows the sign-in dialog and starts no rating screen.
		assertTrue(ShadowDialog.getLatestDialog() instanceof SignIn);
		assertNull(nextStarted());

		AccountTest.signIn("2");
		Rating empty = rate(video, 1, "");
		assertEquals("Enter your comment", ((EditText) empty.findViewById(R.id.comments)).getError());
		// An empty comment is refused on the form, so the video's seeded rate count stays at 4.
		assertEquals("4", portal.video("1").optString("ratecount"));

		Rating rating = rate(video, 1, "Loved it");
		waitFor(rating::isFinishing);
		assertEquals("Thank you for your rating and comment.", ShadowToast.getTextOfLatestToast());
		PopularVideos popular = open(PopularVideos.class, null);
		titles(popular);
		// The popular list reads the stored vote totals back, so the rating sent above shows up as
		// a fifth user.
		assertEquals("(3/5) - 5 user(s)", tap(popular, 0).getStringExtra("votes"));

		// With the servers down, the send fails: its dialog closes and the rating screen stays
		// open.
		portal.stop();
		Rating unanswered = rate(video, 2, "Again");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(unanswered.isFinishing());
	}

	@Test
	public void moreInfoShowsDetailsOrTheirPlaceholders() throws Exception {
		click(videoScreen(2), "Info");
		MoreInfo info = open(MoreInfo.class, nextStarted());
		assertEquals("9-Jan-2026", text(info, R.id.createdon));
		assertEquals("No tags", text(info, R.id.tags));
		assertEquals("No description", text(info, R.id.desc));
		assertEquals("Guest", text(info, R.id.username));
		assertEquals("Football", text(info, R.id.category));
	}

	@Test
	public void moreInfoListsTheCommentsNewestFirstWithPaging() throws Exception {
		AccountTest.signIn("1");
		RelatedVideos video = videoScreen(0);
		waitFor(rate(video, 0, "My own comment")::isFinishing);
		click(video, "Info");
		MoreInfo info = open(MoreInfo.class, nextStarted());
		assertEquals("football cup goals", text(info, R.id.tags));
		assertEquals("alice", text(info, R.id.username));
		ListView comments = (ListView) info.findViewById(R.id.commentlist);
		waitFor(() -> comments.getAdapter() != null);
		ListAdapter rows = comments.getAdapter();
		// The first page holds eight comments plus the pending row that loads more.
		assertEquals(8 + 1, rows.getCount());
		// The comment just posted carries the current time, so the newest-first order puts it at
		// the top.
		assertEquals("My own comment", rowText(comments, 0, R.id.comments));
		assertEquals("Alice Brown", rowText(comments, 0, R.id.commenter));
		// Building the pending row at position 8 starts the next page's load, which adds at least
		// one more row.
		rows.getView(8, null, comments);
		waitFor(() -> rows.getCount() >= 10);
		assertEquals("What a final!", rowText(comments, 9, R.id.comments));
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
