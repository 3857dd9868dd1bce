/*
 * Lazily creates one shared MyDvrNet through a private constructor and static factory; later calls
 * reuse it.
 */
package com.symetia.videoview;

import com.dvr.net.DvrNet;

public class MyDvrNet extends DvrNet {
	
	private static MyDvrNet mMyDvrNet = null;

	private MyDvrNet() {
		super();
	}

	public static MyDvrNet newSingletonInstance() {
		if (mMyDvrNet == null) {
			mMyDvrNet = new MyDvrNet();
		}
		return mMyDvrNet;
	}
}
