/*
 * Shows a vertical stack of forecast banners built from a serialized list of TQModel passed in the
 * arguments under "data". bindTemp empties the container and adds one view per model. The first
 * model uses the detailed layout with city, weather, wind and publish time, and later ones use a
 * compact layout. updateData redraws the current list, so calling setTqModelist and then
 * updateData shows a new list.
 */
package com.synero.fjfxt_v2.tqyb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.ui.other.LoadingUI;

import java.util.ArrayList;

public class TQYBFragment extends BaseFragment implements
		View.OnClickListener {
	private ArrayList<TQModel> tqModelist;
	LinearLayout mLlTQList;
	TextView mTvTime;

	private LoadingUI mLoadingUI;

	private String mCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.tqyb_fragment, container,
				false);
		mLlTQList = (LinearLayout) fragment.findViewById(R.id.ll);
		mTvTime = (TextView) fragment.findViewById(R.id.tvTime);

		tqModelist = new ArrayList<TQModel>();
		// Called after the views are found, because bindTemp writes into mLlTQList and mTvTime;
		// the arguments must hold "data".
		changeData();
		return fragment;
	}

	private void bindTemp(ArrayList<TQModel> list) {
		// Clearing first keeps a redraw from adding a second set of banners; an empty list leaves
		// the container empty and mTvTime unchanged.
		mLlTQList.removeAllViews();
		int length = list.size();
		// Backgrounds cycle through these six drawables; the eighth banner (i = 7) gets ban1
		// because 7 % 6 = 1.
		int[] bg = { R.drawable.ban0, R.drawable.ban1, R.drawable.ban2,
				R.drawable.ban3, R.drawable.ban4, R.drawable.ban5 };
		for (int i = 0; i < length; i++) {
			TQModel model = list.get(i);
			View view;
			if (i == 0) {
				view = View.inflate(getActivity(), R.layout.tqyb_ban0, null);
				TextView weather = (TextView) view
						.findViewById(R.id.tvweather);
				TextView winddir = (TextView) view
						.findViewById(R.id.tvfenxiang);
				TextView windpower = (TextView) view.findViewById(R.id.tvfenli);
				TextView city = (TextView) view.findViewById(R.id.tvcity);

				city.setText(model.city);
				weather.setText(model.weather);
				winddir.setText(model.wind_dir);
				windpower.setText(model.wind_power);
				showTime(model.publish_time);
			} else {
				view = View.inflate(getActivity(), R.layout.tqyb_ban1, null);
				TextView city = (TextView) view.findViewById(R.id.tvcity);
				// The compact layout shows the weather text in its city field.
				city.setText(model.weather);
			}
			View ban = view.findViewById(R.id.rlBan);
			ban.setBackgroundResource(bg[i % bg.length]);
			ImageView pic1 = (ImageView) view.findViewById(R.id.ivPic1);
			ImageView pic2 = (ImageView) view.findViewById(R.id.ivPic2);
			TextView date = (TextView) view.findViewById(R.id.tvdate);
			TextView temp = (TextView) view.findViewById(R.id.tvtemp);

			// pic2 takes the day picture and pic1 the night picture.
			pic2.setImageResource(model.day_weather_pic);
			pic1.setImageResource(model.night_weather_pic);
			date.setText(model.forecast_time);
			temp.setText(model.temp);
			mLlTQList
					.setDividerDrawable(getActivity().getResources().getDrawable(
							R.drawable.transparent_view));
			mLlTQList.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			mLlTQList.addView(view);
		}
	}

	private void showTime(String time) {
		mTvTime.setText(getString(R.string.tqyb_time, time));

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void changeData() {
		tqModelist = (ArrayList<TQModel>) getArguments().getSerializable("data");
		bindTemp(tqModelist);
	}

	public void updateData() {
		bindTemp(tqModelist);
	}

	public ArrayList<TQModel> getTqModelist() {
		return tqModelist;
	}

	public void setTqModelist(ArrayList<TQModel> tqModelist) {
		this.tqModelist = tqModelist;
	}

}
