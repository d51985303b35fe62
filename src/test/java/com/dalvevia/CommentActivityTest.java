/*
 * Opens 麻婆豆腐's 13 comments from the detail's comment action, from its row on the cook tab, or
 * straight from an intent with code and type extras, and checks paging in tens, sending a comment,
 * and offline behaviour. Paging counts from the time the first page was loaded, so a comment sent
 * meanwhile is neither fetched twice nor skipped; the refresh test waits for the clock to pass the
 * sent comment's time. Rows are read through CookActivityTest's helpers, and the comment input is
 * found by its position because it shares an id with the rows' comment text.
 */
package com.dalvevia;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static com.dalvevia.CookActivityTest.cookList;
import static com.dalvevia.CookActivityTest.online;
import static com.dalvevia.CookActivityTest.row;
import static com.dalvevia.CookActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J7: a recipe's comments page by page and a new one on top; paging from the first page's time; offline. */
public class CommentActivityTest extends AppTestBase {

	@Test
	public void listsPagesAndSendsComment() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = cookList(main);
		// Row 4 of the cook tab is 麻婆豆腐; its detail shows 13 comments in the action count.
		list.performItemClick(row(list, 4), 4, 4); // 麻婆豆腐, 13 comments
		CookActivity cook = Robolectric.buildActivity(CookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final TextView count = cook.findViewById(R.id.action_comment_tv);
		waitUntil(() -> count.getText().toString().equals("13"));
		cook.findViewById(R.id.action_comment).performClick();
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, shadowOf(cook).getNextStartedActivity()).setup().get();
		final ListView comments = activity.findViewById(R.id.list);
		EditText input = input(activity);
		waitUntil(() -> rows(comments) == 10);
		assertEquals(Arrays.asList("小厨娘", "2024-04-13 12:36:00", "孩子吃的时候少放辣椒。"), texts(row(comments, 0)));
		assertEquals("花椒粉最后撒，麻味更足。", comment(comments, 9));
		pullUp((ViewGroup) activity.findViewById(R.id.pull_refresh_listview));
		// Pulling up adds the last three: 10 + 3 = 13.
		waitUntil(() -> rows(comments) == 13);
		assertEquals("照着做了一次，家里人都说好吃。", comment(comments, 12));
		pullUp((ViewGroup) activity.findViewById(R.id.pull_refresh_listview));
		// The load_finished toast comes from a background load, so the test waits for any toast
		// before reading it.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.load_finished), lastToast());

		// Input that is only spaces is refused with comment_empty, and nothing is sent.
		input.setText("  ");
		activity.findViewById(R.id.send).performClick();
		assertEquals(activity.getString(R.string.comment_empty), lastToast());
		input.setText("少放点盐也很好吃");
		activity.findViewById(R.id.send).performClick();
		waitUntil(() -> rows(comments) == 14);
		// The sent comment is placed on top and shown under the visitor name.
		assertEquals(Arrays.asList(activity.getString(R.string.visitor), "少放点盐也很好吃"), Arrays.asList(texts(row(comments, 0)).get(0), comment(comments, 0)));
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_dialog).getVisibility());
	}

	@Test
	public void pagesCountFromTheFirstPageTime() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = cookList(main);
		row(list, 4).findViewById(R.id.comment).performClick(); // 麻婆豆腐's comments from its row
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView comments = activity.findViewById(R.id.list);
		ViewGroup layout = activity.findViewById(R.id.pull_refresh_listview);
		EditText input = input(activity);
		waitUntil(() -> rows(comments) == 10);
		input.setText("第一次做就成功了");
		activity.findViewById(R.id.send).performClick();
		// The new comment joins the loaded page, giving 11 rows.
		waitUntil(() -> rows(comments) == 11);
		// The second page counts from the time of the first: the three oldest, the new one not again.
		pullUp(layout);
		waitUntil(() -> rows(comments) == 14);
		// 13 stored plus 1 sent gives 14; the second page counts from the first page's time, so it
		// brings back the three oldest and not the new comment, and all 14 texts differ.
		assertEquals(14, new HashSet<String>(comments(comments)).size());
		assertEquals("照着做了一次，家里人都说好吃。", comment(comments, 13));

		// Refreshed once the clock has passed the new comment's time, the first page holds it and
		// the next is page 2 again.
		final String sent = texts(row(comments, 0)).get(1);
		// Times in "yyyy-MM-dd HH:mm:ss" sort as strings in time order, so this waits until the
		// current second is later than the sent comment's.
		waitUntil(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()).compareTo(sent) > 0);
		activity.findViewById(R.id.refresh).performClick();
		waitUntil(() -> rows(comments) == 10);
		assertEquals("第一次做就成功了", comment(comments, 0));
		// The refreshed first page now begins with the new comment, pushing the tenth row back by
		// one.
		assertEquals("用猪肉末也不错。", comment(comments, 9));
		pullUp(layout);
		waitUntil(() -> rows(comments) == 14);
		assertEquals(14, new HashSet<String>(comments(comments)).size());
	}

	@Test
	public void offlineShowsNetFailedAndSendsNothing() {
		Context context = RuntimeEnvironment.getApplication();
		// Going offline keeps the old network so it can be restored later.
		NetworkInfo network = online(null);
		// As a recipe's SocialManager opens them.
		Intent intent = new Intent(context, CommentActivity.class).putExtra("code", "1").putExtra("type", "Cook");
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		// Idling the looper lets the failed first load show its toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.net_failed), lastToast());
		View empty = activity.findViewById(R.id.empty_dialog);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// Clearing the toasts means the next lastToast can only come from the send.
		ShadowToast.reset();
		input(activity).setText("好吃");
		activity.findViewById(R.id.send).performClick();
		assertEquals(context.getString(R.string.net_failed), lastToast());
		// An offline send shows net_failed and leaves the progress view hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.progress_dialog).getVisibility());

		online(network);
		// A tap on the empty view reloads once the network is back, and the empty view hides once
		// rows arrive.
		empty.performClick();
		final ListView comments = activity.findViewById(R.id.list);
		waitUntil(() -> rows(comments) == 10);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals("孩子吃的时候少放辣椒。", comment(comments, 0));
	}

	/** The comment input, which shares its id with the comment text of the rows. */
	private static EditText input(CommentActivity activity) {
		// The input is the first child of the send button's parent.
		return (EditText) ((ViewGroup) activity.findViewById(R.id.send).getParent()).getChildAt(0);
	}

	private static String comment(ListView comments, int position) {
		return ((TextView) row(comments, position).findViewById(R.id.comment)).getText().toString();
	}

	private static List<String> comments(ListView comments) {
		List<String> texts = new ArrayList<String>();
		// Every row is scrolled into view through row, so rows beyond the screen are read too.
		for (int i = 0; i < rows(comments); i++) {
			texts.add(comment(comments, i));
		}
		return texts;
	}
}
