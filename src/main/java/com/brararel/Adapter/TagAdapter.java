/*
 * Binds a list of Place objects to rows from listitem_place, showing each place's name beside a
 * flag image fetched with Picasso. On each bind the row font is replaced, with any failure logged,
 * and then the name and image are set. A failure while setting them prints its stack trace, and
 * the row is still returned.
 */
package com.brararel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararel.DataClass.Place;
import com.brararel.R;
import com.brararel.constant.Log;
import com.brararel.constant.UrlUtility;
import com.brararel.libraryclass.FontChanger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TagAdapter extends BaseAdapter {
	 private Context mContext;
	 private ArrayList<Place> places;
	 private LayoutInflater inflate;
	
	  public TagAdapter(Context ctx,ArrayList<Place>_places){
		    mContext = ctx;
		    places= _places;
		    inflate = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }
		 
	 public int getCount() {
         return places.size();
	 }
		 
	 public Object getItem(int position) {
         return places.get(position);
	 }
		 
	 public long getItemId(int position) {
         return 0;
	 }
		 
	 public View getView(final int position, View convertView, ViewGroup parent) {
	  ViewHolder holder;
	  final Place objPlace= places.get(position);
	  
	  // A ViewHolder keeps references to children views to avoid unneccessary calls
	  // to findViewById() on each row.
	  if (convertView == null) {
		  holder = new ViewHolder();
		  // Inflate a new view and setup the view holder for future use
		  convertView = inflate.inflate(R.layout.listitem_place, null);
		  holder.root	= (LinearLayout) convertView.findViewById(R.id.root);
		  holder.txt	= (TextView) convertView.findViewById(R.id.place_txt);
		  holder.flag_img	= (ImageView) convertView.findViewById(R.id.flag_img);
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
		  holder.txt.setText(objPlace.getName());
		  // The flag path is appended to UrlUtility.BaseUrl, so getFlagImg holds a path relative
		  // to that base. Picasso loads the image asynchronously and, on a recycled row, replaces
		  // any request still pending for the same ImageView.
		  Picasso.with(mContext).load(UrlUtility.BaseUrl+objPlace.getFlagImg()).into(holder.flag_img);
	} catch (Exception e) {
		e.printStackTrace();
	}
	  
	  return convertView;
	 }
	 
	 /**
	  * Holds the row's root, which the font change walks, plus the row's name text and flag image.
	  */
	 public class ViewHolder {
		LinearLayout root;
		TextView txt;
		ImageView flag_img;
		
	 }
}
