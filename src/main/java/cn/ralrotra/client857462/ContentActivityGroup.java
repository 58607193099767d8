/*
 * Shows a tab bar built from the ZIDInfo in the "zidinfo" extra and hosts the chosen tab below it.
 * ActionHandle.GetIntent turns each tab's ActionItem into an intent, and SwitchActivity either
 * embeds that activity's window in the container or, for one exact flag value, starts it as a
 * separate activity. DefaultIndex is shared by SwitchActivity and the adapter and marks which tab
 * draws highlighted. The AnalyticsType resource picks the tracking calls: "1" for NdAnalytics
 * sessions, "2" for MobileProbe.
 */
package cn.ralrotra.client857462;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrotra.client857462.api.Func;
import cn.ralrotra.client857462.api.Model;
import cn.ralrotra.client857462.api.URLParam;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;

public class ContentActivityGroup extends ActivityGroup {
	public LinearLayout container;
	int CurrentTabIndex = 0;
	int ZID = 0;
	private GridView gvTopBar;
	int itemwidth = 60;
	private ImageTextAdapter topImgAdapter;
	Model.ZIDInfo item = new Model.ZIDInfo();
	int DefaultIndex = 0;
	TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onCreate(this);
		}
		//--当前Activity添加到列表
		MyApplication.mApp.addActivity(this);
		// When the static login string is empty, it is restored from the "login" preferences.
		if (URLParam.LoginStr.equals("")) {
			SharedPreferences prefs = this.getSharedPreferences("login",
					Context.MODE_PRIVATE);
			URLParam.LoginStr = prefs.getString("loginstr", "");
		}
		item = (Model.ZIDInfo) getIntent().getSerializableExtra("zidinfo");
		setContentView(R.layout.contenttab);
		gvTopBar = (GridView) findViewById(R.id.TopBar);
		// ActionItems must be non-empty, since the division below uses its size.
		gvTopBar.setNumColumns(item.ActionItems.size());
		gvTopBar.setGravity(Gravity.CENTER);
		itemwidth = this.getWindowManager().getDefaultDisplay().getWidth()
				/ item.ActionItems.size();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int margin = 20;
		int width = dm.widthPixels - margin * 2;
		// 显示按钮长度，按4个计算
		if (dm.widthPixels <= 320) {
			itemwidth = 60;
		} else if (dm.widthPixels <= 480) {
			itemwidth = width / 4;
		} else {
			// 大于480，固定图标大小
			itemwidth = 120;

		}
		if (itemwidth < 60) {
			itemwidth = 60;
		}
		gvTopBar.setColumnWidth(itemwidth);
		container = (LinearLayout) findViewById(R.id.Container);

		DefaultIndex = 0;
		// The first item flagged DefaultAction becomes the starting tab; if none is flagged, tab 0
		// is used.
		for(int i=0;i<item.ActionItems.size();i++){
			if(item.ActionItems.get(i).DefaultAction==true){
				DefaultIndex=i;
				break;
			}
		}
		this.topImgAdapter = new ImageTextAdapter(this, item.ActionItems,
				itemwidth, 55,0);
		gvTopBar.setAdapter(this.topImgAdapter);
		SwitchActivity(DefaultIndex);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(getString(R.string.AnalyticsType).equals("1")){
			//--启动统计
			NdAnalytics.onStartSession(this);
		}else if(getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(getString(R.string.AnalyticsType).equals("1")){
		//停止统计
		NdAnalytics.onStopSession(this);
		}else if(getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onPause(this);
		}
	}

	void SwitchActivity(int index) {
		DefaultIndex = index;
		Model.ActionItem itemtemp = item.ActionItems.get(index);
		Intent intentfrist = ActionHandle.GetIntent(this, itemtemp, "");
		// When the flags equal exactly 10239, the intent starts as its own activity, and the
		// container and highlight stay as they were.
		if (intentfrist.getFlags() == 10239) {
			startActivity(intentfrist);
		} else {
			container.removeAllViews();
			intentfrist.putExtra("innerGroup", true);
			intentfrist.putExtra("innerBasicTitle", item.ZName);
			// Each tab has its own id, so the local activity manager keeps a separate child for
			// each tab.
			Window w = getLocalActivityManager().startActivity(
					"subActivity" + index, intentfrist);
			container.addView(w.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			// Redraws the bar so the highlight moves to the new DefaultIndex.
			topImgAdapter.notifyDataSetChanged();
		}
	}

	//工具条(顶部/底部Tab导航)适配器
	class ImageTextAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		/**
		 * This is the same list object as the group's item.ActionItems, so getView can read from
		 * either.
		 */
		ArrayList<Model.ActionItem> ActionItems;

		private class Holder {
			
			ImageView tabicon;
			TextView tabtext;
		}

		public ImageTextAdapter(Context c, ArrayList<Model.ActionItem> inArray,
				int itemwidth, int height,int ShowTopText) {
			mContext = c;
			this.ActionItems = inArray;
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return this.ActionItems.size();
		}

		/**
		 * Returns the position, not the ActionItem.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			View v = null;
			// Only newly inflated views get a holder; recycled views reuse the holder stored in
			// their tag.
			if (convertView == null) {
				holder = new Holder();
				v = mInflater.inflate(R.layout.tabitem, null);
				holder.tabicon = (ImageView) v.findViewById(R.id.tabicon);
				holder.tabtext = (TextView) v.findViewById(R.id.tabtext);				
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (Holder) v.getTag();
			}
			// The icon is the drawable named "toolbar_" plus ActionID, so ActionID 5 gives
			// toolbar_5. If no such resource exists (id 0), toolbar_0 is used, and a non-empty IMG
			// then overrides it through Func.setViewImage.
			String iconid = "toolbar_"
					+ item.ActionItems.get(position).ActionID;
			int resource = getResources().getIdentifier(iconid, "drawable",
					getPackageName());
			if (resource == 0) {
				resource = R.drawable.toolbar_0;
			}
			holder.tabicon.setImageResource(resource);
			if(!this.ActionItems.get(position).IMG.equals("")){
				Func.setViewImage(this.mContext,holder.tabicon, this.ActionItems.get(position).IMG);
			}			
			holder.tabtext.setText(this.ActionItems.get(position).ActionName);
			// Only the tab at DefaultIndex gets the pressed colour.
			if(DefaultIndex==position){
				v.setBackgroundColor(v.getResources().getColor(R.color.navitempressColor));
			}else{
				v.setBackgroundColor(v.getResources().getColor(R.color.navitemunpressColor));
			}
			v.setClickable(true);
			// The listener is set again on every bind, so a recycled view switches to its current
			// position and not to an old one.
			v.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					SwitchActivity(position);
				}
			});
			return v;
		}
	}
}
