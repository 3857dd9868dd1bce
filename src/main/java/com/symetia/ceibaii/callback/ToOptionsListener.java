/*
 * Single callback that receives an int option value when a button option is chosen.
 */
package com.symetia.ceibaii.callback;

public interface ToOptionsListener {
	/**
	 * 点到按钮选项时
	 */
	void toOptions(int value);
}
