/*
 * Shows the user's profile from stored preferences and lets them change avatar, sex and birthday
 * here, or open other screens for name, model, phone binding and password. setData fills every
 * label from PreferenceManager and runs again after those screens return and after a successful
 * edit. An avatar change goes from camera or gallery to the crop screen, then to downsampling and
 * JPEG recompression into a cache directory. The result is uploaded to an OSS bucket through the
 * client built in onCreate, and then a profile edit request carries the file name. Edit requests
 * go through CacheManager to one listener that tells them apart by request id and writes a value
 * to preferences only when the server answers success.
 */
package com.ralreria.android.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.liqucn.market.model.State;
import android.liqucn.market.model.UserInfo;
import android.liqucn.util.DeviceUtil;
import android.liqucn.util.PreferenceManager;
import android.liqucn.util.StringUtil;
import android.liqucn.util.codec.MD5;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.view.ActionSheet;
import com.ralreria.android.ui.view.CircleImageView;
import com.ralreria.android.ui.view.SexSelector;
import com.ralreria.android.ui.view.TimeSelector;
import com.ralreria.android.util.DisplayImageOptionsHelper;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Acts as the click listener for every profile row and the quit button, so onClick dispatches on
 * the view id.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
	private final int START_ALBUM_REQUESTCODE = 1;
	/**
	 * Filled in onCreate from string resources before the credential provider is built from them.
	 */
	private static String accessKeyId;
	private static String accessKeySecret;
	private static final String Bucket = "example-bucket"; // 空间名
	private static final String endpoint = "https://oss-cn-beijing.aliyuncs.com";
	private static final String uploadObject = "Userimage";  //用户上传头像路径
	/**
	 * Created once in onCreate; uploadImg needs it, so onCreate must build it before any upload
	 * can start.
	 */
	private OSS oss;
	
	private LinearLayout linear_head, linear_name, linear_sex, linear_model,
			linear_phone, linear_birthday,linear_change_pwd;
	private CircleImageView image_head;
	private TextView text_name, text_sex, text_model, text_phone, text_birthday;
	private Button btn_quit;
	/**
	 * These ids go to CacheManager.register and come back in mOnCacheListener. They share values 1
	 * to 3 with activity request codes, but the two sets never meet because each goes to a
	 * different dispatcher.
	 */
	private final int REQUEST_ID_RESET_ICON = 1;
	private final int REQUEST_ID_RESET_SEX = REQUEST_ID_RESET_ICON + 1;
	private final int REQUEST_ID_RESET_BIRTHDAY = REQUEST_ID_RESET_SEX + 1;
	/**
	 * The activity request codes are 1 for album, 2 for camera, 3 for crop, and 4 to 6 for the
	 * name, model and phone screens. They must stay distinct because onActivityResult switches on
	 * them.
	 */
	private final int CAMERA_WITH_DATA = 2;
	/**
	 * The camera writes here in the external storage root, and the camera branch of
	 * onActivityResult reads the same name back.
	 */
	public static final String TMP_PATH = "clip_temp.png";
	private final int CROP_RESULT_CODE = 3;
	private final int RESET_NAME_RESULT_CODE = 4;
	private final int RESET_MODEL_RESULT_CODE = 5;
	private final int RESET_PHONE_RESULT_CODE = 6;
	/**
	 * These hold the value the user picked until the edit request succeeds, when the listener
	 * copies them into preferences.
	 */
	private String mBirthday, mSex;
	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.default_background);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		accessKeyId=getResources().getString(R.string.accessKeyId);
		accessKeySecret=getResources().getString(R.string.accessKeySecret);
		OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
				accessKeyId, accessKeySecret);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时
		conf.setSocketTimeout(15 * 1000); // socket超时
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数
		// oss为全局变量，endpoint是一个OSS区域地址

		OSSLog.enableLog(); // 开启日志
		// Built before initView and setData, so the client already exists once any row can be
		// tapped.
		oss = new OSSClient(getApplicationContext(), endpoint,
				credentialProvider, conf);
		initView();
		setData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		getActivityHelper().setTitleBarBackButton();
		getActivityHelper().setTitleBarTitle("个人信息");
		linear_head = (LinearLayout) findViewById(R.id.linear_myinfo_head);
		linear_name = (LinearLayout) findViewById(R.id.linear_myinfo_name);
		linear_phone = (LinearLayout) findViewById(R.id.linear_myinfo_phone);
		linear_model = (LinearLayout) findViewById(R.id.linear_myinfo_model);
		linear_sex = (LinearLayout) findViewById(R.id.linear_myinfo_sex);
		linear_birthday = (LinearLayout) findViewById(R.id.linear_myinfo_birthday);
		linear_change_pwd=(LinearLayout) findViewById(R.id.linear_myinfo_change_pwd);
		linear_head.setOnClickListener(this);
		linear_name.setOnClickListener(this);
		linear_phone.setOnClickListener(this);
		linear_model.setOnClickListener(this);
		linear_sex.setOnClickListener(this);
		linear_birthday.setOnClickListener(this);
		linear_change_pwd.setOnClickListener(this);
		
		image_head = (CircleImageView) findViewById(R.id.imageView_myinfo_head);
		text_name = (TextView) findViewById(R.id.textView_myinfo_name);
		text_phone = (TextView) findViewById(R.id.textView_myinfo_phone);
		text_model = (TextView) findViewById(R.id.textView_myinfo_model);
		text_sex = (TextView) findViewById(R.id.textView_myinfo_sex);
		text_birthday = (TextView) findViewById(R.id.textView_myinfo_birthday);
		btn_quit = (Button) findViewById(R.id.button_myinfo_quit);
		btn_quit.setOnClickListener(this);
	}

	private void setData() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cloneFrom(
						DisplayImageOptionsHelper.getCommonDisplayImageOptions())// 从别的DisplayImageOptions中继承
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).build();
		// An empty head_url falls back to the launcher icon through showImageForEmptyUri.
		ImageLoaderHelper.displayImage(PreferenceManager.getInstance(this)
				.getSharedString("head_url", ""), image_head, null, options);
		// Each label reads its preference key, and an empty value shows a placeholder text
		// instead.
		text_name
				.setText(""
						+ (PreferenceManager.getInstance(this)
								.getSharedString("user_name", "").equals("") ? "游客"
								: PreferenceManager.getInstance(this)
										.getSharedString("user_name", "")));
		text_phone
				.setText(""
						+ (PreferenceManager.getInstance(this)
								.getSharedString("phone", "").equals("") ? "未绑定"
								: PreferenceManager.getInstance(this)
										.getSharedString("phone", "")));
		text_model
				.setText(""
						+ (PreferenceManager.getInstance(this)
								.getSharedString("model", "").equals("") ? "未设置"
								: PreferenceManager.getInstance(this)
										.getSharedString("model", "")));
		text_sex.setText(""
				+ (PreferenceManager.getInstance(this)
						.getSharedString("sex", "").equals("") ? "未设置"
						: PreferenceManager.getInstance(this).getSharedString(
								"sex", "")));
		// A stored birthday of "0000-00-00" counts as not set, just like an empty string.
		text_birthday
				.setText(""
						+ (PreferenceManager.getInstance(this)
								.getSharedString("birthday", "").equals("") || PreferenceManager
								.getInstance(this)
								.getSharedString("birthday", "")
								.equals("0000-00-00") ? "未设置" : PreferenceManager
								.getInstance(this).getSharedString("birthday",
										"")));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_myinfo_head:
			setTheme(R.style.ActionSheetStyle);

			final ActionSheet menuView1 = new ActionSheet(MyInfoActivity.this);
			menuView1.setCancelButtonTitle("取消");
			menuView1.addItems("打开照相机", "打开图库");
			menuView1.setItemClickListener(new ActionSheet.MenuItemClickListener() {

				@Override
				public void onItemClick(int itemPosition) {
					// Position 0 opens the camera and any other position opens the album.
					if (itemPosition == 0)
						startCapture();
					else
						startAlbum();
				}
			});

			menuView1.setCancelableOnTouchMenuOutside(true);
			menuView1.showMenu();

			break;
		case R.id.linear_myinfo_name:
			Intent intent = new Intent(MyInfoActivity.this,
					ChangeNameActivity.class);
			// Whatever the returned result code, onActivityResult reloads all labels for this
			// request code.
			startActivityForResult(intent, RESET_NAME_RESULT_CODE);

			break;
		case R.id.linear_myinfo_phone:
			// If a phone number is stored, this only shows a toast. Otherwise it opens
			// registration with type 2, and the labels reload on return.
			if (StringUtil.isNotEmpty(PreferenceManager
					.getInstance(getApplicationContext()).getSharedString(
							"phone", ""))) {
				GlobalUtil.shortToast(getApplicationContext(), "手机号已绑定");
			} else {
				Intent phone = new Intent(MyInfoActivity.this,
						UserRegisterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				phone.putExtras(bundle);
				startActivityForResult(phone, RESET_PHONE_RESULT_CODE);
			}
			break;
		case R.id.linear_myinfo_model:

			Intent model = new Intent(MyInfoActivity.this,
					ChangePhoneActivity.class);
			startActivityForResult(model, RESET_MODEL_RESULT_CODE);
			break;
		case R.id.linear_myinfo_sex:
			SexSelector selector = new SexSelector(MyInfoActivity.this,
					new SexSelector.ResultHandler() {

						@Override
						public void handle(String sex) {
							// Only the sex argument is non-null, so the edit request changes that
							// one field. The listener persists mSex only after the server reports
							// success.
							mSex=sex;
							RequestInfo requestInfo = ApiRequest
									.getUserEditRequest(
											getApplicationContext(),
											null,
											null,
											null,mSex,null);
							CacheManager
									.getInstance(getApplicationContext())
									.register(
											REQUEST_ID_RESET_SEX,
											requestInfo,
											mOnCacheListener);
						}
					});
			selector.show();
			break;
		case R.id.linear_myinfo_birthday:
			TimeSelector timeSelector = new TimeSelector(MyInfoActivity.this,
					new TimeSelector.ResultHandler() {

						@Override
						public void handle(String time) {
							// This works like sex: only the birthday argument is set, and
							// preferences change only in the success callback.
							mBirthday=time;
							RequestInfo requestInfo = ApiRequest
									.getUserEditRequest(
											getApplicationContext(),
											null,
											null,
											null,null,mBirthday);
							CacheManager
									.getInstance(getApplicationContext())
									.register(
											REQUEST_ID_RESET_BIRTHDAY,
											requestInfo,
											mOnCacheListener);
						}
					}, "1930-1-1", "2020-12-30");
			// The picker offers dates from 1930-1-1 to 2020-12-30, scrolling by year, month and
			// day.
			timeSelector.setScrollUnit(TimeSelector.SCROLLTYPE.YEAR, TimeSelector.SCROLLTYPE.MONTH,
					TimeSelector.SCROLLTYPE.DAY);
			timeSelector.show();
			break;
		case R.id.linear_myinfo_change_pwd:  //修改密码页面
			// Changing the password needs a bound phone, judged by a non-empty "phone" preference.
			if(StringUtil.isNotEmpty(PreferenceManager.getInstance(getApplicationContext()).getSharedString("phone", ""))){
				GlobalUtil.startActivity(this, ChangePwdActivity.class);
			}else{
				GlobalUtil.shortToast(getApplicationContext(), "请先绑定手机号");
			}
			break;
		case R.id.button_myinfo_quit:
			// Logging out only clears the login flag. Other stored profile values stay in place,
			// and the screen closes.
			PreferenceManager.getInstance(MyInfoActivity.this).putSharedBoolean(
					"login", false);
			finish();
			break;
		}

	}
	
	
	/**
	 * Requests a full-size photo at TMP_PATH instead of a thumbnail in the result intent. The
	 * CAMERA_WITH_DATA result then crops that file.
	 */
	private void startCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), TMP_PATH)));
		startActivityForResult(intent, CAMERA_WITH_DATA);

	}
	/**
	 * Tries ACTION_GET_CONTENT first and falls back to ACTION_PICK on MediaStore images when no
	 * app handles it. If both fail, nothing starts and no result comes back.
	 */
	private void startAlbum() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, START_ALBUM_REQUESTCODE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();

			try {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, START_ALBUM_REQUESTCODE);
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This runs before the result check, so a cancelled name, model or phone screen still
		// reloads the labels.
		if(requestCode==RESET_NAME_RESULT_CODE||requestCode==RESET_MODEL_RESULT_CODE||requestCode==RESET_PHONE_RESULT_CODE){
			setData();
		}
		
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case START_ALBUM_REQUESTCODE:
				// Turns the picked URI into a file path for the crop screen. The path is null if
				// the lookup throws FileNotFoundException.
				startCropImageActivity(getFilePath(data.getData()));
				break;
			case CAMERA_WITH_DATA:
				startCropImageActivity(Environment.getExternalStorageDirectory()
						+ "/" + TMP_PATH);
				break;
			case CROP_RESULT_CODE:
				// The crop screen returns its output file path under the "crop_image" extra.
				path = data.getStringExtra("crop_image");
				Bitmap photo = BitmapFactory.decodeFile(path);
				// The full cropped image is shown at once, before compression or upload finish.
				image_head.setImageBitmap(photo);
				// The field path now points to the compressed copy. Its name is the MD5 of that
				// copy plus ".png", because the file exists when getPicName runs.
				path=saveBitmap(compressImageFromFile(path),getPicName(path));
				uploadImg(getPicName(path), path);
				break;
			default:
				break;
			}

		}
	}

	private String path;// 保存图片的路径
	/**
	 * Decodes twice: first only the bounds, then with a sample size so the long side fits roughly
	 * 480 wide landscape or 800 tall portrait. For 1920x1080, be = (int)(1920/480) = 4. For
	 * 1080x1920, be = (int)(1920/800) = 2. A square image matches neither branch and keeps be = 1.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容  
        // With inJustDecodeBounds set, this returns no pixels and only fills outWidth and
        // outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);
         
       newOpts.inJustDecodeBounds = false;  
       int w = newOpts.outWidth;  
       int h = newOpts.outHeight;  
       float hh = 800f;
       float ww = 480f;
       int be = 1;  
       if (w > h && w > ww) {  
           be = (int) (newOpts.outWidth / ww);  
       } else if (w < h && h > hh) {  
           be = (int) (newOpts.outHeight / hh);  
       }   
       // Keeps the sample size at least 1. Each branch only runs when the side exceeds its limit,
       // so the ratio there is already 1 or more.
       if (be <= 0)   
           be = 1;  
       newOpts.inSampleSize = be;//设置采样率  
         
       newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
       newOpts.inPurgeable = true;
       newOpts.inInputShareable = true;
         
       bitmap = BitmapFactory.decodeFile(srcPath, newOpts);  
       return bitmap;  
		
	}
	/**
	 * Writes the bitmap as JPEG at quality 30 under picName, in the external cache directory when
	 * media is mounted and the internal one otherwise. Returns the absolute path, or "" if opening
	 * or writing the file fails.
	 */
	public String saveBitmap(Bitmap bm, String picName) {
		// This directory is created, but the file itself goes to a cache directory, not here.
		File destDir = new File(MarketConstants.PATH_WALLPAPER);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		File file;
		if(DeviceUtil.isExternalMediaMounted()){
			file = new File(getExternalCacheDir(), picName);
		}else{
			file = new File(getCacheDir(), picName);
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
			out.flush();
			out.close();
			return file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	private void startCropImageActivity(String path) {
		ClipImageActivity.startActivity(this, path, CROP_RESULT_CODE);
	}
	public String getFilePath(Uri mUri) {
		String mPath = null;
		try {
			// A file URI already holds the path. Any other scheme is looked up through the
			// MediaStore DATA column.
			mPath = mUri.getScheme().equals("file") ? mUri.getPath()
					: getFilePathByUri(mUri);
		} catch (FileNotFoundException e) {
		}
		return mPath;
	}
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		String picturePath = null;
		String[] filePathColumns = { MediaStore.Images.Media.DATA };
		Cursor c = getContentResolver().query(mUri, filePathColumns, null,
				null, null);
		// Only the first row of the query is read.
		c.moveToFirst();
		int columnIndex = c.getColumnIndex(filePathColumns[0]);
		picturePath = c.getString(columnIndex);
		c.close();
		return picturePath;
	}
	
	/*************** 图片上传 ******************/
	private void uploadImg(String fileName, String filePath) {
		// The object key is the "Userimage" prefix plus the name from getPicName, so the same
		// image content maps to the same key.
		String ObjectKey = "Userimage" + "/" + fileName; // 要上传object key
		// 构造上传请求
		PutObjectRequest put = new PutObjectRequest(Bucket, ObjectKey,
				filePath);

		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType("application/octet-stream"); // 设置content-type
		try {
			// Sends the content MD5 so OSS can check the body it receives. If hashing fails, the
			// upload still goes ahead without it.
			metadata.setContentMD5(BinaryUtil.calculateBase64Md5(filePath)); // 校验MD5
		} catch (IOException e) {
			e.printStackTrace();
		}
		put.setMetadata(metadata);

		// 设置进度回调
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize,
					long totalSize) {
			}
		});

		// 异步上传
		oss.asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request,
							PutObjectResult result) {
						// The name is computed again from the field path. While that file is
						// unchanged, this gives the same MD5 name used in the object key, so the
						// profile points at the uploaded object.
						RequestInfo requestInfo = ApiRequest
								.getUserEditRequest(
										getApplicationContext(),
										getPicName(path),
										null, null,null,null);
						CacheManager
								.getInstance(getApplicationContext())
								.register(
										REQUEST_ID_RESET_ICON,
										requestInfo,
										mOnCacheListener);
					}

					@Override
					public void onFailure(PutObjectRequest request,
							ClientException clientExcepion,
							ServiceException serviceException) {
						// 请求异常
						if (clientExcepion != null) {
							// 本地异常如网络异常等
							clientExcepion.printStackTrace();
						}
						// Service errors are only logged. No message reaches the user and
						// preferences stay as they were.
						if (serviceException != null) {
							// 服务异常
							Log.e("ErrorCode",
									serviceException.getErrorCode());
							Log.e("RequestId",
									serviceException.getRequestId());
							Log.e("HostId", serviceException.getHostId());
							Log.e("RawMessage",
									serviceException.getRawMessage());
						}
					}
				});
	}
	
	/**
	 * An existing file is named by its content MD5 plus ".png". A missing path gets "images" plus
	 * a yyyyMMddHHmmssSSS timestamp, the stored user_id and the text after the last dot.
	 */
	private String getPicName(String filepath){
		String wenjianString="";
		File file=new File(filepath);
		if(file.exists()){
			try {
				wenjianString=MD5.getFileMD5(file)+".png";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// This splits on a literal dot, so "/a/b.c.jpg" gives the extension "jpg". A path with
			// no dot gives the whole path as the "extension".
			String[] wenjian = filepath.split("\\.");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String str = formatter.format(curDate);
			wenjianString="images" + str + PreferenceManager.getInstance(this).getSharedString("user_id", "")
					+ "." + wenjian[wenjian.length - 1];
		}
		return wenjianString;
	}
	/**
	 * Handles the avatar, sex and birthday edits by request id. Each one acts only on a parsed,
	 * non-null response whose message is "success".
	 */
	OnCacheListener mOnCacheListener = new OnCacheListener() {

		@Override
		public void onCacheSuccess(int requestId, RequestInfo requestInfo,
				Object response) {
			if (requestId == REQUEST_ID_RESET_ICON) {
				// The avatar response is read as UserInfo, and head_url takes the server's icon
				// URL. The image shown now is still the local crop until setData runs again.
				UserInfo userInfo = ApiResponse.getUserInfo((String) response);
				if (userInfo != null) {
					if ("success".equals(userInfo.mMsg)) {
						PreferenceManager.getInstance(getApplicationContext())
								.putSharedString("head_url",
										userInfo.mUser_icon);
						GlobalUtil.shortToast(getApplicationContext(), "头像修改成功");
					}
				}
			}else if (requestId == REQUEST_ID_RESET_SEX) {
				// Sex and birthday responses are read as State. The locally held choice is stored,
				// and setData redraws the labels.
				State state = ApiResponse.getState((String) response);
				if (state != null) {
					if ("success".equals(state.mMsg)) {
						PreferenceManager.getInstance(getApplicationContext())
								.putSharedString("sex",mSex);
						setData();
						GlobalUtil.shortToast(getApplicationContext(), "性别修改成功");
					}
				}
			}else if (requestId == REQUEST_ID_RESET_BIRTHDAY) {
				State state = ApiResponse.getState((String) response);
				if (state != null) {
					if ("success".equals(state.mMsg)) {
						PreferenceManager.getInstance(getApplicationContext())
								.putSharedString("birthday",mBirthday);
						setData();
						GlobalUtil.shortToast(getApplicationContext(), "生日修改成功");
					}
				}
			}

		}

		// Failed requests are ignored: no toast appears and no preference changes.
		@Override
		public void onCacheFailed(int requestId, RequestInfo requestInfo,
				CacheException exception) {

		}
	};

}
