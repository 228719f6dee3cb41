/*
 * Shows a paged list of comments for one show video id passed in the launching Intent, and lets a
 * logged-in user post a comment or a reply. Pull-to-refresh and load-more both go through
 * loadData, which fetches PER_PAGE items from the CMS API starting at the nextId cursor, then
 * rebuilds or extends mList, the backing list of the anonymous adapter. Tapping the footer, a
 * nickname or an @mention calls comment, which checks login and shows one shared
 * ArtAttackCommentPopup. When that popup is dismissed while holding a comment, the comment is
 * inserted at the top of mList. Images picked or captured for the popup return through
 * onActivityResult, are downsampled by compressImage and handed to the popup.
 */
package com.pelritor.aphone.ui.artattack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.LogUtils;
import com.android.common.utils.UnitConverter;
import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.Comment;
import com.pelritor.aphone.common.api.cms.bean.CommentListData;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.FileUtil;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.pelritor.aphone.ui.settings.user.login.LoginActivity;
import com.pelritor.aphone.ui.settings.user.profile.TakePicturePopup;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.ralnozo.aphone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArtAttackCommentActivity extends CustomActionBarActivity {
	
	/**
	 * Page size sent with every getComments request.
	 */
	private static final int PER_PAGE = 10;
	/**
	 * Intent extra key carrying the show video id as a long; launch writes it and onCreate reads
	 * it back.
	 */
	public static final String EXTRA_SHOW_VIDEO = "showVideo";

	private PullToRefreshLayout swipeToLoadLayout;
	private PullableListView mListView;
	/**
	 * Cursor for the next page, taken from the last successful response; refresh ignores it and
	 * asks from 0.
	 */
	private long nextId = 0;
	private long mShowVideoId;
	private View footer;
	/**
	 * Created on the first comment call that passes the checks and reused afterwards;
	 * onActivityResult writes picked images into it.
	 */
	private ArtAttackCommentPopup mCommentPopup;
	private ImageView mHeadImageView;
	
	public static void launch(Activity context, long showVideoId) {
		Intent intent = new Intent(context, ArtAttackCommentActivity.class);
		intent.putExtra(EXTRA_SHOW_VIDEO, showVideoId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_art_attack_comment);
		setTitle("评论");
		// The id defaults to 0 when the extra is absent.
		mShowVideoId = getIntent().getLongExtra(EXTRA_SHOW_VIDEO, 0);
		swipeToLoadLayout = (PullToRefreshLayout) findViewById(R.id.swipeToLoadLayout);
		// Refresh reloads from the first page and replaces the list; load-more appends the page
		// after nextId.
		swipeToLoadLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				loadData(true);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				loadData(false);
			}
		});
		mListView = (PullableListView) findViewById(R.id.swipe_target);
		mListView.setAdapter(mAdapter);
		footer = findViewById(R.id.art_attack_comment_footer);
		footer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null target means a plain comment rather than a reply to a user.
				comment(null);
			}
		});
		mHeadImageView = (ImageView) footer
				.findViewById(R.id.art_attack_comment_head);
		// Triggers the first load through the refresh listener, so the first page is fetched
		// without a manual pull.
		swipeToLoadLayout.autoRefresh();
	}
	
	/**
	 * Opens the comment popup, optionally aimed at user as a reply. Stops when not logged in,
	 * where checkLogin shows a prompt, and also when user is the current member, so tapping your
	 * own name does nothing.
	 */
	private void comment(UserInfo user) {
		if (!checkLogin()) {
			return;
		}
		String memberId = UserDataConfig.getInstance(this).getMemberId();
		if (user != null && memberId.equals(user.memberId)) {
			return;
		}
		// Its dismiss listener takes the comment left in the popup's comment field, puts it at
		// index 0 so it shows first, and clears the field so the same comment is not added again
		// on the next dismiss.
		if (mCommentPopup == null) {
			mCommentPopup = new ArtAttackCommentPopup(this, footer,
					mShowVideoId);
			mCommentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					if (mCommentPopup.comment != null) {
						mList.add(0, mCommentPopup.comment);
						mAdapter.notifyDataSetChanged();
						mCommentPopup.comment = null;
					}
				}
			});
		}
		mCommentPopup.show();
		mCommentPopup.setAtUser(user);
	}
	
	/**
	 * Backing list for mAdapter; a refresh clears it, load-more appends, and comments left by the
	 * popup are inserted at the front.
	 */
	private List<Comment> mList = new ArrayList<>();
	
	BaseAdapter mAdapter = new BaseAdapter() {
		
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder itemView;
			// A new row is inflated and its child views cached in a ViewHolder tag; recycled rows
			// reuse the cached views.
			if (convertView == null) {
				itemView = new ViewHolder();
				convertView = LayoutInflater.from(ArtAttackCommentActivity.this).inflate(R.layout.art_attack_comment_item, null);
				itemView.coverImgView = (ImageView) convertView.findViewById(R.id.art_attack_comment_head);
				itemView.nicknameTextView = (TextView) convertView.findViewById(R.id.art_attack_comment_nickname);
				itemView.timeTextView = (TextView) convertView.findViewById(R.id.art_attack_comment_time);
				itemView.contentTextView = (TextView) convertView.findViewById(R.id.art_attack_comment_content);
				itemView.imageView = (ImageView) convertView.findViewById(R.id.art_attack_comment_image);
				itemView.topDividerView = convertView.findViewById(R.id.art_attack_comment_divider_top);
				itemView.bottomDividerView = convertView.findViewById(R.id.art_attack_comment_divider_bottom);
				convertView.setTag(itemView);
			} else {
				itemView = (ViewHolder) convertView.getTag();
			}
			
			// Dividers are reset first because a recycled row keeps the old state. The top divider
			// then shows on every row but the first, and the bottom divider only on the last; with
			// three comments, row 0 has none on top and row 2 has both.
			itemView.topDividerView.setVisibility(View.GONE);
			itemView.bottomDividerView.setVisibility(View.GONE);
			if (position >0 ) {
				itemView.topDividerView.setVisibility(View.VISIBLE);
			}
			if (position == getCount() - 1) {
				itemView.bottomDividerView.setVisibility(View.VISIBLE);
			}
			
			Comment item = (Comment) getItem(position);
			//head
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The avatar's corner radius equals its layout width in pixels.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory()
					.cacheOnDisc()
					.displayer(
							new RoundedBitmapDisplayer(itemView.coverImgView
									.getLayoutParams().width)).build();
			imageLoader.displayImage(item.memberImage, itemView.coverImgView,
					options);
			//nickname
			itemView.nicknameTextView.setText(item.memberNickname);
			// The tag holds a UserInfo so a nickname tap starts a reply to the comment's author.
			UserInfo user = new UserInfo();
			user.memberId = item.memberId;
			user.nickname = item.memberNickname;
			itemView.nicknameTextView.setTag(user);
			itemView.nicknameTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comment((UserInfo) v.getTag());
				}
			});
			//time
			itemView.timeTextView.setText(item.timeAgo);
			//content
			String content = item.content;
			// With no @target, empty content hides the text view; visibility is set in both
			// branches because rows are recycled.
			if (TextUtils.isEmpty(item.atMemberId)) {
				if (TextUtils.isEmpty(content)) {
					itemView.contentTextView.setVisibility(View.GONE);
				} else {
					itemView.contentTextView.setVisibility(View.VISIBLE);
				}
				itemView.contentTextView.setText(content);
			} else {
				itemView.contentTextView.setVisibility(View.VISIBLE);
				UserInfo atUser = new UserInfo();
				atUser.memberId = item.atMemberId;
				atUser.nickname = item.atMemberNickname;
				itemView.contentTextView.setTag(atUser);
				// The spans cover only the prefix "@nickname ". For nickname "Amy" the prefix
				// "@Amy " has length 5, so characters 0–4 are coloured, clickable and not
				// underlined, while the comment text after them stays plain.
				String userString = "@" + item.atMemberNickname + " ";
				content = userString + content;
				SpannableString spannableString = new SpannableString(content);
				spannableString.setSpan(new ClickableSpan() {
					public void onClick(View widget) {
						// widget is the content TextView, whose tag holds the @target user set
						// above.
						comment((UserInfo) widget.getTag());
					}
				}, 0, userString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(0xff00bab8), 0, userString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new NoUnderlineSpan(), 0, userString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				itemView.contentTextView.setText(spannableString);
				// The ClickableSpan only receives taps when a LinkMovementMethod is set.
				itemView.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
			}
			//image
			if (item.commentImages != null && !item.commentImages.isEmpty()) {
				itemView.imageView.setVisibility(View.VISIBLE);
				// Clearing the bitmap and resetting the height to wrap_content drops the image and
				// size left by a recycled row before the new image arrives.
				itemView.imageView.setImageBitmap(null);
				itemView.imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				itemView.imageView.requestLayout();
				String imageUrl = item.commentImages.get(0);
				ImageLoader.getInstance().displayImage(imageUrl, itemView.imageView, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, final View view,
							final Bitmap loadedImage) {
						// Posting runs the sizing on the view's message queue after pending
						// layout, so getWidth gives the laid-out width.
						view.post(new Runnable() {
							public void run() {
								int bW = loadedImage.getWidth();
								int bH = loadedImage.getHeight();
								int vW = view.getWidth();
								int vH = UnitConverter.dip2px(view.getContext(), 225.0F);
								float wScale = ((float) vW) / bW;
								float hScale = ((float) vH) / bH;
								// The smaller scale fits the image into both the view width and a
								// 225dp height cap while keeping its aspect ratio. For example, a
								// 1000x500 image in a 500px-wide view with a 675px cap (225dp at
								// 3x density) gives wScale 0.5 and hScale 1.35, so scale 0.5 and
								// height 250.
								float scale = Math.min(wScale, hScale);
								int finalImageHeight = (int) (bH * scale);
								
								ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
								layoutParams.height = finalImageHeight;
								view.requestLayout();
							}
						});
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
				// The tag stores the URL, so a tap opens ImageDetailActivity with this one image
				// at index 0.
				itemView.imageView.setTag(imageUrl);
				itemView.imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ArrayList<String> imgUrls = new ArrayList<>();
						imgUrls.add((String) v.getTag());
						ImageDetailActivity.launch(ArtAttackCommentActivity.this, 0, imgUrls);
					}
				});
			} else {
				itemView.imageView.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(null, itemView.imageView);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			private ImageView coverImgView;
			private TextView nicknameTextView;
			TextView timeTextView;
			TextView contentTextView;
			ImageView imageView;
			View topDividerView;
			View bottomDividerView;
		}
	};
	
	/**
	 * Shows the footer avatar. It is cleared when logged out, left unchanged when logged in
	 * without stored user info, and otherwise loaded with rounded corners like the list avatars.
	 * Because onResume calls it, it reflects a login made in LoginActivity.
	 */
	private void showHead() {
		if (!UserDataConfig.getInstance(this).isLogin()) {
			ImageLoader.getInstance().displayImage(null, mHeadImageView);
			return;
		}
		UserInfo bean = UserDataConfig.getInstance(this).getUserInfo();
		if (bean == null) {
			return;
		}
		String url = bean.memberImage;
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(
						new RoundedBitmapDisplayer(mHeadImageView
								.getLayoutParams().width)).build();
		imageLoader.displayImage(url, mHeadImageView, options);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showHead();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only logs the new configuration.
		LogUtils.e("newConfig:" + newConfig);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK results with one of the two image request codes are handled. A gallery
		// pick is resolved from its content Uri to a file, while a camera shot is read from the
		// fixed temp file under FileUtil.PATH. In both cases the file is downsampled before the
		// popup gets it.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TakePicturePopup.REQUEST_CODE_GET_IMAGE) {// 相册
				if (data != null) {
					Uri uri = data.getData();
					// 获取到的图片路径
					File file = TakePicturePopup.getFileFromUri(uri, this);
					mCommentPopup.setImageFile(compressImage(file));
				}
			} else if (requestCode == TakePicturePopup.REQUEST_CODE_IMAGE_CAPTURE) {// 拍照
				File tmpFile = new File(FileUtil.PATH, TakePicturePopup.TMP_FILE);
				mCommentPopup.setImageFile(compressImage(tmpFile));
			}
		}
	}
	
	/**
	 * Decodes input in two passes: bounds only to read the size, then the pixels with a
	 * power-of-two sample size. It saves the result through TakePicturePopup.saveImage under
	 * TMP_FILE and returns null for null input.
	 */
	private File compressImage(File input) {
		if (input == null) {
			return null;
		}
		int MAX_WIDTH = 1080;
		int MAX_HEIGHT = 1920;
		// 获取这个图片的宽和高
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(input.getAbsolutePath(), options);
		int w = options.outWidth;
		int h = options.outHeight;
		int sampleSize = 1;
		// Halve both sides until they fit 1080x1920; e.g. 4000x3000 takes two halvings to
		// 1000x750 with sampleSize 4. A side exactly equal to the limit needs no halving.
		while (h > MAX_HEIGHT || w > MAX_WIDTH) {
			h /= 2;
			w /= 2;
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(input.getAbsolutePath(),
				options);
		return TakePicturePopup.saveImage(this, TakePicturePopup.TMP_FILE, bitmap);
	}
	
	/**
	 * Returns true when logged in. Otherwise it shows a non-cancelable dialog and returns false at
	 * once, without waiting for the choice. Both buttons log an analytics event naming the chosen
	 * path, and only the login button opens LoginActivity.
	 */
	private boolean checkLogin() {
		if (!UserDataConfig.getInstance(this).isLogin()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage("您还没有登录，只有登录后才可评论！");
			builder.setCancelable(false);
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("EnterLoginPageMethods", "取消");
					MobclickAgent.onEvent(ArtAttackCommentActivity.this,
							"MDCC_20160330_011", map);
				}
			});
			builder.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ArtAttackCommentActivity.this, LoginActivity.class);
					startActivityForResult(intent, 0);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("EnterLoginPageMethods", "从评论页面进入登录页面");
					MobclickAgent.onEvent(ArtAttackCommentActivity.this,
							"MDCC_20160330_011", map);
				}
			});
			builder.show();
			return false;
		}
		return true;
	}
	
	/**
	 * Refresh asks from cursor 0 and load-more passes the saved nextId. Each outcome finishes both
	 * the refresh and the load-more indicator, since the callback does not track which gesture
	 * started it.
	 */
	private void loadData(final boolean refresh) {
		long tempNextId = refresh ? 0 : nextId;
		IkidsTVCMSApi.getComments(this,
				UserDataConfig.getInstance(this).getMemberId(), mShowVideoId,
				tempNextId, PER_PAGE, false, new PelriTorApiCallBack() {
					@Override
					public boolean onFailure(int statusCode, Throwable error,
							String content) {
						swipeToLoadLayout.refreshFinish(PullToRefreshLayout.FAIL);
						swipeToLoadLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return false;
					}
					@Override
					public void onSuccess(Object data) {
						swipeToLoadLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						swipeToLoadLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						Gson gson = new Gson();
						// The callback's untyped data is serialised back to JSON and parsed as
						// CommentListData to get typed fields.
						CommentListData bean = gson.fromJson(gson.toJson(data), CommentListData.class);
						nextId = bean.nextId;
						// The list is cleared only after a successful response, so a failed
						// refresh keeps showing the old comments.
						if (refresh) {
							mList.clear();
						}
						// A nextId of 0 or less means there is no further page, so load-more is
						// turned off.
						if (nextId > 0) {
							swipeToLoadLayout.setLoadMoreEnabled(true);
						} else {
							swipeToLoadLayout.setLoadMoreEnabled(false);
						}
						List<Comment> list = bean.commentsList;
						if (list != null) {
							mList.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
					}
		});
	}
}
