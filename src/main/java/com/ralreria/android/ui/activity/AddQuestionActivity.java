/*
 * Screen where the user writes a short question, picks the app it is about and may attach one
 * image, which is shrunk, saved to a cache file and uploaded to an OSS bucket before the question
 * is posted. Picking the app and the image each go through startActivityForResult, and
 * onActivityResult fills about_app, myimageurl and filepath, which the publish click reads later.
 * The upload runs asynchronously, and its callbacks post codes to mHandler so that the progress
 * bar and the picture state change on the main thread. Publishing registers a request with
 * CacheManager, and its outcome reaches mOnCacheListener, which dismisses the wait dialog, shows a
 * toast and clears CoreConstants.POSTIP.
 */
package com.ralreria.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.States;
import android.liqucn.CoreConstants;
import android.liqucn.util.DeviceUtil;
import android.liqucn.util.PreferenceManager;
import android.liqucn.util.codec.MD5;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.ralreria.android.ui.dialog.LoadingDialogFragment;
import com.ralreria.android.util.GlobalUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 添加问题界面
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class AddQuestionActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout back, add_app_img, add_picture_img;
	private TextView fabu, add_app;
	private EditText edit_contenText;
	// Set only from the "packagename" extra returned by the app picker; publishing is refused
	// while it is empty.
	private String about_app; // 关于哪个应用的问题
	public final static int ADDAPPCODE = 1; // 添加应用请求
	// The app picker must return this result code for its extras to be read; any other result
	// leaves the label and about_app unchanged.
	public final static int ADDAPPRESULTCODE = 2; // 添加应用返回
	public final static int ADDPICTURECODE = 3; // 添加图片请求
	public final static int ADDPICTURERESULTCODE = 4; // 添加图片返回
	private ImageView picture;
	private TextView remove_picture;
	private LinearLayout remove_picture_img;
	// Path of the compressed copy written by saveBitmap; tapping the thumbnail passes it to
	// ImageShowerActivity as "imgUrl".
	private String filepath;
	// Cleared as soon as an image is picked, and set back by the remove action or by a failed
	// upload, so at most one image is attached at a time.
	private boolean addpicture = true;// 是否能够添加图片
	// Holds the object name from getPicName as soon as the image is picked, before the upload
	// finishes, and is sent with the question as it stands; reset to "" on removal or upload
	// failure.
	private String myimageurl;// 返回的图片url地址
	OnCacheListener mOnCacheListener = new OnCacheListener() {

		@Override
		public void onCacheSuccess(int requestId, RequestInfo requestInfo,
				Object response) {
			// The listener reacts only to REQUEST_ID_ADD_COMMENT; results for other ids are
			// ignored.
			if (requestId == REQUEST_ID_ADD_COMMENT) {
				States states = ApiResponse.getStates((String) response);
				// Only a message of "lose" counts as failure; a null States or any other message
				// is reported as success.
				if (states != null && states.getMessage().equals("lose")) {
					dismissWaitDialog();
					GlobalUtil.shortToast(AddQuestionActivity.this, "问题提交失败,请稍后重试！");
				} else {
					dismissWaitDialog();
					GlobalUtil.longToast(AddQuestionActivity.this, "问题提交成功！");
				}
				// POSTIP is cleared after every outcome, here and in onCacheFailed.
				CoreConstants.POSTIP = "";
			}
		}

		@Override
		public void onCacheFailed(int requestId, RequestInfo requestInfo,
				CacheException error) {
			if (requestId == REQUEST_ID_ADD_COMMENT) {
				dismissWaitDialog();
				GlobalUtil.shortToast(AddQuestionActivity.this, "问题提交失败,请稍后重试！");
				CoreConstants.POSTIP = "";
			}
		}
	};
	public static final int REQUEST_ID_ADD_COMMENT = 5;
	private OSS oss;
	private static final String endpoint = "https://oss-cn-beijing.aliyuncs.com"; // 节点名称，比如http://oss-cn-hangzhou.aliyuncs.com
	// Static and filled from string resources in onCreate; setupViews builds the credential
	// provider from them, so they must be set first.
	private static String accessKeyId; // 账号
	private static String accessKeySecret; // 密码
	private static final String Bucket = "ralreria-lunbo"; // 待上传的空间Bucket，如xxxx-xxxx-xxxx
	// Prefix of every uploaded object key, e.g. file name "abc.jpg" becomes key
	// "Userimage/abc.jpg".
	private static final String uploadObject = "Userimage"; // Object的名字
	private ProgressBar pictureprogress;
	// Codes: 100000 shows the progress bar, 100001 hides it, and 100002 resets the picture state
	// after a failed upload. The handler is created on the main thread, so the OSS callbacks,
	// which may run elsewhere, touch views only through it.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100000:
				pictureprogress.setVisibility(View.VISIBLE);
				break;
			case 100001:
				pictureprogress.setVisibility(View.GONE);
				break;
			case 100002:
				addpicture = true;
				myimageurl = "";
				GlobalUtil.longToast(AddQuestionActivity.this, "图片上传失败，您可以重新添加或者长按删除！");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.default_background);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addquestion);
		// Must run before setupViews, which reads both keys when it creates the OSS client.
		this.accessKeyId = getResources().getString(R.string.accessKeyId);
		this.accessKeySecret = getResources()
				.getString(R.string.accessKeySecret);
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		this.back = (LinearLayout) findViewById(R.id.activity_main_back);
		this.fabu = (TextView) findViewById(R.id.activity_main_fa_bu);
		this.add_app = (TextView) findViewById(R.id.activity_main_add_app);
		this.remove_picture = (TextView) findViewById(R.id.remove_img);
		this.add_app_img = (LinearLayout) findViewById(R.id.activity_main_add_app_img);
		this.add_picture_img = (LinearLayout) findViewById(R.id.activity_main_add_picture_img);
		this.remove_picture_img = (LinearLayout) findViewById(R.id.linear_remove_img);
		this.picture = (ImageView) findViewById(R.id.activity_main_add_picture_image);
		this.edit_contenText = (EditText) findViewById(R.id.activity_main_add_content);
		this.pictureprogress = (ProgressBar) findViewById(R.id.add_picture_progress);
		this.back.setOnClickListener(this);
		this.fabu.setOnClickListener(this);
		this.add_app_img.setOnClickListener(this);
		this.add_picture_img.setOnClickListener(this);
		this.picture.setOnClickListener(this);
		this.remove_picture.setOnClickListener(this);
		this.remove_picture_img.setOnClickListener(this);

		// A long press reveals the remove panel; returning true consumes the event so the normal
		// click that opens the full image does not also fire.
		picture.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				remove_picture_img.setVisibility(View.VISIBLE);
				return true;
			}
		});
		// One client per setupViews call: 15000 ms connect and socket timeouts, up to 5 concurrent
		// requests and 2 retries after a failure.
		OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
				accessKeyId, accessKeySecret);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时
		conf.setSocketTimeout(15 * 1000); // socket超时
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数

		OSSLog.enableLog();
		oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider,
				conf);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_main_back:
			finish();
			break;
		case R.id.activity_main_fa_bu:
			String content = edit_contenText.getText().toString();
			// Both the text and the chosen app are required; the length check counts chars, so 100
			// passes and 101 is rejected.
			if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(about_app)) {
				if (content.length() > 100) {
					GlobalUtil.shortToast(this, "问题不能超过100个字！");
					return;
				}
				showWaitDialog();
				RequestInfo mRequestInfo = ApiRequest.getQuestionAddRequest(
						content, about_app, myimageurl, this);
				CacheManager.getInstance(this).register(REQUEST_ID_ADD_COMMENT,
						mRequestInfo, mOnCacheListener);
				// The screen closes right after registering the request; the outcome is reported
				// later through mOnCacheListener.
				finish();
			} else {
				GlobalUtil.shortToast(this, "应用或者问题不能为空！");
			}
			break;
		case R.id.activity_main_add_app_img:
			startActivityForResult(new Intent(this, PublishActivity.class),
					ADDAPPCODE);
			break;
		case R.id.activity_main_add_picture_img:
			// After one image has been picked, addpicture stays false until the image is removed
			// or its upload fails.
			if (addpicture) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, ADDPICTURECODE);
			} else {
				GlobalUtil.shortToast(this, "只能添加一张图片哦");
			}
			break;
		case R.id.activity_main_add_picture_image:
			Intent intent = new Intent(this, ImageShowerActivity.class);
			intent.putExtra("imgUrl", filepath);
			startActivity(intent);
			break;
		// Tapping the panel itself only hides it; the remove_img text below clears the attached
		// image.
		case R.id.linear_remove_img:
			remove_picture_img.setVisibility(View.GONE);
			break;
		case R.id.remove_img:
			// Restores the state from before a pick, so another image can be chosen and an empty
			// image url is sent.
			addpicture = true;
			myimageurl = "";
			remove_picture_img.setVisibility(View.GONE);
			picture.setVisibility(View.GONE);
			;
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ADDAPPCODE:
			// The extras are read only when the picker returns ADDAPPRESULTCODE.
			if (resultCode == ADDAPPRESULTCODE) {
				add_app.setText(data.getStringExtra("appname"));
				byte[] bytes = data.getByteArrayExtra("appicon");
				// setCompoundDrawables uses the bounds already set on the drawable, so they are
				// set to its minimum size first.
				Drawable drawl = bitmap2Drawable(Bytes2Bimap(bytes));
				drawl.setBounds(0, 0, drawl.getMinimumWidth(),
						drawl.getMinimumHeight());
				add_app.setCompoundDrawables(drawl, null, null, null);
				about_app = data.getStringExtra("packagename");
			}
			break;
		case ADDPICTURECODE:
			// Only a null intent is skipped; the result code is not checked here.
			if (data != null) {
				addpicture = false;
				Uri uri = data.getData();
				System.out.println(uri.getPath() + "----" + uri.getEncodedPath()
						+ "------" + uri.getLastPathSegment() + "-------"
						+ uri.getEncodedAuthority());
				ContentResolver cr = this.getContentResolver();
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The preview is decoded at half width and height; the uploaded copy is made
					// separately by compressImageFromFile.
					opts.inSampleSize = 2;
					;
					Bitmap bmp = BitmapFactory.decodeStream(
							cr.openInputStream(uri), null, opts);
					picture.setImageBitmap(bmp);
					picture.setVisibility(View.VISIBLE);
					// A path starting with /storage is used as a file path directly; any other URI
					// is resolved to a file path through the MediaStore DATA column.
					if (uri.getPath().startsWith("/storage")) {
						myimageurl = getPicName(uri.getPath());
						filepath = saveBitmap(compressImageFromFile(uri.getPath()), myimageurl);
						uploadImg(myimageurl, filepath);
					} else {
						String[] proj = { MediaStore.Images.Media.DATA };

						// 好像是android多媒体数据库的封装接口，具体的看Android文档
						Cursor cursor = managedQuery(uri, proj, null, null, null);

						// 获得图片路径所在列的索引值
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

						// 将光标移至开头 ，这个很重要，不小心很容易引起越界
						cursor.moveToFirst();

						// 最后根据索引值获取图片路径
						String path = cursor.getString(column_index);
						// Same three steps as the /storage branch: name the image, compress and
						// save it, then upload the saved copy.
						myimageurl = getPicName(path);
						filepath = saveBitmap(compressImageFromFile(path), myimageurl);
						uploadImg(myimageurl, filepath);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	// byte[]转bitmap
	private Bitmap Bytes2Bimap(byte[] b) {
		// An empty array yields null instead of being decoded.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	// bitmap转drawable
	Drawable bitmap2Drawable(Bitmap bitmap) {
		// This constructor takes no Resources and is deprecated, hence the suppression.
		@SuppressWarnings("deprecation")
		Drawable drawable = new BitmapDrawable(bitmap);
		return drawable;
	}

	// Builds the object key from the prefix and name, marks the content as octet-stream, attaches
	// the file's MD5 and shows the progress bar before starting the asynchronous put.
	private void uploadImg(final String fileName, final String filePath) {
		// 构造上传请求
		String ObjectKey = uploadObject + "/" + fileName;
		PutObjectRequest put = new PutObjectRequest(Bucket, ObjectKey, filePath);

		// 文件元信息的设置是可选的
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType("application/octet-stream"); // 设置content-type
		try {
			// Base64 MD5 of the file's content, sent as Content-MD5 so the server can check the
			// body; if reading the file fails, the request goes without it.
			metadata.setContentMD5(BinaryUtil.calculateBase64Md5(filePath)); // 校验MD5
		} catch (IOException e) {
			e.printStackTrace();
		}
		put.setMetadata(metadata);
		mHandler.sendEmptyMessage(100000);
		// 异步上传，可以设置进度回调
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize,
					long totalSize) {
				Log.d("PutObject", "currentSize: " + currentSize + " totalSize: "
						+ totalSize);
			}
		});

		// Both callbacks may run off the main thread, so they change the UI only through mHandler.
		oss.asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request,
							PutObjectResult result) {
						Log.d("PutObject", "UploadSuccess");
						mHandler.sendEmptyMessage(100001);
						Log.d("ETag", result.getETag());
						Log.d("RequestId", result.getRequestId());
						Log.d("Requestbody", String.valueOf(result.getServerCallbackReturnBody()));
					}

					@Override
					public void onFailure(PutObjectRequest request,
							ClientException clientExcepion,
							ServiceException serviceException) {
						// Code 100002 makes the handler re-enable picking, clear myimageurl and
						// tell the user.
						mHandler.sendEmptyMessage(100002);
						// 请求异常
						if (clientExcepion != null) {
							// 本地异常如网络异常等
							clientExcepion.printStackTrace();
						}
						if (serviceException != null) {
							// 服务异常
							Log.e("ErrorCode", serviceException.getErrorCode());
							Log.e("RequestId", serviceException.getRequestId());
							Log.e("HostId", serviceException.getHostId());
							Log.e("RawMessage", serviceException.getRawMessage());
						}
					}
				});
	}

	// Shown before the question request is registered and dismissed in both listener branches.
	private void showWaitDialog() {
		LoadingDialogFragment.show(this, getSupportFragmentManager(), null,
				false, null);
	}

	private void dismissWaitDialog() {
		LoadingDialogFragment.dismiss(getSupportFragmentManager());
	}
	 //将本地图片压缩
	private Bitmap compressImageFromFile(String srcPath) {
		// Decodes twice: first only the bounds, then the pixels with an inSampleSize derived from
		// them.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true; // 只读边,不读内容
		// With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
		// outHeight.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 设置高度为800f时，可以明显看到图片缩小了
		float ww = 480f;// 设置宽度为480f,可以明显看到图片缩小了
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// The longer side sets the ratio. For 1920x1080, 1920/480 gives 4; for 1080x1920, 1920/800
		// gives 2. A square image matches neither branch and keeps 1, and the decoder rounds other
		// ratios down to a power of two, so 3 acts as 2.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// Guards against a zero result, e.g. when the bounds could not be read and width and
		// height are 0.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;
	}
	//将压缩后的图片保存至本地  并且返回图片路径
	public String saveBitmap(Bitmap bm, String picName) {
		// The file itself is written under the cache directory chosen below, not in this
		// directory.
		File destDir = new File(MarketConstants.PATH_WALLPAPER);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		File file;
		// The external cache is used when media is mounted, otherwise the internal cache; the file
		// takes picName, so the same name overwrites the earlier copy.
		if (DeviceUtil.isExternalMediaMounted()) {
			file = new File(this.getExternalCacheDir(), picName);
		} else {
			file = new File(this.getCacheDir(), picName);
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 30; any write failure falls through to return "".
			bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
			out.flush();
			out.close();
			return file.getPath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 生成图片的名字
	private String getPicName(String filepath) {
		// An existing file is named by the MD5 of its content plus ".jpg", so the same image
		// always maps to the same object key; if hashing fails the name stays "".
		File file = new File(filepath);
		String imageurlname = "";
		if (file.exists()) {
			try {
				imageurlname = MD5.getFileMD5(file) + ".jpg";
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Otherwise the name is "images", a millisecond timestamp, the stored user_id and the
			// text after the last dot, e.g. "/x/y.png" keeps "png".
			String[] wenjian = filepath.split("\\.");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
			String str = formatter.format(curDate);
			imageurlname = "images" + str
					+ PreferenceManager.getInstance(this).getSharedString("user_id", "")
					+ "." + wenjian[wenjian.length - 1];
		}
		return imageurlname;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause for analytics under the class's
		// simple name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

}
