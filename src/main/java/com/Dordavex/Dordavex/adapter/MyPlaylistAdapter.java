/*
 * Lists the user's playlists from a Cursor, showing each one's name, video count and a selection
 * checkbox. For each bound row it asks the owning MyPlaylist screen for that playlist's video
 * count and video ids, calling close after each query. Tapping a row passes the ids and name to
 * MyPlaylist.callIntents along with ShowPlaylist. Checkbox state is recorded per position in
 * str_pos, which getStringPos hands to the caller so selected rows can be read outside the list.
 */
package com.Dordavex.Dordavex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dordavex.Dordavex.MyPlaylist;
import com.Dordavex.Dordavex.ShowPlaylist;
import com.cdconsult.fihpwebtv.R;

import java.util.ArrayList;

public class MyPlaylistAdapter extends BaseAdapter {

	MyPlaylist play;

	Cursor cursor;

	SharedPreferences sp;
	
	/**
	 * Because this field is static, every instance shares it, and each new adapter overwrites it
	 * with an inflater from its own screen.
	 */
	private static LayoutInflater inflater=null;
	
	Context mContext;
	/**
	 * A checked row's slot holds its own index as text, for example row 3 holds "3". An unchecked
	 * row holds "" and an untouched row holds null. The array is sized from the cursor count when
	 * the adapter is built.
	 */
	String str_pos[];
	
	public MyPlaylistAdapter(MyPlaylist myplaylist, Cursor playlists, Context mcontext) {
		
		play=myplaylist;
		cursor=playlists;
		inflater = (LayoutInflater)play.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = mcontext;
		sp = mContext.getSharedPreferences("DeletePlaylist", Context.MODE_PRIVATE);
		str_pos= new String [getCount()];
		
	}

	public int getCount() 
    {
		return cursor.getCount();
	}

	public String[] getStringPos()
	{
		return str_pos;
	}
	
	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}
	
	public View getView(final int position,View convertView, ViewGroup parent)
	{
		// The shared cursor must be moved to this row before any column is read, because every
		// read below depends on its position.
		cursor.moveToPosition(position);
		// The playlist name is trimmed for the two database lookups, but the label shows it
		// untrimmed.
		int videoCount=play.getvideoCount(cursor.getString(cursor.getColumnIndex("playlistname")).trim());
		play.close();
		final ArrayList<String> videoid = play.getvideoids(cursor.getString(cursor.getColumnIndex("playlistname")).trim());
		play.close();
		final String PlayListName = cursor.getString(cursor.getColumnIndex("playlistname")).trim();
		View vi=convertView;
		final ViewHolder holder;
        if (convertView == null){
        	vi = inflater.inflate(R.layout.myplaylistrow, null);
        	holder = new ViewHolder();
       	 	holder.name= (TextView)  vi.findViewById(R.id.name);
        	holder.videos= (TextView)  vi.findViewById(R.id.views);
        	holder.img=(ImageView)vi.findViewById(R.id.Thumbnail);
        	holder.check_select =(CheckBox)vi.findViewById(R.id.checkbox_select);
        	vi.setTag(holder);
        }else{
        	holder=(ViewHolder)vi.getTag();  
        }
        holder.name.setText(cursor.getString(cursor.getColumnIndex("playlistname")));
        // Counts of 0 and 1 both take the singular word, giving "0 video" and "1 video", while 2
        // gives "2 videos".
        if(videoCount<=1)
        	holder.videos.setText(videoCount+" video");
        else
        	holder.videos.setText(videoCount+" videos");
        
        // A recycled row shows this row's selection; the earlier row's listener is dropped first so it records nothing
        holder.check_select.setOnCheckedChangeListener(null);
        // A row counts as checked only when its slot equals its own index as text, so "" and null
        // both leave the box unchecked.
        holder.check_select.setChecked(String.valueOf(position).equals(str_pos[position]));
        // Remember which rows are selected
        holder.check_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Reads the box's current state instead of the isChecked argument, and writes only
				// this row's slot.
				if(holder.check_select.isChecked())
				{
					str_pos[position]=String.valueOf(position);
				}
				else if(!holder.check_select.isChecked())
				{
					str_pos[position]="";
				}
				
			}
		});
        // The click captures the id list fetched during this bind, so a tap opens the playlist as
        // it was when the row was last bound.
        vi.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				play.callIntents(videoid,PlayListName, ShowPlaylist.class);
			}
		});
	        return vi;
	}
	public static class ViewHolder {

		public TextView name;
		public TextView videos;
		public ImageView img;
		public CheckBox check_select;
	}
}
