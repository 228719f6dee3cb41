/*
 * Robolectric tests for the comment screen of a show video, run against the stub server and a
 * registered media provider. open starts the screen for a show video id and waits until the list
 * holds a given count. openPopup taps a view and keeps the comment popup it opens, and sendAndWait
 * taps send, then waits for the list to grow and that popup to close. What was posted is checked
 * by reading the server's stored comments under its lock. setUp clears saved user data, so a test
 * is logged out unless it calls logIn.
 */
package com.pelritor.aphone.ui.artattack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.cms.bean.Comment;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.FileUtil;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.settings.user.login.LoginActivity;
import com.ralnozo.aphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stub.server.CommentRoutes;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArtAttackCommentActivityTest {

	private Context context;
	private ArtAttackCommentActivity activity;
	private ListView list;
	/**
	 * Kept separately because the latest popup can later be the picture-source chooser rather than
	 * the comment popup.
	 */
	private PopupWindow commentPopup;

	@Before
	public void setUp() {
		TestSupport.startServer();
		// The camera path needs the media provider to turn the photo's file Uri into a content
		// Uri.
		TestSupport.mediaProvider();
		context = RuntimeEnvironment.getApplication();
		// Clearing stored user data makes each test start logged out.
		UserDataConfig.cleanData(context);
	}

	/**
	 * Stores a user with member id "1", nickname "Kiddo" and an avatar URL, which a posted comment
	 * should carry.
	 */
	private void logIn() {
		UserInfo info = new UserInfo();
		info.setMemberId("1");
		info.setUserName("kid");
		info.nickname = "Kiddo";
		info.memberImage = "http://api.media.example/images/avatar-1.png";
		UserDataConfig.setUserInfo(context, info, "123456");
	}

	/**
	 * Waits for the exact count, so a test that expects 10 will not pass on a list that is still
	 * empty or only partly loaded.
	 */
	private void open(long showVideoId, final int count) {
		Intent intent = new Intent(context, ArtAttackCommentActivity.class)
				.putExtra(ArtAttackCommentActivity.EXTRA_SHOW_VIDEO, showVideoId);
		activity = Robolectric.buildActivity(ArtAttackCommentActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.swipe_target);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == count;
			}
		});
	}

	private Comment item(int position) {
		return (Comment) list.getAdapter().getItem(position);
	}

	private View row(int position) {
		// A null convertView forces a fresh row, so its views reflect the adapter's current item
		// rather than a recycled one.
		return list.getAdapter().getView(position, null, list);
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the footer (or a name) and keeps the comment popup it opens. */
	private void openPopup(View view) {
		view.performClick();
		commentPopup = popup();
		assertTrue(commentPopup.isShowing());
	}

	private View inPopup(int id) {
		return commentPopup.getContentView().findViewById(id);
	}

	private void sendAndWait(final int count) {
		inPopup(R.id.art_attack_comment_send).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold: the new comment listed and the popup dismissed, which happens
				// only after the post succeeds.
				return list.getCount() == count && !commentPopup.isShowing();
			}
		});
	}

	private static JsonObject lastStoredComment() {
		synchronized (StubServer.LOCK) {
			// The server appends comments, so the last entry is the one just posted; the lock
			// stops the list from changing between size and get.
			return StubServer.list("comments").get(StubServer.list("comments").size() - 1).getAsJsonObject();
		}
	}

	@Test
	public void commentsPageInByNextIdNewestFirstWithTheirMentions() {
		// The first page holds ten comments, newest first, so the highest id, 12, is at position
		// 0.
		open(1, 10);
		assertEquals("Wow, so big!", item(0).content);
		assertEquals(12, item(0).commentId);
		assertEquals("The glitter part was the best.", item(9).content);

		// Selecting the last row triggers the next page; the two older comments bring the count to
		// 12, ending at id 1.
		list.setSelection(9);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 12;
			}
		});
		assertEquals(1, item(11).commentId);
		TextView mention = (TextView) row(10).findViewById(R.id.art_attack_comment_content);
		assertEquals("@Lily I made one too, with my sister.", mention.getText().toString());
		// Row 9 has a picture and row 8 has none, so the image view is shown or hidden per
		// comment.
		assertEquals(View.VISIBLE, row(9).findViewById(R.id.art_attack_comment_image).getVisibility());
		assertEquals(View.GONE, row(8).findViewById(R.id.art_attack_comment_image).getVisibility());

		row(9).findViewById(R.id.art_attack_comment_image).performClick();
		Intent picture = shadowOf(activity).getNextStartedActivity();
		assertEquals(Arrays.asList("http://api.media.example/images/comment-3.png"),
				picture.getStringArrayListExtra(ImageDetailActivity.EXTRA_IMAGES));
		// The started intent is reused with three images at position 1 to test the viewer's
		// counter on its own.
		picture.putStringArrayListExtra(ImageDetailActivity.EXTRA_IMAGES, new ArrayList<String>(
				Arrays.asList("a.png", "b.png", "c.png"))).putExtra(ImageDetailActivity.EXTRA_POSITION, 1);
		ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, picture).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
		// The counter is one-based: position 1 of 3 reads "2/3", and moving the pager to item 2
		// reads "3/3".
		assertEquals("2/3", ((TextView) root.getChildAt(1)).getText().toString());
		((ViewPager) root.getChildAt(0)).setCurrentItem(2);
		assertEquals("3/3", ((TextView) root.getChildAt(1)).getText().toString());
	}

	@Test
	public void aCommentWithAPictureIsUploadedStoredAndShownFirst() throws Exception {
		logIn();
		open(2, 2);
		openPopup(activity.findViewById(R.id.art_attack_comment_footer));
		((EditText) inPopup(R.id.art_attack_comment_edit)).setText("My own robot");
		// "My own robot" is 12 characters against the 120 limit.
		assertEquals("12/120", ((TextView) inPopup(R.id.art_attack_comment_words)).getText().toString());

		inPopup(R.id.art_attack_comment_camera).performClick();
		popup().getContentView().findViewById(R.id.takePhoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 1 is the camera's; the result below is delivered under the same intent.
		assertEquals(1, camera.requestCode);
		File photo = new File(FileUtil.PATH, "tmp.jpg");
		// A real 400 by 300 JPEG is written where the camera would save, so the result handler has
		// a picture to read.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, inPopup(R.id.art_attack_comment_image_parent).getVisibility());
		// Once a picture is attached, the camera button is disabled.
		assertFalse(inPopup(R.id.art_attack_comment_camera).isEnabled());
		// The file's bytes after the result is handled are what the upload must match.
		byte[] sent = Files.readAllBytes(photo.toPath());

		// Three means the new comment was added to the two already shown.
		sendAndWait(3);
		Comment mine = item(0);
		assertEquals("My own robot", mine.content);
		assertEquals("Kiddo", mine.memberNickname);
		assertEquals("http://api.media.example/images/avatar-1.png", mine.memberImage);
		String url = mine.commentImages.get(0);
		assertTrue(url, url.startsWith("http://upload.files.example/files/"));
		// The image view's tag holds the URL it shows.
		assertEquals(url, row(0).findViewById(R.id.art_attack_comment_image).getTag());

		JsonObject stored = lastStoredComment();
		assertEquals("2", StubServer.str(stored, "showVideoId"));
		assertEquals("1", StubServer.str(stored, "memberId"));
		assertEquals(url, stored.getAsJsonArray("commentImages").get(0).getAsString());
		// The upload store is keyed by the URL's path after the upload host.
		assertArrayEquals(sent, CommentRoutes.uploaded(url.substring("http://upload.files.example/".length())));
	}

	@Test
	public void aReplyCarriesTheOtherUsersIdAndOwnNameIsNotReplied() {
		logIn();
		open(3, 1);
		openPopup(row(0).findViewById(R.id.art_attack_comment_nickname));
		// Tapping a name sets a reply hint naming that user.
		assertEquals("回复Lily:", ((EditText) inPopup(R.id.art_attack_comment_edit)).getHint().toString());
		((EditText) inPopup(R.id.art_attack_comment_edit)).setText("Mine floats too");

		sendAndWait(2);
		// 101 is Lily's member id; the reply target must be stored with the comment and come back
		// in the list item.
		assertEquals("101", StubServer.str(lastStoredComment(), "atMemberId"));
		assertEquals("Lily", StubServer.str(lastStoredComment(), "atMemberNickname"));
		assertEquals("101", item(0).atMemberId);
		assertEquals("@Lily Mine floats too",
				((TextView) row(0).findViewById(R.id.art_attack_comment_content)).getText().toString());

		// Row 0 is now the user's own comment, and tapping one's own name must not reopen the
		// popup.
		row(0).findViewById(R.id.art_attack_comment_nickname).performClick();
		assertFalse(commentPopup.isShowing());
	}

	@Test
	public void commentingLoggedOutAsksToLogIn() {
		open(4, 1);
		// Logged out, the footer shows a login dialog instead of the comment popup.
		activity.findViewById(R.id.art_attack_comment_footer).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您还没有登录，只有登录后才可评论！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// No popup was ever shown, so the latest popup is null.
		assertEquals(null, popup());
	}

	@Test
	public void aBlankCommentIsNotSent() throws Exception {
		logIn();
		open(4, 1);
		openPopup(activity.findViewById(R.id.art_attack_comment_footer));
		((EditText) inPopup(R.id.art_attack_comment_edit)).setText("   ");
		// The counter ignores surrounding spaces, so three spaces count as 0.
		assertEquals("0/120", ((TextView) inPopup(R.id.art_attack_comment_words)).getText().toString());
		int stored = StubServer.list("comments").size();
		inPopup(R.id.art_attack_comment_send).performClick();
		// The pause gives any request time to reach the server before checking that nothing was
		// stored.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(commentPopup.isShowing());
		assertEquals(stored, StubServer.list("comments").size());
		assertEquals(1, list.getCount());
	}
}
