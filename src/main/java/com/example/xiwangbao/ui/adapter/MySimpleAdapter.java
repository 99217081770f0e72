/*
 * Extends SimpleAdapter with a getView that fills each row by hand and adds behaviour chosen by
 * the tag string given to the constructor. For each row it looks up the views listed in to, then
 * walks the from keys in step with them. Each value becomes text (null becomes empty) for a
 * TextView, or a background resource for an ImageView when the value is an Integer. Tags matching
 * SellActivity, AccumulativeIncomeActivity, IncomeActivity and MyBankActivity turn on, in that
 * order, a sell button callback through IOperate, first-row highlighting, proportional bar widths
 * and asynchronous image loading.
 */
package com.example.xiwangbao.ui.adapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.xiwangbao.Iinterface.IOperate;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.ui.activity.AccumulativeIncomeActivity;
import com.example.xiwangbao.ui.activity.BaseActivity;
import com.example.xiwangbao.ui.activity.IncomeActivity;
import com.example.xiwangbao.ui.activity.MyBankActivity;
import com.example.xiwangbao.ui.activity.R;
import com.example.xiwangbao.ui.activity.SellActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 自定义SimpleAdapter类继承于SimpleAdapter
// 重写getview方法实现每个list中的组建相应到点击事件
@SuppressWarnings({"unchecked","rawtypes"})
public class MySimpleAdapter extends SimpleAdapter{

	BaseActivity context;  
	LayoutInflater vi;    //定义Inflater,加载我们自定义的布局。  
    int resource;  
    List<HashMap<String, Object>> data;  
    int[] to;  
    String[] mFrom;   // 获得resource布局中的组件的ID和adapter中每一个组件的ID
    // Selects the per-screen behaviour in getView; the three-argument constructor leaves it null,
    // and then no tag branch matches, since each compares a constant against it.
    String tag;
    // Set only by the constructor that takes an IOperate; the sell branch calls it on click.
    IOperate io;
	
	//构造函数
    public MySimpleAdapter(BaseActivity _context,
    		List<HashMap<String, Object>> _data, int _resource, String[] _from,
    		int[] _to,String _tag) 
    {
        super(_context, _data, _resource, _from, _to);  
        context = _context;  
        vi=LayoutInflater.from(_context);
        resource=_resource;  
        data=_data;  
        mFrom=_from;  
        to =_to;
        tag=_tag;
    }
    
    public MySimpleAdapter(BaseActivity _context,
    		List<HashMap<String, Object>> _data, int _resource, String[] _from,
    		int[] _to,IOperate _io,String _tag) 
    {
        super(_context, _data, _resource, _from, _to);  
        context = _context;  
        vi=LayoutInflater.from(_context);
        resource=_resource;  
        data=_data;  
        mFrom=_from;  
        to =_to;
        io=_io;
        tag=_tag;
    }
    
