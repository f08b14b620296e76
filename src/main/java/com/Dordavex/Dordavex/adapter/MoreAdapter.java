/*
 * Backs a list of videos whose rows, maps of strings, show title, view count, category and a
 * thumbnail, with child views reused through a ViewHolder tag. Tapping the thumbnail plays the
 * video: a row whose filepath is "file" goes to the system viewer as MP4, and any other row goes
 * to the in-app VideoPlay screen. In both cases a background task then sends the video id to the
 * server's view-count page. The delete icon asks for confirmation, removes the video from the
 * current user's playlist in the local database, and starts MyPlaylist again.
 */
package com.Dordavex.Dordavex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dordavex.Dordavex.MyApplication;
import com.Dordavex.Dordavex.MyPlaylist;
import com.Dordavex.Dordavex.VideoPlay;
import com.Dordavex.Dordavex.db.DatabaseActivity;
import com.Dordavex.Dordavex.utils.Utils;
import com.cdconsult.fihpwebtv.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreAdapter extends BaseAdapter {
    
      private ArrayList<HashMap<String, String>> listdetails;
      
      private LayoutInflater mInflater;
      
      ImageLoader imageLoader; 
      
      private DisplayImageOptions option;
      /**
       * Local database helper, used by the delete confirmation to remove a video from the
       * playlist.
       */
      private DatabaseActivity dataHelper;
    
      public static final Bundle data = new Bundle();
      
      xmlcollection urlvalues;
      /**
       * These two fields are written by the thumbnail click handler just before use, so they hold
       * the values of the most recently tapped row.
       */
      String videoId;
      String filepathId;
      String videoUrl;
      private Context activity;

      /**
       * Supplies baseURL for the view-count request in DownloadFilesTask.
       */
      MyApplication applicationObj;
      
      public MoreAdapter(ArrayList<HashMap<String, String>> listcollection,Context calledFrom) {
    	  activity=calledFrom;
    	  dataHelper=new DatabaseActivity(activity);
          // The application context must be a MyApplication instance, or this cast throws
          // ClassCastException when the adapter is built.
          applicationObj = (MyApplication)activity.getApplicationContext();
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
      
      /**
       * Builds or reuses a row view and rebinds all of its text, its image and both click
       * listeners for the given position.
       */
      public View getView(final int position, View vi, ViewGroup parent) {
        	ViewHolder holder;
            if (vi == null){
            	vi = mInflater.inflate(R.layout.row, null);
            	holder = new ViewHolder();
            	 holder.nameTxt= (TextView)  vi.findViewById(R.id.name);
            	 holder.viewsTxt= (TextView)  vi.findViewById(R.id.views);
            	 holder.categoryTxt = (TextView)  vi.findViewById(R.id.category);
            	 holder.thumbNail = (ImageView)  vi.findViewById(R.id.Thumbnail);
            	 holder.deleteButton=(ImageView)vi.findViewById(R.id.deletevideo);
            	 vi.setTag(holder);
            }else{
            	holder=(ViewHolder)vi.getTag();  
            }
            
           
            Spanned sp = Html.fromHtml(listdetails.get(position).get("title"));
            holder.nameTxt.setText(sp);
            // The count is followed by a space and the localized views string, so "42" becomes 42,
            // a space, then that resource text.
            holder.viewsTxt .setText(listdetails.get(position).get("times_viewed")+" "+activity.getResources().getString(R.string.views));
            holder.categoryTxt .setText(listdetails.get(position).get("category"));
            holder.thumbNail.setTag(listdetails.get(position).get("thumburl"));
            imageLoader.displayImage(listdetails.get(position).get("thumburl"), holder.thumbNail,option);
            // A new listener is set on every bind. It replaces the one left by the row this view
            // showed before and captures this call's position.
            holder.thumbNail.setOnClickListener(new View.OnClickListener() {
        		private String videoUrl;
        		private Context context;
        		    @Override
        		    public void onClick(View v) {
        		    	// Values are read from the list at click time by position. videoId is
        		    	// handed to DownloadFilesTask when it starts.
        		    	videoUrl = listdetails.get(position).get("videourl");
        		    	videoId = listdetails.get(position).get("vid");
        		    	filepathId = listdetails.get(position).get("filepath");
        		    	// A filepath of "file" in any letter case sends the URL to whichever app
        		    	// handles ACTION_VIEW for video/mp4. Any other value opens VideoPlay.
        		    	if (filepathId.equalsIgnoreCase("file")) {
                        	Uri uri = Uri.parse(videoUrl);
                        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        	intent.setDataAndType(uri, "video/mp4");
                        	activity.startActivity(intent);
                        } else{
        		    		// Starting from the application context requires
        		    		// FLAG_ACTIVITY_NEW_TASK, because a non-activity context has no task
        		    		// to add the new screen to.
        		    		Intent intent = new Intent(activity.getApplicationContext(), VideoPlay.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		    		intent.putExtra("videourl", videoUrl);
        		    		activity.getApplicationContext().startActivity(intent);
        		    	}
        		        // The view-count request runs after either launch, so a view is counted
        		        // for local files too.
        		        new DownloadFilesTask().execute(videoId);
        		    }

        		});
            holder.deleteButton.setOnClickListener(new View.OnClickListener(){
            	

				// The delete tap only opens a dialog. Nothing is removed unless Yes is chosen, and
				// No just closes it.
				public void onClick(View arg0) {
					
				
					new AlertDialog.Builder(activity)
				    .setTitle(activity.getResources().getString(R.string.deletevideo))
				    .setMessage(activity.getResources().getString(R.string.videodeletemsg))
				    .setPositiveButton(activity.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
				        	
				        	// The id is read when Yes is pressed, using the position captured when
				        	// this row was bound.
				        	String str=listdetails.get(position).get("vid");
				        	dataHelper.deletePlayListVideo(str,MyApplication.getCurrentUserId());
				        	
				        	Toast.makeText(activity, activity.getResources().getString(R.string.video_delete_success),Toast.LENGTH_SHORT).show();
				        	// The adapter's own list is left unchanged. The updated state is shown
				        	// by starting the MyPlaylist screen.
				        	Intent customerIntent = new Intent(activity,
									MyPlaylist.class);
							activity.startActivity(customerIntent);
				        }
				     })
				    .setNegativeButton(activity.getResources().getString(R.string.No), null)
				    .show();

				}
				
	        });
        	
			return vi;
        }
        
      // Reports the view of the selected video to the server
      private class DownloadFilesTask extends AsyncTask<String, String, String>
        		{
        		@Override
        		protected String doInBackground(String... params) {

     					  // The video id is appended to the query string exactly as it is stored.
     					  // The response text is returned, but onPostExecute does nothing with it.
     					  String xmlresponse = Utils.getServerResponse(applicationObj.baseURL+"viewcount.php?id="+params[0]);

        		return xmlresponse;
        		}

        	protected void onProgressUpdate(Integer... progress) {
        	}

        		protected void onPostExecute(String xmlresponse) {

        		}
        	}
      /**
       * Cached child views of one video row, kept as the row view's tag.
       */
      public static class ViewHolder {
		public TextView nameTxt;
		public TextView viewsTxt;
		public TextView categoryTxt;
		public ImageView thumbNail;
		public ImageView deleteButton;
	}
}
