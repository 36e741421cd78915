package com.garvario.marocclassic;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a screen's list: one row per track of the playlist, from the screen's row layout,
 * showing the track's title (its uri when it has none) in bold for the current track.
 */
public class PlaylistAdapter
	extends BaseAdapter
{
	private final LayoutInflater inflater;
	private final int rowLayout;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayout)
	{
		inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	/**
	 * Shows another playlist, or the same one after a change.
	 */
	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public AudioItem getItem(int position)
	{
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
		TextView titleView = (TextView) row.findViewById(R.id.title_text);
		AudioItem item = getItem(position);
		String title = item.getTitle();
		titleView.setText(title != null && title.length() > 0 ? title : item.getUri());
		titleView.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		return row;
	}
}
