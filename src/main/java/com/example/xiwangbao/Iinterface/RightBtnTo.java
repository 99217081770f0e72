/*
 * Declares a single callback, rightButtonTo, that takes no arguments and returns nothing.
 */
package com.example.xiwangbao.Iinterface;

public interface RightBtnTo {
	public void rightButtonTo();
}
