/*
 * Shows a full-screen, swipeable gallery of local image files. The caller supplies a serializable
 * list of file paths under "images" and a start index under "position" in the arguments.
 * onCreateView reads both, attaches a pager adapter that inflates one page per path and loads the
 * image through Glide, then jumps to the start index. The first jump and every later page change
 * refresh a counter label and a title label through displayMetaInfo.
 */
package com.lanbebex.carzonrent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lanbebex.app.carzonrent.R;

import java.io.File;
import java.util.ArrayList;

public class SlideshowDialogFragment extends DialogFragment {
	private ArrayList<String> images;
	private ViewPager viewPager;
	/**
	 * Zero-based index of the page to open first; it is overwritten from the arguments before it
	 * is used.
	 */
	private int selectedPosition = 0;
	private TextView lblCount, lblTitle;

	public static SlideshowDialogFragment newInstance() {
		return new SlideshowDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_image_slider, container,
				false);
		viewPager = (ViewPager) v.findViewById(R.id.viewpager);
		lblCount = (TextView) v.findViewById(R.id.lbl_count);
		lblTitle = (TextView) v.findViewById(butterknife.R.id.title);

		// getArguments() must be non-null here, so the fragment has to be created with both keys
		// set; the unchecked cast expects an ArrayList of path strings.
		images = (ArrayList<String>) getArguments().getSerializable("images");
		selectedPosition = getArguments().getInt("position");

		MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
		viewPager.setAdapter(myViewPagerAdapter);
		viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

		// Fills the labels directly, so they are set even when no page-change event fires, for
		// example when the start index is 0.
		setCurrentItem(selectedPosition);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	// page change listener
	ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			displayMetaInfo(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private void setCurrentItem(int position) {
		viewPager.setCurrentItem(position, false);
		displayMetaInfo(selectedPosition);
	}

	/**
	 * Converts the zero-based index to a one-based label: position 0 with 3 images gives "1 of 3"
	 * and "Document number: 1".
	 */
	private void displayMetaInfo(int position) {
		position = position + 1;
		int vSize = images.size();
		lblCount.setText(position + " of " + vSize);

		String s = "Document number: " + position;

		lblTitle.setText(s);
	}

	public class MyViewPagerAdapter extends PagerAdapter {

		private LayoutInflater layoutInflater;

		private MyViewPagerAdapter() {
		}

		/**
		 * Returns the inflated page itself as the key object, which isViewFromObject then matches
		 * by identity; if the inflater service is unavailable it returns null and adds nothing.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			layoutInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			if (layoutInflater != null) {
				view = layoutInflater.inflate(
						R.layout.fragment_slideshow_dialog, container, false);
				ImageView imageViewPreview = (ImageView) view
						.findViewById(R.id.image_preview);

				// Each entry is loaded as a local file path, not as a URL, and Glide shows a
				// half-size thumbnail first.
				String imgUrl = images.get(position);
				Glide.with(getActivity()).load(new File(imgUrl))
						.thumbnail(0.5f).into(imageViewPreview);
				container.addView(view);
			}
			return view;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		/**
		 * Removes the page view that instantiateItem added, so pages that scroll out of range are
		 * dropped from the container.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The style is set in onCreate, before the dialog is built, so that the full-screen theme
		// without a title bar applies.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}
}
