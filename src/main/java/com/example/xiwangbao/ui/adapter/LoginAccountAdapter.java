/*
 * Binds each account string to a row view and forwards taps on the row's image to the supplied
 * ILoginAccount callback with that row's position. The same list is handed to ArrayAdapter and
 * read directly in getView, so both see the same entries.
 */
package com.example.xiwangbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.xiwangbao.Iinterface.ILoginAccount;
import com.example.xiwangbao.ui.activity.R;

import java.util.ArrayList;

public class LoginAccountAdapter extends ArrayAdapter<String>
{
	LayoutInflater               vi;
	int                          resource;
	ArrayList<String>            list;
	ILoginAccount                ilogin;
	
	
	public LoginAccountAdapter(Context context, int _resource, ArrayList<String> _list, ILoginAccount _ilogin) 
	{
		super(context,_resource,_list);
		vi=LayoutInflater.from(context);
		resource=_resource;
		list=_list;
		ilogin=_ilogin;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;        
        if(v == null)
        {
        	 // A recycled row keeps its inflated layout; only a fresh row is inflated, here
        	 // without a parent.
        	 v = vi.inflate(resource, null);
        }      
        TextView tv_login_account_item=(TextView)v.findViewById(R.id.tv_login_account_item);
    	tv_login_account_item.setText(list.get(position));    	
        View img=v.findViewById(R.id.ImageView_login_account_item);
    	// The listener is replaced on every bind, so a recycled row reports its current position
    	// rather than the one it first showed.
    	img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{
				ilogin.deleteAccount(position);
			}
    	});
    	
        return v;
	}

}
