package com.brararel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararel.DataClass.Navigation;
import com.brararel.R;
import com.brararel.libraryclass.FontChanger;

import java.util.ArrayList;

/**
 * Adapter for the navigation drawer. Each entry is paired by position with a drawable id in icons.
 */
public class NavAdapter extends BaseAdapter {
	 private Context mContext;
	 private ArrayList<Navigation> items;
	 private int[] icons;	
	 private LayoutInflater inflate;
	
	  /**
	   * icons must have at least as many entries as items. Otherwise icons[position] throws
	   * outside any try.
	   */
	  public NavAdapter(Context ctx,ArrayList<Navigation>_items,int[] icons){
		    mContext = ctx;
		    this.icons=icons;
		    items= _items;
		    inflate = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }
		 
	 public int getCount() {
         return items.size();
	 }
		 
	 public Object getItem(int position) {
         return items.get(position);
	 }
		 
	 public long getItemId(int position) {
         return 0;
	 }
		 
	 public View getView(final int position, View convertView, ViewGroup parent) {
	  ViewHolder holder;
	  final Navigation objItem= items.get(position);
	  
	  // A ViewHolder keeps references to children views to avoid unneccessary calls
	  // to findViewById() on each row.
	  if (convertView == null) {
		  holder = new ViewHolder();
		  // Inflate a new view and setup the view holder for future use
		  convertView = inflate.inflate(R.layout.nav_listitem, null);
		  holder.txt = (TextView) convertView.findViewById(R.id.nav_item_txt);
		  holder.root_navlist= (LinearLayout) convertView.findViewById(R.id.root_navlist);
		  holder.linlay_navborder= (LinearLayout) convertView.findViewById(R.id.linlay_navborder);
		  convertView.setTag(holder);
	  }
	  else{
		  // View is being recycled, retrieve the viewHolder object from tag
		  holder = (ViewHolder) convertView.getTag();
	  }

	  try
	  {
		// The font is applied to the whole row tree on every bind. Failures are ignored.
		FontChanger fontChanger = new FontChanger(mContext.getAssets(), "segoeuii.ttf");
		fontChanger.replaceFonts(holder.root_navlist);
	  }
	  catch(Exception e)
	  {
	  }
	  
	  // Passing 0 for the other sides means only a left icon is drawn.
	  holder.txt.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
      
      // The last item has no bottom border
      if(items.size()-1 ==position )
      {
    	  holder.linlay_navborder.setVisibility(View.GONE);
      }
      else
      {
    	  holder.linlay_navborder.setVisibility(View.VISIBLE);
      }

	  try {
		  holder.txt.setText(objItem.getName());
	
	} catch (Exception e) {
		
	}
	  
	  return convertView;
	 }
	 
	 public class ViewHolder {
		TextView txt;
		LinearLayout root_navlist,linlay_navborder;
		
	 }
}
