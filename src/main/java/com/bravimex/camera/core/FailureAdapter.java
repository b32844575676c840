/*
 * Supplies Failure items to the grid, one cell per file, and each thumbnail is loaded
 * asynchronously by the ImageLoader set up in CameraApplication. Every getView call inflates a
 * fresh cell.
 */
package com.bravimex.camera.core;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FailureAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<Failure> data;
	
	public FailureAdapter(Context c, ArrayList<Failure> objects) 
	{
		context = c;
		data = objects;
	}

	@Override
	public int getCount() 
	{
		return data.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Ids are not used; all items report 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View retval = inflater.inflate(R.layout.failed_item, null);
		
		Failure data_item = data.get(position);
		ImageView thumbnail = retval.findViewById(R.id.selfie_thumbnail);
		
		if (data_item.getFile() != null)
		{
			String imgFile = Uri.decode(Uri.fromFile(data_item.getFile()).toString());
			ImageLoader.getInstance().displayImage(imgFile, thumbnail);
		}
		
		return retval;
	}		
}
