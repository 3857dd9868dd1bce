/*
 * Defines a callback that takes the number of a channel whose UI should be refreshed.
 */
package com.symetia.videoview.listener;

public interface OnChannelUIRefresh {
	void onChannelUIRefresh(int channel);
}
