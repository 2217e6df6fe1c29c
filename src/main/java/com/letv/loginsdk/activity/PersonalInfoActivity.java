/*
 * Shows and edits a signed-in user's profile: nickname, gender, birthday, area and avatar, plus
 * rows for changing the password, viewing login records and logging out. onCreate wraps the layout
 * in a loading container, then initView reads the "uid" extra and binds views, and setupViews
 * wires every row to onClick and starts the profile fetch. Each picker row dims the screen with
 * paddingView and opens a popup. The popup's callback sends a per-field update request, and the
 * label changes only when that request succeeds. Avatar changes go through onActivityResult, from
 * gallery or camera to cropping to upload, and onSuccess reloads the image. The static launchMode
 * set by the start methods decides which rows and buttons setupViews shows.
 */
package com.letv.loginsdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenromex.login.network.api.AvatarUploader;
import com.zenromex.login.network.api.AvatarUploader.UploadListener;
import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.api.UploadCallback;
import com.zenromex.login.network.bean.AreaBean;
import com.zenromex.login.network.bean.CountryAreaBeanList;
import com.zenromex.login.network.bean.PersonalInfoBean;
import com.zenromex.login.network.bean.UpdateUserInfoBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.parser.AreaParser;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.request.JsonBeanRequest;
import com.zenromex.login.network.request.SsoUrlBuilder;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.util.ImageLoader;
import com.zenromex.login.network.util.ImageLoader.BitmapCallback;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.util.NetworkUtils;
import com.zenromex.login.network.volley.VolleyManager;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyRequest.RequestManner;
import com.zenromex.login.network.volley.VolleyResponse.CacheResponseState;
import com.zenromex.login.network.volley.VolleyResponse.NetworkResponseState;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.letv.loginsdk.ZenroMexLoginSdkFactory;
import com.letv.loginsdk.R;
import com.letv.loginsdk.activity.webview.WebViewNavigator;
import com.letv.loginsdk.callback.DialogClickListener;
import com.letv.loginsdk.config.LoginConfig;
import com.letv.loginsdk.util.PhoneUtils;
import com.letv.loginsdk.util.StatisticsReporter;
import com.letv.loginsdk.util.ToastUtils;
import com.letv.loginsdk.view.AreaPickerWindow;
import com.letv.loginsdk.view.BirthdayPickerWindow;
import com.letv.loginsdk.view.CircleImageView;
import com.letv.loginsdk.view.CommonDialog;
import com.letv.loginsdk.view.GenderPickerWindow;
import com.letv.loginsdk.view.HeadPicPopupWindow;
import com.letv.loginsdk.view.PublicLoadLayout;

import java.util.Calendar;

/**
 * Description: 个人信息详情
 */
