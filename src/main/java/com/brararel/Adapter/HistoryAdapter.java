/*
 * Binds a list of Ride objects to trip-history rows inflated from listitem_history, and reuses
 * each row's child views through a ViewHolder kept in the row's tag. getView fills in the date,
 * trip id, fare, optional coupon details, status and the two endpoints. Each visibility is set
 * both ways, so a recycled row never keeps another ride's state. When the last row is bound and
 * loading more is still allowed, it asks the hosting TripHistory activity for the next page, and
 * setCanloadMore lets that activity stop those requests.
 */
package com.brararel.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararel.Activity.TripHistory;
import com.brararel.DataClass.Ride;
import com.brararel.R;
import com.brararel.constant.Log;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
	 private Context mContext;
	 /**
	  * This is the caller's own list, not a copy. Rows read it on each bind, so changes to it
	  * appear after notifyDataSetChanged.
	  */
	 private ArrayList<Ride> history;	
	 private LayoutInflater inflate;
	 /**
	  * Starts true. While it is true, binding the final row triggers another page load; the host
	  * clears it through setCanloadMore.
	  */
	 private boolean		canloadMore=true;
	 private String TAG="HistoryAdapter";
	
	  public HistoryAdapter(Context ctx,ArrayList<Ride>_history){
		    mContext = ctx;
		    history= _history;
		    inflate = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }
			 
	  public void setCanloadMore(boolean _canloadMore)
	  {
		  canloadMore=_canloadMore;
	  }
		  
	 public int getCount() {
         return history.size();
	 }
		 
	 public Object getItem(int position) {
         return history.get(position);
	 }
		 
	 public long getItemId(int position) {
         return 0;
	 }
		 
	 public View getView(final int position, View convertView, ViewGroup parent) {
	  ViewHolder holder;
	  final Ride objRide= history.get(position);
	  
	  // A ViewHolder keeps references to children views to avoid unneccessary calls
	  // to findViewById() on each row.
	  if (convertView == null) {
		  holder = new ViewHolder();
		  // Inflate a new view and setup the view holder for future use
		  convertView = inflate.inflate(R.layout.listitem_history, null);
		  holder.root_historyitem	= (LinearLayout) convertView.findViewById(R.id.root_historyitem);
		  holder.txt_datetime		= (TextView) convertView.findViewById(R.id.txt_datetime);
		  holder.txt_vehiclename	= (TextView) convertView.findViewById(R.id.txt_vehiclename);
		  holder.txt_amount			= (TextView) convertView.findViewById(R.id.txt_amount);
		  holder.txt_ridestatus		= (TextView) convertView.findViewById(R.id.txt_ridestatus);
		  holder.txt_start			= (TextView) convertView.findViewById(R.id.txt_start);
		  holder.txt_end			= (TextView) convertView.findViewById(R.id.txt_end);
		  holder.coupon_code_price=(TextView) convertView.findViewById(R.id.coupon_code_price);
		  holder.txt_coupon_code		= (TextView) convertView.findViewById(R.id.txt_coupon_code);
		  holder.txt_coupon_msg		= (TextView) convertView.findViewById(R.id.txt_coupon_msg);
		  convertView.setTag(holder);
	  }
	  else{
		  // View is being recycled, retrieve the viewHolder object from tag
		  holder = (ViewHolder) convertView.getTag();
	  }

	  try
	  {
		  // The font is loaded from assets on every bind. If the asset cannot be read, the rows
		  // keep the default typeface and binding carries on.
		  Typeface mFace=Typeface.createFromAsset(mContext.getAssets(), "segoeuil.ttf");
		  holder.coupon_code_price.setTypeface(mFace);
		  holder.txt_end.setTypeface(mFace);
		  holder.txt_start.setTypeface(mFace);
		  holder.txt_ridestatus.setTypeface(mFace);
		  holder.txt_amount.setTypeface(mFace);
		  holder.txt_vehiclename.setTypeface(mFace);
		  holder.txt_datetime.setTypeface(mFace);
		  holder.txt_coupon_code.setTypeface(mFace);
		  holder.txt_coupon_msg.setTypeface(mFace);
	  }
	  catch(Exception e)
	  {
	  }

	  try
	  {
		  // INVISIBLE, unlike GONE, keeps the label's space in the layout when the ride has no
		  // name.
		  if(objRide.getFull_name().length()==0)
		  {
				  holder.txt_vehiclename.setVisibility(View.INVISIBLE);
		  }
		  else
		  {
				  holder.txt_vehiclename.setVisibility(View.VISIBLE);
		  }
		  holder.txt_datetime.setText(objRide.getEstimatedtime());
		  holder.txt_vehiclename.setText("Trip Id : "+objRide.getRide_id());
		  // The fare and the paid amount show the same currency sign: here as an HTML entity
		  // parsed by Html.fromHtml, and below as a Java Unicode escape.
		  holder.txt_amount.setText((Html.fromHtml("Fare: &#8358;"+objRide.getTripcost())));
		  // A coupon code equal to the text "null" means there is no coupon. Only then are the
		  // code, message and paid amount hidden and the code text cleared.
		  if(!objRide.getcoupon_code().equals("null")){
			  holder.coupon_code_price.setText("Paid: \u20A6"+objRide.getSub_total()); 
			  holder.txt_coupon_msg.setText(""+objRide.getcoupon_message());
			  holder.txt_coupon_code.setText(""+objRide.getcoupon_code());
			  holder.txt_coupon_code.setVisibility(View.VISIBLE);
			  holder.txt_coupon_msg.setVisibility(View.VISIBLE);
			  holder.coupon_code_price.setVisibility(View.VISIBLE);
		  }else{
			  holder.txt_coupon_code.setText("");
			  holder.txt_coupon_code.setVisibility(View.GONE);
			  holder.txt_coupon_msg.setVisibility(View.GONE);
			  holder.coupon_code_price.setVisibility(View.GONE);
		  
		  }
		  
		  // A status made only of whitespace counts as blank. A non-blank status is shown and the
		  // named pickup and destination are used; otherwise the status line is removed and the
		  // raw pickup and destination values are shown.
		  if(objRide.getStatus().trim().length() != 0){
			  holder.txt_ridestatus.setVisibility(View.VISIBLE);
			  holder.txt_ridestatus.setText(objRide.getStatus());
			  System.out.println("************objRide.getStatus()*****"+objRide.getStatus());
			  holder.txt_start.setText(objRide.getPickup_locationname());
			  holder.txt_end.setText(objRide.getDestination_locationname());
		  }else{
			  holder.txt_start.setText(objRide.getPickup());
			  holder.txt_end.setText(objRide.getDestination());
			  holder.txt_ridestatus.setVisibility(View.GONE);
		  }
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
	  }
	  
	  
	  
	  try{
			 // Example: with 20 rides, binding position 19 while canloadMore is true calls
			 // loadmore(). If the context is not a TripHistory, the failed cast is logged. Each
			 // rebind of that last row calls it again while the flag stays true.
			 if(position==(getCount()-1) && canloadMore){
				((TripHistory)mContext).loadmore();
			 }
		   }catch(Exception e){
		  	 Log.e(TAG, "Exception-->"+e);
		   }
	  
	  return convertView;
	 }
	 
	 /**
	  * Holds the child views of one row, found once at inflation and reused while the row is
	  * recycled.
	  */
	 public class ViewHolder {
		 LinearLayout root_historyitem;
		 TextView txt_datetime;
		 TextView txt_vehiclename;
		 TextView txt_amount;
		 TextView txt_ridestatus;
		 TextView txt_start;
		 TextView txt_end;
		 TextView 	coupon_code_price;
		 TextView txt_coupon_code,txt_coupon_msg;
	 }
}