    public MySimpleAdapter(BaseActivity _context,
    		List<HashMap<String, Object>> _data, int _resource, String[] _from,
    		int[] _to) 
    {
        super(_context, _data, _resource, _from, _to);  
        context = _context;  
        vi=LayoutInflater.from(_context);
        resource=_resource;  
        data=_data;  
        mFrom=_from;  
        to =_to;
    }
    
    
    // A null observer is skipped instead of being passed to the superclass.
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
           super.unregisterDataSetObserver(observer);
        }
    }
	
	@Override  
    public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
				
        //第一次加载时调用
        if(v == null)
        {
        	 v = vi.inflate(resource, null);
        }

        // With no data the inflated row is returned unfilled.
        if(data.size() <= 0)  return v;
        
        //获得数据集合中的一行
        final Map<String, Object> dataSet = data.get(position);
        
        //将每个组件的应用生成一个list，便于之后对各个组件赋值      
        final int countTo=to.length;
        // holder[i] is the view for to[i] and is paired with mFrom[i] below, so from must not be
        // longer than to.
        final View[] holder  = new View[countTo];

        for(int i=0;i<countTo;i++)
        {
            holder[i] = v.findViewById(to[i]);
            
        }

        final int fromSize=mFrom.length;
        
        // 对各个组件进行赋值
        for( int i=0; i<fromSize; i++)
        {
        	View v1=holder[i];
            // This local shadows the data field; from here on it is the row's value for key
            // mFrom[i].
            Object data = dataSet.get(mFrom[i]);
            String text = data == null ? "" : data.toString();
            
            if (v1 instanceof TextView)
            {// 如果是TextView
            	
            	if(SellActivity.tag.equals(tag))
            	{// 判断tag是否为SellActivity的tag
            		// 在item中添加按钮，并添加单击事件
					Button sellButton=(Button)v.findViewById(R.id.btn_sell_item);
					// The listener is set once for each TextView column in the row, each time
					// replacing the last, so it ends up bound to this row's data.
					sellButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View arg0)
						{
							io.btnOperate(dataSet,"");
						}
					});
				}
            	else if(AccumulativeIncomeActivity.TAG.equals(tag))
            	{// 判断tag是否为AccumulativeIncomeActivity的tag，如果为第一个则文字颜色为橙色
            		// Only the row at position 0 is orange; other rows are set to dark grey, which
            		// also resets a recycled view that last showed the first row.
            		if(position==0)
            		{// 如果是第一个，文字颜色亮色
            			((TextView) v1).setTextColor(context.getResources().getColor(R.color.orange));
            		}
            		else
            		{// 如果不是第一个，文字颜色淡色
            			((TextView) v1).setTextColor(context.getResources().getColor(R.color.dark_grey));
            		}
            	}
            	else if(IncomeActivity.TAG.equals(tag) && mFrom[i].equals("tag"))
            	{
            		float per;
                	// The tag value may carry a percent sign, e.g. "2.5%" parses as 2.5 and "3" as
                	// 3.
                	if (dataSet.get("tag").toString().contains("%"))
                	{
                		per=Float.parseFloat(dataSet.get("tag").toString().replace("%", ""));
                	}
                	else
                	{
                		per=Float.parseFloat(dataSet.get("tag").toString());
                	}
                	
					TextView tv=(TextView)v.findViewById(R.id.tv_income_item);
					FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams)tv.getLayoutParams();
					
					int w=View.MeasureSpec.makeMeasureSpec(0, 
							  View.MeasureSpec.UNSPECIFIED); 
					int h=View.MeasureSpec.makeMeasureSpec(0, 
							  View.MeasureSpec.UNSPECIFIED); 
					// Measuring with UNSPECIFIED gives the text's natural width before it is
					// scaled.
					tv.measure(w, h);//先通知系统来测量实际的宽高   		          
					int width=tv.getMeasuredWidth();
					
					// The width is the natural width times per over IncomeActivity.maxNumber; e.g.
					// per 2.5, maxNumber 5 and a measured width of 200 give 100.
					lp.width=(int)((per/IncomeActivity.maxNumber)*width);//按比例重新设置宽度
					
					// 添加单位“元”
					if(!Constants.IS_SEVEN)
               	 	{
						// The unit is added to the displayed text after the width has been
						// computed, so it does not affect the measurement.
						text=text+"元";
               	 	}   
            	}
            	((TextView) v1).setText(text);	
            }
            else if (v1 instanceof ImageView)
            {// 如果是ImageView
            	if(MyBankActivity.TAG.equals(tag))
            	{
            		// On the bank screen the column's text value is passed to showImageAsyn as the
            		// image source, with bank_defu_icon as the default.
            		context.showImageAsyn((ImageView) v1,text, R.drawable.bank_defu_icon,false);
            	}
            	// 如果是图片资源
                if( data instanceof Integer){
                    ((ImageView) v1).setBackgroundResource(((Integer) data).intValue()); 
                }
            }
        }

        return v;	
	}

}
