/*
 * Shows the signed-in user's profile as a list with an avatar header, one row per profile field
 * and a logout footer, and lets the user change the avatar, gender and birthday. The profile is
 * loaded in the background-login callback, and again on each resume when a stored user exists.
 * Every load rebuilds the rows from UserDataConfig. Edits go through updateMember or updateAvatar,
 * which store the returned UserInfo back in UserDataConfig and call showData again. A cropped
 * avatar picture is kept in the file field, shown locally, uploaded, and cleared once the upload
 * succeeds.
 */
package com.pelritor.aphone.ui.settings.user.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.android.common.utils.ImageDeal;
import com.android.common.utils.LogUtils;
import com.android.common.utils.Tools;
import com.google.gson.Gson;
import com.pelritor.aphone.common.api.BackgroundLogin;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.db.IKidsDBHelper;
import com.pelritor.aphone.common.utils.FileUtil;
import com.pelritor.aphone.common.utils.SysToast;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.pelritor.aphone.ui.quiz.test.QuizTestDescriptionActivity;
import com.pelritor.aphone.ui.settings.user.login.LoginActivity;
import com.ralnozo.aphone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class UserProfileActivity extends CustomActionBarActivity implements AdapterView.OnItemClickListener {
	/**
	 * Snapshot of UserDataConfig.getUser() taken in showData; it stays null until the first
	 * showData, and the edit handlers read it without a null check.
	 */
	private UserInfo bean;
	private boolean is_b;
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Null until showData runs, which getCount treats as an empty list.
	 */
	private ArrayList<UserProfileItem> list;
	private UserProfileHeaderView headerView;
	/**
	 * Cropped avatar image waiting for upload; while it is non-null, showUserHead shows this local
	 * file instead of the member image URL.
	 */
	private File file;

	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_user_profile);
		setTitle(getResources().getString(R.string.person_info));
		initView();
		// The rows are filled only when the login succeeds; otherwise onResume fills them if a
		// user is already stored.
		BackgroundLogin.login(this,new PelriTorApiCallBack() {
			@Override
			public void onSuccess(Object data) {
				showData();
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.user_profile_list);
		addListHeader();
		addListFooter();
		// The header and footer are added before setAdapter, which older Android versions require.
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
    }

	private void addListHeader() {
		headerView = (UserProfileHeaderView) LayoutInflater.from(this).inflate(R.layout.user_profile_header, null);
		// Selectable, so clicks on the header reach onItemClick, where they open the picture
		// chooser.
		listView.addHeaderView(headerView, null, true);
	}

	private void addListFooter() {
		View footerView = LayoutInflater.from(this).inflate(R.layout.user_profile_footer, null);
		listView.addFooterView(footerView, null, true);
	}

	private void showUserHead() {
		if (file == null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The rounding radius is the header image view's layout width, so a square view shows
			// a round picture.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().displayer(
					new RoundedBitmapDisplayer(headerView.headImageView.getLayoutParams().width)).build();
			imageLoader.displayImage(bean.getMemberImg(), headerView.headImageView, options);
		} else {
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Calls the loader with a null URI for the same view before setting the local bitmap,
			// so a remote load started earlier for this view does not replace it.
			imageLoader.displayImage(null, headerView.headImageView);
			headerView.headImageView.setImageBitmap(ImageDeal.toRoundBitmap(BitmapFactory.decodeFile(file.getAbsolutePath())));
		}
	}

	private void showData() {
		// Called after login, on resume and after every successful update, so it always shows the
		// latest stored user.
		bean = UserDataConfig.getUser();
		showUserHead();

		// A fresh list replaces the old one, so repeated calls never duplicate rows.
		list = new ArrayList<UserProfileItem>();
		UserProfileItem item = new UserProfileItem();
		item.id = UserProfileItem.ID_NAME;
		item.labelResId = R.string.user_profile_name;
		item.value = bean.getUserName();
		item.showArrow = false;
		list.add(item);

		item = new UserProfileItem();
		item.id = UserProfileItem.ID_TYPE;
		item.labelResId = R.string.user_profile_type;
		item.value = bean.getMemberTypeDisplayString(this);
		item.showArrow = false;
		list.add(item);

		// The valid-date row exists only for VIP members, which shifts every later row by one;
		// onItemClick therefore matches rows by item.id, not by position.
		if(bean.isVIP()){
			item = new UserProfileItem();
			item.id = UserProfileItem.ID_VALID_DATE;
			item.labelResId = R.string.user_profile_valid_date;
			item.value = bean.getValidDate();
			item.showArrow = false;
			list.add(item);
		}
		
		item = new UserProfileItem();
		item.id = UserProfileItem.ID_GENDER;
		item.labelResId = R.string.user_profile_gender;
		item.value = bean.getMemberGenderDisplayString();
		item.showArrow = true;
		list.add(item);
		
		item = new UserProfileItem();
		item.id = UserProfileItem.ID_AGE;
		item.labelResId = R.string.user_profile_age;
		// Appending "" turns the int age into the String that value holds.
		item.value = bean.getAge() + "";
		item.showArrow = true;
		list.add(item);

		item = new UserProfileItem();
		item.id = UserProfileItem.ID_EXPERIENCE;
		item.labelResId = R.string.user_profile_experience;
		item.value = bean.getExperience();
		item.showArrow = false;
		list.add(item);

		item = new UserProfileItem();
		item.id = UserProfileItem.ID_DIFFICULTY;
		item.labelResId = R.string.user_profile_difficulty;
		item.value = bean.getDifficulty();
		// The arrow shows only when no difficulty is set, which matches onItemClick starting the
		// quiz only in that case.
		item.showArrow = Tools.isNull(bean.getDifficulty());
		list.add(item);

		item = new UserProfileItem();
		item.id = UserProfileItem.ID_EMAIL;
		item.labelResId = R.string.user_profile_email;
		item.value = bean.getEmail();
		item.showArrow = false;
		list.add(item);

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onBaseCreate, so showData can run twice on first launch; the null
		// check keeps bean from becoming null.
		if (UserDataConfig.getUser() != null) {
			showData();
		}
	}

	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Positions here exclude the list header; onItemClick uses listView.getItemAtPosition,
			// which accounts for the header.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses recycled row views and their holder, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(UserProfileActivity.this).inflate(R.layout.user_profile_item, null);
				viewHolder = new ViewHolder();
				viewHolder.labelTextView = (TextView) convertView.findViewById(R.id.user_profile_item_label);
				viewHolder.valueTextView = (TextView) convertView.findViewById(R.id.user_profile_item_value);
				viewHolder.arrowView = convertView.findViewById(R.id.user_profile_item_arrow);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			UserProfileItem item = list.get(position);
			// labelResId is a string resource id, so this overload loads the resource text.
			viewHolder.labelTextView.setText(item.labelResId);
			viewHolder.valueTextView.setText(item.value);
			// INVISIBLE rather than GONE keeps the arrow's space, so values line up across rows.
			viewHolder.arrowView.setVisibility(item.showArrow ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}

		class ViewHolder {
			TextView labelTextView;
			TextView valueTextView;
			View arrowView;
		}
	}

	/**
	 * The ID constants identify rows for onItemClick regardless of where a row sits in the list.
	 */
	public class UserProfileItem {
		public static final int ID_NAME = 1;
		public static final int ID_TYPE = 2;
		public static final int ID_VALID_DATE = 3;
		public static final int ID_GENDER = 4;
		public static final int ID_AGE = 5;
		public static final int ID_EXPERIENCE = 6;
		public static final int ID_DIFFICULTY = 7;
		public static final int ID_EMAIL = 8;
		public int id;
		public int labelResId;
		public String value;
		public boolean showArrow;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK){
			return;
		}
		// The gallery and crop requests return a cropped picture, the camera a shot that still needs cropping
		switch (requestCode) {
		case TakePicture.REQUEST_GALLERY:
		case TakePicturePopup.REQUEST_CODE_CROP:
			if(data!=null){
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The picture comes back as a Bitmap in the "data" extra; when there is none,
					// nothing is saved or shown.
					Bitmap photo = extras.getParcelable("data");
					if(photo==null){
						break;
					}
					// Keeps the cropped image in the field so showUserHead and updateAvatar both
					// use the same local file.
					file = TakePicture.saveImage(UserProfileActivity.this,"tmp.jpg",photo);
					showUserHead();
					updateAvatar();
				}
			}
			break;
		case TakePicture.REQUEST_CAMERA:
			if(data!=null){
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo != null) {
						// This local shadows the field, so a raw camera shot is only passed on to
						// cropping and never shown or uploaded.
						File file = TakePicture.saveImage(UserProfileActivity.this,"tmp.jpg",photo);
						TakePicture.cropImage(UserProfileActivity.this,file,TakePicturePopup.REQUEST_CODE_CROP);
					}
				}
			}else{
				// With no result intent, the camera shot is taken from tmp.jpg under FileUtil.PATH
				// and sent to cropping.
				File file = new File(FileUtil.PATH, "tmp.jpg");
				TakePicture.cropImage(UserProfileActivity.this,file,TakePicturePopup.REQUEST_CODE_CROP);
			}
			break;
		}
	}

	private void updateAvatar() {
		// Uploads only after a crop has set file and a user is loaded.
		if(file != null && bean != null){
			IkidsTVCMSApi.updateAvatar(this,new PelriTorApiCallBack() {
				@Override
				public void onSuccess(Object data) {
					// Clearing file makes later showUserHead calls load the refreshed member image
					// URL; if the upload fails, file stays set and the local picture remains
					// shown.
					file = null;
					SysToast.show(UserProfileActivity.this, "头像上传成功");
					Gson g = new Gson();
					// Serializing and parsing again with Gson converts the untyped response into a
					// UserInfo.
					UserInfo pData = g.fromJson(g.toJson(data), UserInfo.class);
					UserDataConfig.setUserInfo(UserProfileActivity.this, pData,null);
					showData();
				}
			}, bean.getMemberId(), file);
		}
	}

	/**
	 * Only non-null arguments are sent; updateMember(null, "1") sends memberId, gender "1" and
	 * deviceType.
	 */
	private void updateMember(final String birthday, final String gender) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("memberId", bean.getMemberId());
		if(birthday!=null){
			map.put("birthday", birthday);
		}
		if(gender!=null){
			map.put("gender", gender);
		}
		map.put("deviceType", "3");
		IkidsTVCMSApi.updateMember(this,new PelriTorApiCallBack() {
			@Override
			public void onSuccess(Object data) {
				Gson g = new Gson();
				UserInfo pData = g.fromJson(g.toJson(data), UserInfo.class);
				UserDataConfig.setUserInfo(UserProfileActivity.this, pData,null);
				showData();
			}
		}, map);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtils.e("position:"+position);
		// Positions count the header and footer; with one header, seven rows and one footer,
		// getCount is 9, so position 0 is the header, 8 is the footer and 1 to 7 are rows.
		if (position < listView.getHeaderViewsCount()) {
			LogUtils.e("header");
			TakePicture.chooseItem(this);
		} else if (position >= listView.getCount() - listView.getFooterViewsCount()) {
			LogUtils.e("footer");
			// Only the negative button runs the logout; the positive button just closes the
			// dialog.
			new AlertDialog.Builder(this).setMessage("是否确定注销").setPositiveButton("取消", null).setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Starts the login screen and finishes this activity, then clears the
							// stored user data and class comments through the application context.
							Intent intent = new Intent(UserProfileActivity.this,LoginActivity.class);
							startActivity(intent);
							finish();
							UserDataConfig.cleanData(getApplicationContext());
							IKidsDBHelper.getInstance(getApplicationContext()).cleanClassComment();
						}
					}).show();
		} else {
			LogUtils.e("item");
			UserProfileItem item = (UserProfileItem) listView.getItemAtPosition(position);
			if (item.id == UserProfileItem.ID_GENDER) {
				updateGender();
			} else if (item.id == UserProfileItem.ID_AGE) {
				updateAge();
			} else if (item.id == UserProfileItem.ID_DIFFICULTY) {
				if(Tools.isNull(bean.getDifficulty())){
					Intent intent = new Intent(this, QuizTestDescriptionActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	private void updateAge() {
		// A missing or unparsable birthday opens the picker on today's date.
		Date date = DateUtils.parse(bean.getBirthday(), "yyyy-MM-dd");
		if(date == null){
			date = new Date();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, the same as the month DatePickerDialog expects.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// No date-set listener; the chosen date is read from the picker in the positive-button
		// handler.
		final DatePickerDialog picker = new DatePickerDialog(this, null, year, month, day);
		// Stops the user from picking a future birthday.
		picker.getDatePicker().setMaxDate(new Date().getTime());
		picker.setCancelable(true);
		picker.setCanceledOnTouchOutside(true);
		picker.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The picker month is zero-based, hence +1; month index 0 with day 5 becomes
				// "-01-05" after zero-padding.
				String birth = String.format("%04d-%02d-%02d", picker.getDatePicker().getYear(), (picker.getDatePicker().getMonth() + 1),
						picker.getDatePicker().getDayOfMonth());
				LogUtils.e("xxxxxxx--"+birth);
				updateMember(birth,null);
			}
		});
		picker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				picker.cancel();
			}
		});
		picker.show();
	}
	
	private void updateGender() {
		View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
		final WheelView wheel = (WheelView) outerView.findViewById(R.id.wheel_view);
		wheel.setVisibleItems(3);
		wheel.setWheelBackground(R.drawable.wheel_bg_holo);
		wheel.setWheelForeground(R.drawable.wheel_val_holo);
		wheel.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
		wheel.setViewAdapter(new GenderAdapter(this));
		// Stored gender 0 selects wheel index 1, and any other value selects index 0. Confirming
		// reverses this, so a stored value other than 0 or 1 is saved as 1.
		if(bean.gender == 0){
			wheel.setCurrentItem(1);
		}else{
			wheel.setCurrentItem(0);
		}
		new AlertDialog.Builder(this)
		.setTitle("性别")
		.setView(outerView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int gender = 1;
				if(wheel.getCurrentItem() == 1){
					gender = 0;
				}
				updateMember(null,gender+"");
			}
		})
		.setNegativeButton("取消", null)
		.show();
	}
	
	private class GenderAdapter extends AbstractWheelTextAdapter {
		/**
		 * The index order must match the gender mapping in updateGender.
		 */
		final String[] array = { "男", "女" };
		protected GenderAdapter(Context context) {
			// NO_RESOURCE here, with the text view id set just after, makes the base adapter put
			// each item's text into wheel_view_item_text.
			super(context, R.layout.wheel_view_item, NO_RESOURCE);
			setItemTextResource(R.id.wheel_view_item_text);
		}
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
		@Override
		public int getItemsCount() {
			return array.length;
		}
		@Override
		protected CharSequence getItemText(int index) {
			return array[index];
		}
	}
}
