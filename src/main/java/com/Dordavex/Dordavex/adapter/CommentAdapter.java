/*
 * Feeds a list view with one row per comment, each row built from a map of strings keyed
 * "comments", "addtime", "commenter" and "user_image". A row layout is inflated only when there is
 * no recycled view, and its child views are cached in a ViewHolder kept as the view's tag, so
 * later binds only set text and the avatar. Comment text is parsed as HTML before display. The
 * avatar is loaded by the shared Universal Image Loader with a placeholder and with memory and
 * disc caching.
 */
package com.Dordavex.Dordavex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cdconsult.fihpwebtv.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentAdapter  extends BaseAdapter {
       
      /**
       * The caller's list is kept by reference, not copied, so rows added to it later appear once
       * the list view is refreshed.
       */
      private ArrayList<HashMap<String, String>> listdetails;
      
      private LayoutInflater mInflater;
      
      ImageLoader imageLoader; 
      
      private DisplayImageOptions option;
      public static final Bundle data = new Bundle();
      
      String comments;
      String addtime;
      String commenter;
      private Context activity;

      
      public CommentAdapter(ArrayList<HashMap<String, String>> listcollection,Context calledFrom) {
            activity=calledFrom;
            listdetails=listcollection;
            mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader=ImageLoader.getInstance();
    		imageLoader.init(ImageLoaderConfiguration.createDefault(calledFrom));
    		// The stub image shows while the avatar loads, and resetViewBeforeLoading blanks a
    		// recycled ImageView so it does not briefly show the previous row's picture.
    		option=new DisplayImageOptions.Builder()
    	    .showStubImage(R.drawable.ic_thumb)
    	    .resetViewBeforeLoading()  
    	    .cacheInMemory()
    	    .cacheOnDisc()
    	    .build();
      }
      
      public int getCount() {
          return listdetails.size();
      }
      public Object getItem(int position) {
  		return listdetails.get(position);
  	}
  	public long getItemId(int position){
  		// The row index doubles as the id, so an id follows the position rather than the comment
  		// when rows are inserted or removed.
  		return position;
  	}
      
        public View getView(final int position, View vi, ViewGroup parent) {
        	ViewHolder holder;
            // A null view means the list has nothing to recycle, so the layout is inflated and its
            // children looked up once; a recycled view brings its holder back through getTag.
            if (vi == null){
            	vi = mInflater.inflate(R.layout.commentitems, null);
                
            	holder = new ViewHolder();
            	 holder.comments = (TextView)  vi.findViewById(R.id.comments);
            	 holder.addtime = (TextView)  vi.findViewById(R.id.addtime);
            	 holder.commenter = (TextView)  vi.findViewById(R.id.commenter);
            	 holder.userimage = (ImageView)  vi.findViewById(R.id.user_image);
            	 vi.setTag(holder);
            }else{
            	holder=(ViewHolder)vi.getTag();  
            }
            
           
            Spanned sp = Html.fromHtml(listdetails.get(position).get("comments"));
            holder.comments.setText(sp);
            holder.addtime.setText(listdetails.get(position).get("addtime"));
            holder.commenter.setText(listdetails.get(position).get("commenter"));
            // Every bind calls displayImage again, which points a reused ImageView at this row's
            // URL rather than the one it last showed.
            imageLoader.displayImage(listdetails.get(position).get("user_image"), holder.userimage,option);

      return vi;
      }
      /**
       * Cached child views of one row, kept as the row view's tag.
       */
      public static class ViewHolder {
		public TextView comments;
		public TextView addtime;
		public TextView commenter;
		public ImageView userimage;
	}
}
