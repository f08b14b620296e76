/*
 * Lists playlists from a Cursor, with each row showing the playlist name and its video count. The
 * count is fetched from the PlayList screen on every bind, and that screen's close is called right
 * after. Tapping a row passes the displayed name to PlayList.callIntents. Child views are reused
 * through a ViewHolder tag.
 */
package com.Dordavex.Dordavex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dordavex.Dordavex.PlayList;
import com.cdconsult.fihpwebtv.R;

public class PlaylistAdapter extends BaseAdapter {
	
	String videotype;
	PlayList play;
	Cursor cursor;
	private static LayoutInflater inflater=null;
	
	public PlaylistAdapter(PlayList playList, Cursor playlists) {
		play=playList;
		cursor=playlists;
		inflater = (LayoutInflater)play.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return cursor.getCount();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position,
			View convertView, ViewGroup parent) {
		// The cursor has to sit on this row before the name column is read for the count and the
		// label.
		cursor.moveToPosition(position);
		int videoCount=play.getvideoCount(cursor.getString(cursor
				.getColumnIndex("playlistname")));
		play.close();
		View vi=convertView;
		final ViewHolder holder;
        if (convertView == null){
        	vi = inflater.inflate(R.layout.playlistrow, null);
        	holder = new ViewHolder();
       	 	holder.name= (TextView)  vi.findViewById(R.id.name);
        	holder.videos= (TextView)  vi.findViewById(R.id.views);
        	holder.img=(ImageView)vi.findViewById(R.id.Thumbnail);
        	vi.setTag(holder);
        }else{
        	holder=(ViewHolder)vi.getTag();  
        }
         holder.name.setText(cursor.getString(cursor.getColumnIndex("playlistname")));
         // Zero and one both take the singular word, so 0 gives "0 video" and 3 gives "3 videos".
         if(videoCount<=1)
        	 holder.videos.setText(videoCount+" video");
         else
        	 holder.videos.setText(videoCount+" videos");
         
        vi.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The name is read from the label at click time. Each bind sets both the label and
				// a new listener, so this always gets the tapped row's name.
				play.callIntents(holder.name.getText().toString());
			}
		});
	        return vi;
	}
	
	public static class ViewHolder {

		public TextView name;
		public TextView videos;
		public ImageView img;
	}
}
