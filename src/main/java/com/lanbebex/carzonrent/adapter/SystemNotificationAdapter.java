/*
 * Lists system notifications from a JSON array in a ListView, ordered by the date field. The
 * constructor replaces the array with a sorted copy and applies the saved language before any rows
 * are built. getView reuses row views through a ViewHolder stored as the view tag, fills the date
 * and message from each object, and slides each row in from below or above depending on the scroll
 * direction.
 */
package com.lanbebex.carzonrent.adapter;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.SystemNotificationActivity;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemNotificationAdapter extends BaseAdapter {

	private final SystemNotificationActivity context;
	private LayoutInflater mInflater = null;
	/**
	 * Position of the row bound last; -1 makes the first row count as moving down.
	 */
	private int lastPosition = -1;
	private JSONArray systemMessages;

	public SystemNotificationAdapter(SystemNotificationActivity context, JSONArray systemMsgArray) {
		super();
		systemMessages = systemMsgArray;
		// Newest first, by the "date" field
		sortNotifications(new Comparator() {

			// An object without a date compares as the empty string, which sorts below every
			// non-empty date, so such entries go last; every element must be a JSONObject or the
			// cast throws.
			@Override
			public int compare(Object lhs, Object rhs) {
				JSONObject obj1 = ((JSONObject) lhs);
				JSONObject obj2 = ((JSONObject) rhs);
				return obj2.optString("date", "").compareTo(obj1.optString("date", ""));
			}
		});
		LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) context.getApplication();
		SharedPreferences preferences = lanbeBexFactory.getPreferences();
		LanbeBexUtility.changeLanguage(lanbeBexFactory, preferences.getString("language", null));
		this.context = context;
		mInflater = context.getLayoutInflater();

	}

	/**
	 * Copies the array into a list, sorts that list, and builds a new JSONArray from it, so the
	 * array passed in is not reordered.
	 */
	private void sortNotifications(final Comparator<?> comparator) {
		Iterator<?> iterator;
		ArrayList accountArrayList = new ArrayList(systemMessages.length());
		for (int index = 0; index < systemMessages.length(); index++) {
			accountArrayList.add(systemMessages.opt(index));
		}
		Collections.sort(accountArrayList, (Comparator<? super Object>) comparator);
		iterator = accountArrayList.iterator();
		JSONArray modifiedAccountArray = new JSONArray();
		while (iterator.hasNext()) {
			modifiedAccountArray.put(iterator.next());
		}
		systemMessages = modifiedAccountArray;
	}

	@Override
	public int getCount() {
		return (systemMessages != null) ? systemMessages.length() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		try {
			// An out-of-range position makes get throw, and null is returned instead.
			return systemMessages.get(position);
		} catch (JSONException e) {
			return null;
		}
	}

	public class ViewHolder {
		@BindView(R.id.messageDate)
		TextView date;

		@BindView(R.id.messageText)
		TextView message;

		private ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	private String convertDate(String dateString) {

		// The date must be a decimal count of epoch milliseconds and is shown in India time, so
		// "0" becomes 01-Jan-1970 05:30 AM.
		DateTime dateTime = new DateTime(Long.valueOf(dateString), DateTimeZone.forID("Asia/Kolkata"));
		return dateTime.toString("dd-MMM-yyyy hh:mm a");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		View contentView;
		if (null == convertView) {
			contentView = mInflater.inflate(R.layout.system_messages, parent, false);
			holder = new ViewHolder(contentView);
			contentView.setTag(holder);
		}
		else {
			contentView = convertView;
			holder = (ViewHolder) contentView.getTag();
		}

		if (systemMessages.length() > 0)
			try {
				setValuesToField(holder, (JSONObject) systemMessages.get(position));
			}
			catch (JSONException e) {
			}

		// A row at a higher position than the last bound row plays up_from_bottom, otherwise
		// down_from_top, so the slide follows the scroll direction.
		Animation animation = AnimationUtils.loadAnimation(context,
				(position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
		contentView.startAnimation(animation);
		lastPosition = position;

		return contentView;
	}

	private void setValuesToField(ViewHolder holder, JSONObject messageObject) {
		LanbeBexLogger.getInstance().getLog().info("JSONObject::" + messageObject);
		try {
			// Each getString throws when its key is missing; the date is set before the message,
			// so a missing message still leaves the new date shown.
			holder.date.setText(convertDate(messageObject.getString("date")));
			holder.message.setText(messageObject.getString("message"));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
