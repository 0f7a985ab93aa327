/*
 * Shows one historical version of an app as a row: name, version, size, publish date, and a
 * download button driven by mButtonBusiness. setData reads the version code of the installed
 * package and looks up a PackageInfos record keyed as "<package>_<versionCode>" for this history
 * entry. It turns off signature checking and marks the button logic as history before calling
 * setButton. getPackageInfos returns the record from the latest setData, and tapping the expand
 * area shows or clears the update notes.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.graphics.Paint;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqu.market.util.ApkUtil;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.DateUtil;
import android.liqucn.util.StringUtil;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.provider.PackageInfos;

public class HisVersionItem extends BaseAppItemView {
	protected TextView mVersionTextView;
	private App mItem;
	private TextView mUpdateTimeTextView;
	private TextView mUpdateIntroTextView;
	private RelativeLayout expandintro;
	private ImageView expand;
	private PackageInfos mPackageInfos;
	private Context mContext;
	private BaseAdapter<IItem> mAdapter;

	public HisVersionItem(Context context, BaseAdapter<IItem> baseAdapter) {
		super(context, baseAdapter);
		this.mContext = context;
		this.mAdapter = baseAdapter;
		 initAppItemView();
	}

	private void initAppItemView() {
		// Builds the row from R.layout.history_item through the base class, then looks up this
		// layout's extra views.
		setupViews(R.layout.history_item);
		mVersionTextView = (TextView) findViewById(R.id.version);
		mUpdateTimeTextView = (TextView) findViewById(R.id.update_time);
		mUpdateIntroTextView = (TextView) findViewById(R.id.update_intro);
		expand = (ImageView) findViewById(R.id.update_expand_down);
		expandintro = (RelativeLayout) findViewById(R.id.update_expand);

	}

	public void setData(App item, int index) {
		this.mItem = item;
		mTitleTextView.setText(mItem.mName);
		mVersionTextView.setText("V" + mItem.mVersionName);
		mSizeTextView.setText(mItem.mSoftSize);
		mSizeTextView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
		mSizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		// The publish date uses a year-month-day pattern with the year, month and day markers
		// written after each number.
		mUpdateTimeTextView.setText(DateUtil.format(mItem.mPublishDate,
				"yyyy年MM月dd日"));
		// This is the version code of whatever is installed under the package name, not the code
		// of this history entry.
		int versionCode = ApkUtil.getVersionCode(getContext(),
				mItem.mHPackageName);
		// The key joins the package name and this entry's version code with an underscore, for
		// example "pkg_12". Each historical version therefore has its own record.
		mPackageInfos = PackageInfos.getPackageInfo(getContext()
				.getContentResolver(), mItem.mHPackageName + "_"
				+ mItem.mVersionCode);
		mButtonBusiness.setCheckSignature(false);
		mButtonBusiness.setHistory(true);
		setButton(versionCode, mItem);

		// Toggles the update notes text on each tap
		expandintro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notes are filled only when the text view is empty and update notes exist.
				// The HTML is reduced to plain text and trimmed. Any other tap clears the view, so
				// an entry without notes stays blank.
				if (StringUtil.isEmpty(mUpdateIntroTextView.getText().toString())
						&& !StringUtil.isEmpty(mItem.mUpdateFeature)) {
					mUpdateIntroTextView.setText("更新说明："
							+ Html.fromHtml(mItem.mUpdateFeature).toString().trim());
				} else {

					mUpdateIntroTextView.setText("");
				}
			}
		});

	}

	@Override
	protected PackageInfos getPackageInfos() {
		return mPackageInfos;
	}

}
