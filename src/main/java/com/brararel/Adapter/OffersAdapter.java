/*
 * Shows promotion offers, each a map of strings, in rows inflated from adpter_promotion, the same
 * layout PromotionAdapter uses. Here the radio button is hidden and a plain title is shown
 * instead, so the rows cannot be selected. Each bind applies a font to the whole row, then fills
 * in the name, description, expiry and rides left.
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
import android.widget.TextView;

import com.brararel.R;
import com.brararel.constant.Log;
import com.brararel.libraryclass.FontChanger;

import java.util.ArrayList;
import java.util.HashMap;

public class OffersAdapter extends BaseAdapter {
	 private Context mContext;
	 /**
	  * Each map is read by the keys name, description, exp_date and number_of_rides. The list is
	  * the caller's own, not a copy.
	  */
	 private ArrayList<HashMap<String,String>> offers;
	 private LayoutInflater inflate;
	
	  public OffersAdapter(Context ctx,ArrayList<HashMap<String,String>>_offers){
		    mContext = ctx;
		    offers= _offers;
		    inflate = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }
		 
	 public int getCount() {
        return offers.size();
	 }
		 
	 public Object getItem(int position) {
        return offers.get(position);
	 }
		 
	 public long getItemId(int position) {
        return 0;
	 }
		 
	 public View getView(final int position, View convertView, ViewGroup parent) {
	  ViewHolder holder;
	 
	  // A ViewHolder keeps references to children views to avoid unneccessary calls
	  // to findViewById() on each row.
	  if (convertView == null) {
		  holder = new ViewHolder();
		  // Inflate a new view and setup the view holder for future use
		  convertView = inflate.inflate(R.layout. adpter_promotion, null);
		  holder.root		= (LinearLayout) convertView.findViewById(R.id.root);
		  // The shared layout's selection control is not used for offers. It is hidden once, when
		  // the row is created, and recycled rows keep that state.
		  convertView.findViewById(R.id.radio_button).setVisibility(View.GONE);
		  holder.name_txt	= (TextView) convertView.findViewById(R.id.TitleTxt_txt);
		  holder.exp_date = (TextView) convertView.findViewById(R.id.exp_date);
		  holder.number_of_rides = (TextView) convertView.findViewById(R.id.number_of_rides);
		  holder.name_txt.setVisibility(View.VISIBLE);
		  holder.desc	= (TextView) convertView.findViewById(R.id.desc_txt);
		  convertView.setTag(holder);
	  }
	  else{
		  // View is being recycled, retrieve the viewHolder object from tag
		  holder = (ViewHolder) convertView.getTag();
	  }

	  try
	  {
		FontChanger fontChanger = new FontChanger(mContext.getAssets(), "segoeuil.ttf");
		fontChanger.replaceFonts(holder.root);
	  }
	  catch(Exception e)
	  {
		  Log.e(">FontChanger>>",">>>Exception>>>"+e);
	  }
	  
	  try {
		  
		  Typeface mFace=Typeface.createFromAsset(mContext.getAssets(), "segoeuil.ttf");
		  // Prefixing with "" turns a missing key into the text "null" instead of passing null to
		  // setText.
		  holder.name_txt.setText(""+offers.get(position).get("name"));
		  holder.desc.setText(""+offers.get(position).get("description"));
		  // An exp_date stored as the text "null" clears the field, so a recycled row does not
		  // show the previous offer's date.
		  if(offers.get(position).get("exp_date").equals("null")){
			  holder.exp_date.setText("");
		  }else{
			  holder.exp_date.setText(""+offers.get(position).get("exp_date"));
		  }
		  // Example: a number_of_rides of "3" is displayed as "Rides Left : 3".
		  holder.number_of_rides.setText("Rides Left : "+offers.get(position).get("number_of_rides"));
		  
		  holder.desc.setTypeface(mFace);
		  holder.name_txt.setTypeface(mFace);
		  holder.number_of_rides.setTypeface(mFace);
		  holder.exp_date.setTypeface(mFace);
		 
		  
	  	
} catch (Exception e) {
	e.printStackTrace();
}
	  
	  return convertView;
	 }
	 
	 public class ViewHolder {
		LinearLayout root;
		TextView desc;
		ImageView flag_img;
		TextView name_txt,exp_date,number_of_rides;
		
	 }
}
