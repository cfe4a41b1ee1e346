/*
 * Lists coupons, each a map of strings, as rows whose radio button shows the coupon name. A row's
 * checked state comes from the map's selected value being "1". Tapping a coupon clears every
 * selected flag, then sets or clears the flag for that coupon, records its index and id, and calls
 * notifyDataSetChanged so all rows rebind from the maps. After any tap at most one coupon is
 * marked, and the tapped coupon_id is left in Util.mCoupon_id.
 */
package com.brararel.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brararel.R;
import com.brararel.constant.Log;
import com.brararel.constant.Util;
import com.brararel.libraryclass.FontChanger;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> coupons;
	private LayoutInflater inflate;

	RadioButton selected = null;

	/**
	 * Position of the most recently tapped coupon, whether that tap selected it or cleared it.
	 */
	int selectedIndex = 0;

	public PromotionAdapter(Context ctx,
			ArrayList<HashMap<String, String>> _coupons) {
		mContext = ctx;
		coupons = _coupons;
		inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return coupons.size();
	}

	public Object getItem(int position) {
		return coupons.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflate a new view and setup the view holder for future use
			convertView = inflate.inflate(R.layout.adpter_promotion, null);
			holder.root = (LinearLayout) convertView.findViewById(R.id.root);
			holder.name_txt = (RadioButton) convertView
					.findViewById(R.id.radio_button);
			holder.desc = (TextView) convertView.findViewById(R.id.desc_txt);
			holder.exp_date = (TextView) convertView
					.findViewById(R.id.exp_date);
			holder.number_of_rides = (TextView) convertView
					.findViewById(R.id.number_of_rides);

			convertView.setTag(holder);
		} else {
			// View is being recycled, retrieve the viewHolder object from tag
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			FontChanger fontChanger = new FontChanger(mContext.getAssets(),
					"segoeuil.ttf");
			fontChanger.replaceFonts(holder.root);
		} catch (Exception e) {
			Log.e(">FontChanger>>", ">>>Exception>>>" + e);
		}

		try {

			Typeface mFace = Typeface.createFromAsset(mContext.getAssets(),
					"segoeuil.ttf");

			holder.name_txt.setText("" + coupons.get(position).get("name"));
			// Using "1".equals leaves a row unchecked when the key is missing. Setting the checked
			// state on every bind keeps recycled rows in step with the data.
			holder.name_txt.setChecked("1".equals(coupons.get(position).get("selected")));
			holder.desc.setText(""
					+ coupons.get(position).get("success_message"));
			if (coupons.get(position).get("exp_date").equals("null")) {
				holder.exp_date.setText("");
			} else {
				holder.exp_date.setText(""
						+ coupons.get(position).get("exp_date"));
			}
			holder.number_of_rides.setText("Rides Left : "
					+ coupons.get(position).get("number_of_rides"));
			holder.number_of_rides.setTypeface(mFace);
			holder.exp_date.setTypeface(mFace);
			holder.desc.setTypeface(mFace);
			holder.name_txt.setTypeface(mFace);

			// holder is assigned in two branches, so a final copy is needed for the click listener
			// to capture it.
			final ViewHolder holder1 = holder;
			// A new listener is attached on every bind, so it captures the position the row
			// currently shows.
			holder.name_txt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					selectedIndex = position;
					// This is written on every tap, including a tap that clears the coupon.
					Util.mCoupon_id = ""
							+ coupons.get(position).get("coupon_id");

				        // Toggle this coupon; only one coupon can be selected at a time
				        if (coupons.get(position).get("selected").equals("1")) {
							System.out.println("******IFF***********" + coupons.get(position).get("selected"));
				            unSelectAll();
				            coupons.get(position).put("selected", "0");
				            holder1.name_txt.setChecked(false);
				        } else {
							System.out.println("******Else***********" + coupons.get(position).get("selected"));
				            unSelectAll();
				            coupons.get(position).put("selected", "1");
				            holder1.name_txt.setChecked(true);
				            
				        }
				        // Rebinding every row makes the other radio buttons reflect the flags that
				        // unSelectAll cleared.
				        notifyDataSetChanged();
					}});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public class ViewHolder {
		LinearLayout root;
		RadioButton name_txt;
		TextView desc, exp_date, number_of_rides;
		ImageView flag_img;

	}

	/**
	 * Marks every coupon unselected in the shared maps. The rows change only after the adapter is
	 * notified.
	 */
	public void unSelectAll() {
	    for (HashMap<String, String> coupon : coupons) {
	        coupon.put("selected", "0");
	    }
	}
}
