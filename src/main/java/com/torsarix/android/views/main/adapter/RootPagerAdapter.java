package com.torsarix.android.views.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.torsarix.android.views.main.MainActivity;

import java.util.ArrayList;

/**
 * Pager over prebuilt page views. Each page's rootView is placed in the container and kept there
 * until changeData replaces it.
 */
public class RootPagerAdapter extends PagerAdapter {
	private ArrayList<MainActivity.KoreaContentsView> views = null;
	
	public RootPagerAdapter(Context context,ArrayList<MainActivity.KoreaContentsView> views) {
		this.views = views;
	}
	
	/**
	 * The index must already exist, because ArrayList.set throws outside 0..size-1.
	 */
	public void changeData(int position,MainActivity.KoreaContentsView item) {
		views.set(position, item);
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages stay in the container; only one that changeData replaced is taken out.
		if (getItemPosition(object) == POSITION_NONE) {
			container.removeView((View) object);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// A page view that changeData replaced is dropped, so the pager asks for the new one.
		for (MainActivity.KoreaContentsView view : views) {
			if (view.rootView == object) {
				return POSITION_UNCHANGED;
			}
		}
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page's rootView is added once and kept; the pager may ask for any position first
		// (e.g. the last selected category), so child indexes do not follow page positions.
		View view	= views.get(position).rootView;
		if (view.getParent()==null) {
			container.addView(view);
		}
		
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its own view object.
		return view==object;
	}

}
