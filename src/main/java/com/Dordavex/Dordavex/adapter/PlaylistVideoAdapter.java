/*
 * Backs the video list of one playlist. Each row, a map of strings, shows title, view count,
 * category and thumbnail, and the delete icon is made visible. Tapping the thumbnail opens
 * VideoPlay with the row's videourl. Confirming a delete removes the video from the current user's
 * playlist in the local database, finishes this screen, calls ShowPlaylist.setResultToFinsh and
 * starts MyPlaylist, so the activity passed in must be a ShowPlaylist for that cast to succeed.
 */
package com.Dordavex.Dordavex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.MyApplication;
import com.Dordavex.Dordavex.MyPlaylist;
import com.Dordavex.Dordavex.ShowPlaylist;
import com.Dordavex.Dordavex.VideoPlay;
import com.Dordavex.Dordavex.db.DatabaseActivity;
import com.cdconsult.fihpwebtv.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaylistVideoAdapter extends BaseAdapter {
    
	  private ArrayList<HashMap<String, String>> listdetails;
	  
	  private LayoutInflater mInflater;
	  
	  ImageLoader imageLoader; 
	  
	  private DisplayImageOptions option;
	  /**
	   * The hosting activity, used to show dialogs and toasts, to start screens and to be finished
	   * after a delete.
	   */
	  private Activity activity;
	  String videoId;
	  String filepathid;
	  private DatabaseActivity dataHelper;

	  MyApplication app;
      public static final Bundle data = new Bundle();
      String rtsp;
      String name;
      String videos;
      String vid;
      String playflagStr;
      
      
      xmlcollection urlvalues; 
      
      
      public PlaylistVideoAdapter(ArrayList<HashMap<String, String>> listcollection,Activity calledFrom) {
            activity=calledFrom;
            dataHelper=new DatabaseActivity(activity);
            // The application object must be a MyApplication instance, or this cast throws when
            // the adapter is built.
            app = (MyApplication)activity.getApplicationContext();
            listdetails=listcollection;
            mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader=ImageLoader.getInstance();
      	    imageLoader.init(ImageLoaderConfiguration.createDefault(calledFrom));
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
  		return position;
  	}
      public View getView(final int position, View vi, ViewGroup parent) {
          
            final ViewHolder holder;
            if (vi == null){
            	vi = mInflater.inflate(R.layout.row, null);
                
            	holder = new ViewHolder();
            	 holder.name= (TextView)  vi.findViewById(R.id.name);
            	 holder.views= (TextView)  vi.findViewById(R.id.views);
            	 holder.category=(TextView)vi.findViewById(R.id.category);
            	 holder.Thumbnail=(ImageView)vi.findViewById(R.id.Thumbnail);
            	 holder.deleteButton=(ImageView)vi.findViewById(R.id.deletevideo);
            	 // Visibility is set only when a row is first inflated. Recycled rows stay visible
            	 // because nothing here hides the icon again.
            	 holder.deleteButton.setVisibility(View.VISIBLE);
            	 vi.setTag(holder);
            }else{
            	holder=(ViewHolder)vi.getTag();  
            }
            
           
            Spanned sp = Html.fromHtml(listdetails.get(position).get("title"));
            holder.name.setText(sp);
            // For example, a times_viewed of "42" shows "Views: 42". A row without that key shows
            // "Views: null", since Java string concatenation prints a null as "null".
            holder.views.setText("Views: "+listdetails.get(position).get("times_viewed"));
            holder.category .setText(listdetails.get(position).get("category"));
            holder.Thumbnail .setTag(listdetails.get(position).get("thumburl"));
            imageLoader.displayImage(listdetails.get(position).get("thumburl"), holder.Thumbnail,option);
            
            
            // A new listener is attached on every bind, so a recycled thumbnail always opens the
            // video at this row's position.
            holder.Thumbnail.setOnClickListener(new View.OnClickListener() {
        		private String videoUrl;
        		private Context context;
        		    @Override
        		    public void onClick(View v) {
        		    	context = activity;
        		    	videoUrl = listdetails.get(position).get("videourl");
        		    	// VideoPlay is started from the activity itself, so no new-task flag is
        		    	// needed. Unlike the other video list, no view-count request is sent here.
        		    	Intent intent = new Intent(context, VideoPlay.class);
        		    	// pass the URL of the video to play
        		    	intent.putExtra("videourl", videoUrl);
        		    	Log.d("video", intent.toString());
        		    	context.startActivity(intent);

        		    }

        		});
                
                holder.deleteButton.setOnClickListener(new View.OnClickListener(){

					public void onClick(View arg0) {
						
						new AlertDialog.Builder(activity)
					    .setTitle("Delete Video")
					    .setMessage("Really do u want to delete the video?")
					    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					        // Runs only when Yes is chosen. The id is read by the position
					        // captured at bind time.
					        public void onClick(DialogInterface dialog, int which) { 
					        	
					        	String str=listdetails.get(position).get("vid");
					        	dataHelper.deletePlayListVideo(str,MyApplication.getCurrentUserId());
					        	
					        	Toast.makeText(activity, "Video Deleted Successfully",Toast.LENGTH_SHORT).show();
					        	// finish only takes effect after this handler returns, so the cast
					        	// and the new screen start that follow still run on this activity.
					        	activity.finish();
					        	((ShowPlaylist) activity).setResultToFinsh();
					        	Intent customerIntent = new Intent(activity,
										MyPlaylist.class);
								activity.startActivity(customerIntent);
					        }
					     })
					    .setNegativeButton("No", null)
					    .show();
						


					}
					
		        });
      return vi;
      }
      /**
       * Cached child views of one row, kept as the row view's tag so the lookups run once for each
       * inflated view.
       */
      public static class ViewHolder {

  		public TextView name;
  		public TextView views;
  		public TextView category;
  		public ImageView Thumbnail;
  		public ImageButton imageButton1;
  		public ImageView deleteButton;
  		Button btn;
  	}
}
