package com.example.xiwangbao.ui.view;

/**
 * 数字效果
 */
public interface RiseNumberBase {
       /**
        * Each setter returns the view so calls can be chained before start().
        */
       public RiseNumberTextView withNumber(float number, int tag);
       
       public RiseNumberTextView withNumber(int number, int tag);
       
       public RiseNumberTextView setDuration(long duration);
       
       public void start();

       public void setOnEnd(RiseNumberTextView.EndListener callback);
}