public class PersonalInfoActivity extends Activity implements
		ActivityCompat.OnRequestPermissionsResultCallback, OnClickListener,
		OnDismissListener, UploadListener {
	// 99: 普通启动; 88: 显示跳过按钮和更新按钮
	public static int launchMode = 99;

	/**
	 * Stays null until a cache response succeeds; the password row checks it before reading the
	 * mobile and email.
	 */
	private PersonalInfoBean personalInfo;

	/**
	 * Created in onCreate before initView runs, because loadPersonalInfo calls show on it from
	 * inside setupViews.
	 */
	private PublicLoadLayout loadLayout;

	/**
	 * Last cropped avatar bitmap, kept after it is saved to a file for upload.
	 */
	private Bitmap headBitmap;

	private RelativeLayout addressAreaLayout;

	private RelativeLayout genderLayout;

	private RelativeLayout birthdayLayout;

	private ImageView backButton;

	private CircleImageView headImageView;

	private TextView genderView;

	private TextView areaView;

	private TextView birthdayView;

	private LinearLayout rootLayout;

	/**
	 * Dimming overlay shown while a popup is open; onDismiss, onActivityResult, the picker
	 * callbacks and onResume hide it.
	 */
	private TextView paddingView;

	/**
	 * Read from the "uid" extra; every profile read and update request in this class sends it.
	 */
	private String uid;

	/**
	 * Replaced on each avatar tap. onActivityResult and onRequestPermissionsResult call into it,
	 * so those paths rely on the avatar popup having been opened in this instance.
	 */
	private HeadPicPopupWindow photoPopupWindow;

	/**
	 * Area list used by the area picker; null until loadAreaList succeeds, after which later taps
	 * reuse it without refetching.
	 */
	private AreaBean areaBean;

	private RelativeLayout nicknameLayout;

	private RelativeLayout modifyPasswordLayout;

	private RelativeLayout logoutLayout;

	private RelativeLayout loginRecordLayout;

	private TextView nickNameView;

	private TextView logoutLine;

	private TextView logoutBottomLine;

	private TextView modifyPasswordLine;

	private TextView modifyPasswordBottomLine;

	private TextView skipView;

	private Button updateButton;

	private void initView() {
		// getExtras() must be non-null; both start methods put "uid" and "sso_token", and only
		// "uid" is read here.
		uid = getIntent().getExtras().getString("uid");

		// Requests the country area list with a listener whose result this activity does not use.
		LoginApi.getInstance().getCountryArea(
				new NoOpResponseListener<CountryAreaBeanList>());
		modifyPasswordLayout = (RelativeLayout) findViewById(R.id.modify_password_layout);
		modifyPasswordLine = (TextView) findViewById(R.id.modify_password_layout_line);

		modifyPasswordBottomLine = (TextView) findViewById(R.id.modify_password_layout_bottomline);

		logoutLayout = (RelativeLayout) findViewById(R.id.logout_layout);
		logoutLine = (TextView) findViewById(R.id.logout_layout_line);

		logoutBottomLine = (TextView) findViewById(R.id.logout_layout_bottomline);

		nicknameLayout = (RelativeLayout) findViewById(R.id.nickname_layout);

		nickNameView = (TextView) findViewById(R.id.nick_name);

		genderView = (TextView) findViewById(R.id.gender_textview);

		birthdayView = (TextView) findViewById(R.id.birthday_textview);

		areaView = (TextView) findViewById(R.id.area_textview);
		headImageView = (CircleImageView) findViewById(R.id.head_iamgeview);
		genderLayout = (RelativeLayout) findViewById(R.id.gender_layout);
		rootLayout = (LinearLayout) findViewById(R.id.personal_info_activity);
		addressAreaLayout = (RelativeLayout) findViewById(R.id.address_area_layout);
		birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_layout);
		backButton = (ImageView) findViewById(R.id.btn_back);
		paddingView = (TextView) findViewById(R.id.personal_padding_tv);
		skipView = (TextView) findViewById(R.id.skip_tv);
		updateButton = (Button) findViewById(R.id.update_userinfo_btn);

		loginRecordLayout = (RelativeLayout) findViewById(R.id.personal_login_record_layout);
		// Must run after every findViewById above, since it attaches listeners to these fields and
		// changes their visibility.
		setupViews();
	}

	/**
	 * 启动个人信息界面
	 */

	public static void start2(Activity activity, String uid, String token) {
		// An empty uid or token only shows a toast; nothing is launched and launchMode keeps its
		// previous value. Request code 0 lets the caller receive results such as 251 after logout.
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
			ToastUtils
					.showToast(activity, R.string.bring_paramers_error);
			return;
		}
		launchMode = 99;
		Intent intent = new Intent(activity, PersonalInfoActivity.class);
		Bundle b = new Bundle();
		b.putString("uid", uid);
		b.putString("sso_token", token);
		intent.putExtras(b);
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * 启动个人信息界面，显示跳过按钮
	 */
	public static void startWithSkip(Activity activity, String uid,
			String token, int from) {
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
			ToastUtils
					.showToast(activity, R.string.bring_paramers_error);
			return;
		}
		// Mode 88 makes setupViews show the skip and update buttons and hide the password and
		// logout rows.
		launchMode = 88;
		Intent intent = new Intent(activity, PersonalInfoActivity.class);
		Bundle b = new Bundle();
		b.putString("uid", uid);
		b.putString("sso_token", token);
		intent.putExtras(b);
		activity.startActivityForResult(intent, 0);
	}

	private void updateArea(final String province, final String city) {

		// Every field edit enables and restyles the update button before the request result is
		// known.
		updateButton.setEnabled(true);
		updateButton.setBackgroundResource(R.drawable.letvloginsdk_btn_blue_selecter);
		updateButton.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
		LoginApi.getInstance().updateUserArea(uid, province, city,
				new NoOpResponseListener<UpdateUserInfoBean>() {

					@Override
					public void onNetworkResponse(
							VolleyRequest<UpdateUserInfoBean> request,
							UpdateUserInfoBean response, UrlConfigBean config,
							NetworkResponseState state) {

						if (state != NetworkResponseState.SUCCESS) {
							ToastUtils.showToast(PersonalInfoActivity.this,
									R.string.net_no);
						} else {
							// The label changes only on success; on failure the old text stays and
							// a network toast is shown.
							areaView.setText(province + " " + city);
						}
					}
				});

	}

	/**
	 * Compares year, then month, then day, so the first unequal part decides. Calendar.MONTH is
	 * zero-based, hence the +1 to match the picker's 1-based month. If today is the 10th of the
	 * current month, picking the 10th returns true and the 11th returns false. Each part must be
	 * numeric, or parseInt throws NumberFormatException.
	 */
	private boolean isDateNotAfterToday(String[] dates) {
		Calendar rightNow = Calendar.getInstance();
		int year = rightNow.get(Calendar.YEAR);
		int month = rightNow.get(Calendar.MONTH) + 1;
		int date = rightNow.get(Calendar.DATE);
		int selectYear = Integer.parseInt(dates[0]);
		int selectMonth = Integer.parseInt(dates[1]);
		int selectDate = Integer.parseInt(dates[2]);
		if (selectYear < year) {
			return true;
		} else if (selectYear == year) {
			if (selectMonth < month) {
				return true;
			} else if (selectMonth == month) {
				if (selectDate <= date) {
					return true;
				}
			}
		}

		return false;
	}

	private void setupViews() {
		modifyPasswordLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		addressAreaLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		headImageView.setOnClickListener(this);
		skipView.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		// Starts disabled with the inactive background; the update methods and the nickname tap
		// re-enable it.
		updateButton.setEnabled(false);
		loginRecordLayout.setOnClickListener(this);
		updateButton.setBackgroundResource(R.drawable.letvloginsdk_btn_enable);
		// When this flag is false, the logout rows keep the visibility the layout gives them.
		if (LoginConfig.captchaEnabled) {
			logoutLayout.setVisibility(View.VISIBLE);
			logoutLine.setVisibility(View.VISIBLE);
			logoutBottomLine.setVisibility(View.VISIBLE);
		}
		// Checked after the flag above so that mode 88 hides the logout rows even if the flag just
		// showed them.
		if (launchMode == 88) {
			skipView.setVisibility(View.VISIBLE);
			updateButton.setVisibility(View.VISIBLE);
			modifyPasswordLayout.setVisibility(View.GONE);
			modifyPasswordLine.setVisibility(View.GONE);
			modifyPasswordBottomLine.setVisibility(View.GONE);
			logoutLayout.setVisibility(View.GONE);
			logoutLine.setVisibility(View.GONE);
			logoutBottomLine.setVisibility(View.GONE);
		}

		// The login record row stays only when PhoneUtils reports a CN country.
		if (!PhoneUtils.isCnCountry()) {
			loginRecordLayout.setVisibility(View.GONE);
		}

		loadPersonalInfo();
	}
	
	private void updateGender(final String gender) {
		
		// Defaults to 1. Only the exact women label sends 2, so picking the men label, or any
		// other text, sends 1.
		int gd = 1;
		
		updateButton.setEnabled(true);
		updateButton.setBackgroundResource(R.drawable.letvloginsdk_btn_blue_selecter);
		updateButton.setTextColor(getResources().getColor(R.color.letv_color_ffffff));

		if (gender.equals(getString(R.string.personalinfo_women))) {

			gd = 2;
		}

		LoginApi.getInstance().updateUserGender(uid, gd,
				new NoOpResponseListener<UpdateUserInfoBean>() {

					@Override
					public void onNetworkResponse(
							VolleyRequest<UpdateUserInfoBean> request,
							UpdateUserInfoBean response, UrlConfigBean config,
							NetworkResponseState state) {

						if (state != NetworkResponseState.SUCCESS) {
							ToastUtils.showToast(PersonalInfoActivity.this,
									R.string.net_no);
						} else {
							genderView.setText(gender);
						}
					}
				});

	}

	private void loadPersonalInfo() {
		// The loader is hidden only inside the cache callback below.
		loadLayout.show(false, "");
		LoginApi.getInstance().getUserInfoByUid(uid,
				new NoOpResponseListener<PersonalInfoBean>() {
					// Only the cache callback is overridden, so the loader is hidden and the
					// fields filled only when it fires.
					@Override
					public void onCacheResponse(
							VolleyRequest<PersonalInfoBean> request,
							PersonalInfoBean response, UrlConfigBean config,
							CacheResponseState state) {

						loadLayout.hide();

						if (state == CacheResponseState.SUCCESS) {

							if (response != null) {
								personalInfo = response;
								if (!TextUtils.isEmpty(response.getNickname())) {
									nickNameView
											.setText(response.getNickname());
								}

								// Gender codes 2 and 1 map to the women and men labels; any other
								// code leaves the layout's default text.
								if (response.getGender() == 2) {
									genderView
											.setText(
													PersonalInfoActivity.this
															.getString(R.string.personalinfo_women));
								} else if (response.getGender() == 1) {
									genderView
											.setText(
													PersonalInfoActivity.this
															.getString(R.string.personalinfo_men));
								}

								// A birthday equal to the text "null" is treated the same as an
								// empty one and leaves the label unchanged.
								if (!TextUtils.isEmpty(response.getBirthday())
										&& !"null".equals(response
												.getBirthday())) {
									birthdayView.setText(response.getBirthday());
								}

								// Any address containing "null", such as a province followed by
								// "null", shows the no-data text instead.
								if (TextUtils.isEmpty(response.getAddress())
										|| response.getAddress().contains(
												"null")) {
									areaView.setText(R.string.personalinfo_no_data);
								} else {
									areaView.setText(response.getAddress());
								}

								// Loads asynchronously; a null bitmap keeps the current image.
								ImageLoader.getInstance().loadImage(
										response.getPicture(),
										new BitmapCallback() {

											@Override
											public void onBitmapLoaded(
													Bitmap bitmap) {

												if (bitmap != null) {
													headImageView
															.setImageBitmap(bitmap);
												}
											}
										});

							}
						} else {
							// Any cache state other than SUCCESS shows the network toast.
							ToastUtils.showToast(PersonalInfoActivity.this,R.string.net_no);
						}

					}
				});
	}

	private void updateBirthday(final String birthday) {
		updateButton.setEnabled(true);
		updateButton.setBackgroundResource(R.drawable.letvloginsdk_btn_blue_selecter);
		updateButton.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
		LoginApi.getInstance().updateUserBirthday(uid, birthday,
				new NoOpResponseListener<UpdateUserInfoBean>() {
					@Override
					public void onNetworkResponse(
							VolleyRequest<UpdateUserInfoBean> request,
							UpdateUserInfoBean response, UrlConfigBean config,
							NetworkResponseState state) {
						// Only SUCCESS updates the label; every other state shows the network
						// toast.
						switch (state) {
						case SUCCESS:
							Logger.log("updateBirthday success ");
							birthdayView.setText(birthday);
							break;
						default:
							ToastUtils.showToast(PersonalInfoActivity.this,
									R.string.net_no);
							break;
						}
					}
				});
	}

	private void showAreaPicker() {
		// Shown before the picker opens; the result callback and onDismiss hide it again.
		paddingView.setVisibility(View.VISIBLE);
		AreaPickerWindow adp = new AreaPickerWindow(areaBean,
				PersonalInfoActivity.this, new UploadCallback() {
					@Override
					public void onResult(String province, String city) {
						Logger.log("YDD getAddressArea  == " + province
								+ "  city ==" + city);
						paddingView.setVisibility(View.GONE);
						// An empty province means nothing was picked, so no request is sent.
						if (!TextUtils.isEmpty(province)) {
							updateArea(province, city);
						}
					}
				});
		adp.show(rootLayout);
		// Hides the overlay when the picker closes without a pick.
		adp.setOnDismissListener(this);
	}

	private void loadAreaList() {
		// NETWORK_ONLY skips the cache. The caller shows the loader, and every state hides it.
		// Success with a body stores the list and opens the picker. Only the two network-error
		// states show a toast; other failures are silent.
		new JsonBeanRequest<AreaBean>(AreaBean.class)
		.setManner(RequestManner.NETWORK_ONLY)
			.setUrl(SsoUrlBuilder.getInstance().getAreaUrl()).setParser(new AreaParser())
			.setListener(new NoOpResponseListener<AreaBean>() {
				@Override
				public void onNetworkResponse(
						VolleyRequest<AreaBean> request,
						AreaBean response, UrlConfigBean config,
						NetworkResponseState state) {
					Logger.log("YDD AreaParser NetworkResponseState== " + state);
					loadLayout.hide();
					if (state == NetworkResponseState.SUCCESS) {
						if (response != null) {
							loadLayout.hide();
							areaBean = response;
							showAreaPicker();
						}
					} else if (state == NetworkResponseState.NETWORK_ERROR
							|| state == NetworkResponseState.NETWORK_NOT_AVAILABLE) {
						ToastUtils.showToast(
								PersonalInfoActivity.this, R.string.net_no);
					}
				}

			}).send();
	}

	@Override
	public void onSuccess(int status, String url) {
		// Only status 1, an avatar change, is handled; the image is reloaded from the returned
		// url, and other statuses are ignored.
		if (status == 1) {// 修改头像
			Logger.log("YDD", "updateHeadSuccess status == " + status);
			ImageLoader.getInstance().loadImage(url, new BitmapCallback() {

				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					if (bitmap != null) {
						headImageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	@Override
	public void onFailure(String msg) {
		// Prefers the uploader's message and falls back to the generic failure text when the
		// message is empty.
		String ts = !TextUtils.isEmpty(msg) ? msg : getResources().getString(
				R.string.personalinfo_update_head_image_failure);
		ToastUtils.showToast(this, ts);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results return before hiding the overlay; onResume hides it when the activity
		// comes back.
		if (resultCode == RESULT_CANCELED)
			return;

		paddingView.setVisibility(View.GONE);
		Uri uri = null;
		switch (requestCode) {
		// Codes 3, 4 and 5 are handled here as the gallery, camera and crop results. A gallery
		// pick passes its uri on to cropping.
		case 3: // 相册选图
			if (data == null)
				return;
			uri = data.getData();
			photoPopupWindow.cropImage(uri);
			break;
		case 4: // 拍照
			Logger.log("YDD 头像上传 拍照 =1= "
					+ HeadPicPopupWindow.TEMP_IMAGE_URI);
			// Prefers the popup's static temp uri. If it is null, the camera's "data" thumbnail is
			// saved to a file and cropped instead. With no extras at all, an error toast is shown
			// and nothing is cropped.
			uri = HeadPicPopupWindow.TEMP_IMAGE_URI;
			if (uri == null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap bitmap = (Bitmap) bundle.get("data"); // 头像bitmap
					String savePath = photoPopupWindow.saveBitmap(bitmap);
					uri = Uri.parse(savePath);
				} else {
					Toast.makeText(getApplicationContext(), "err****",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			photoPopupWindow.cropImage(uri);
			break;
		case 5: // 裁剪后上传
			if (data == null)
				return;
			if (data != null) {
				// The cropped bitmap from the "data" extra is saved to a file, and the path is
				// handed to AvatarUploader with this activity as listener. onSuccess or onFailure
				// then reports the outcome.
				headBitmap = (Bitmap) data.getParcelableExtra("data"); // 头像bitmap
				String savePath = photoPopupWindow.saveBitmap(headBitmap); // 保存到文件
				Logger.log("YDD 头像上传  path == " + savePath);
				new AvatarUploader(SsoUrlBuilder.getInstance()
						.getUploadAvatarUrl(), savePath, this);
			}
			break;
		default:
			// For any other request code, a result code of 4096 closes this screen.
			if (resultCode == 4096) {
				finish();
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity, and every branch returns, so only one action runs per
		// click.
		if (v == nicknameLayout) {
			
			// Each editing row checks the network first and stops with a toast when it is offline.
			if (!NetworkUtils.isNetworkAvailable()) {
				ToastUtils.showToast(this, R.string.net_no);
				return;
			}
			StatisticsReporter.reportClickEvent(GlobalConfig.userAgent+"_page_userinfo_click_Nickname");
			updateButton.setEnabled(true);
			updateButton.setBackgroundResource(R.drawable.letvloginsdk_btn_blue_selecter);
			updateButton.setTextColor(getResources().getColor(R.color.letv_color_ffffff));
			ModifyNickNameActivity.start((String) nickNameView.getText(), uid,
					PersonalInfoActivity.this);
			return;
		}
		if (v == modifyPasswordLayout) {
			if (!NetworkUtils.isNetworkAvailable()) {
				ToastUtils.showToast(this, R.string.net_no);
				return;
			}
			
			StatisticsReporter.reportClickEvent(GlobalConfig.userAgent+"_page_userinfo_click_ResetPassword");

			// A null profile means the load did not succeed, so the network toast is shown instead
			// of the password page.
			if (personalInfo == null) {
				ToastUtils.showToast(this, R.string.net_no);
				return;
			}

			// An account with neither a mobile number nor an email gets the third-party tip;
			// otherwise the password page opens with the stored SSO token.
			if (TextUtils.isEmpty(personalInfo.getMobile())
					&& TextUtils.isEmpty(personalInfo.getEmail())) {
				ToastUtils.showToast(this, R.string.third_part_login_tip);
			} else {
				WebViewNavigator.openModifyPassword(PersonalInfoActivity.this,
						LoginPrefs.getInstance().getSsoToken());
			}
			return;
		}
		if (v == addressAreaLayout) {
			if (!NetworkUtils.isNetworkAvailable()) {
				ToastUtils.showToast(this, R.string.net_no);
				return;
			}
			// The area list is fetched only while areaBean is null; later taps open the picker
			// directly.
			if (areaBean != null) {
				showAreaPicker();
			} else { // areaBean 为null 开始加载 地区的信息
				loadLayout.show(true, "");
				loadAreaList();
			}
			return;
		}

		// Back, skip and update all just close the screen. The update button sends nothing itself,
		// because each field was already sent when it was picked.
		if (v == backButton || v == skipView || v == updateButton) {
			this.finish();
			return;
		}
		if (v == birthdayLayout) {
			if (!NetworkUtils.isNetworkAvailable()) {
				ToastUtils.showToast(this, R.string.net_no);
				return;
			}
			// The current label seeds the picker's initial date.
			String dateStr = birthdayView.getText().toString();
			paddingView.setVisibility(View.VISIBLE);
			BirthdayPickerWindow brdp = new BirthdayPickerWindow(dateStr, this,
					new UploadCallback() {
						@Override
						public void onMessage(String info) {
							paddingView.setVisibility(View.GONE);
							if (!TextUtils.isEmpty(info)) {
								// The callback expects "year-month-day". Text that does not split
								// into three parts is ignored silently, and a date after today
								// shows a toast instead of being sent.
								String[] dates = info.split("-");
								if (dates.length == 3) {
									// 判断时间是否早于当前时间
									if (isDateNotAfterToday(dates)) {
										updateBirthday(info);
										return;
									}
									ToastUtils
											.showToast(
													PersonalInfoActivity.this,
													getResources()
															.getString(
																	R.string.personalinfo_birthday_over_current_date));
								}
							}
						}
					});
			brdp.show(rootLayout);
			brdp.setOnDismissListener(this);
			return;
		}
		if (v == genderLayout) {
			if (!NetworkUtils.isNetworkAvailable()) {
				ToastUtils.showToast(this, R.string.net_no);
				return;
			}
			paddingView.setVisibility(View.VISIBLE);
			// The current label is passed to the picker as its initial selection.
			String genderStr = genderView.getText().toString();
			GenderPickerWindow gdp = new GenderPickerWindow(genderStr, this,
					new UploadCallback() {
						@Override
						public void onMessage(String info) {
							paddingView.setVisibility(View.GONE);
							if (!TextUtils.isEmpty(info)) {
								updateGender(info);
							}
						}
					});
			gdp.show(rootLayout);
			gdp.setOnDismissListener(this);
			return;
		}
		if (v == headImageView) {
			if (!NetworkUtils.isNetworkAvailable()) {
				ToastUtils.showToast(this, R.string.net_no);
				return;
			}
			paddingView.setVisibility(View.VISIBLE);
			// A new popup is built on every tap, and the field then points at it for the result
			// and permission callbacks.
			photoPopupWindow = new HeadPicPopupWindow(PersonalInfoActivity.this);
			photoPopupWindow.toggle(rootLayout);
			photoPopupWindow.setOnDismissListener(this);
			return;
		}

		if (v == loginRecordLayout) {
			WebViewNavigator.openLoginRecord(this);
			return;
		}

		if (v == logoutLayout) {
			new CommonDialog(this)
					.init()
					.setContent(
							getString(R.string.logout_prompt_dialog_content))
					.setPositiveText(
							getString(R.string.logout_prompt_dialog_yesbutton))
					.setListener(new DialogClickListener() {
						@Override
						public void onConfirm() {
							super.onConfirm();
							StatisticsReporter.reportClickEvent(GlobalConfig.userAgent+"_page_userinfo_click_Signout");
							ZenroMexLoginSdkFactory.getInstance().logout(
									PersonalInfoActivity.this);
							// Result code 251 tells the caller that started this screen with
							// request code 0 that the user logged out.
							PersonalInfoActivity.this.setResult(251);
							PersonalInfoActivity.this.finish();
						}
					});
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading container wraps the real layout and becomes the content view; it must exist
		// before initView.
		loadLayout = PublicLoadLayout.create(this,
				R.layout.personal_info_activity);
		setContentView(loadLayout);
		StatisticsReporter.reportClickEvent(GlobalConfig.userAgent+"_page_userinfo_PV");
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PhoneUtils.clearInputMethodViews(this);
		// Cancels queued requests under these three tags. The profile and area-list requests are
		// not in this list.
		VolleyManager.getRequestQueue().cancelAll("updateUserGender");
		VolleyManager.getRequestQueue().cancelAll("updateUserArea");
		VolleyManager.getRequestQueue().cancelAll("updateUserBirthday");
	}

	@Override
	public void onDismiss() {
		// Shared by the area, birthday, gender and avatar popups to hide the overlay however they
		// close.
		paddingView.setVisibility(View.GONE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the first permission and result are checked; a granted camera permission opens the
		// camera through the current avatar popup.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (permissions[0].equals(Manifest.permission.CAMERA)) {
				photoPopupWindow.openCamera();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the overlay when returning from another screen, for example after a cancelled
		// picker result.
		paddingView.setVisibility(View.GONE);
	}
}
