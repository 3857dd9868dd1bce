/*
 * Every implementer inherits the single MyDvrNet instance as an implicitly static constant.
 */
package com.symetia.videoview.biz;

import com.symetia.videoview.MyDvrNet;

public interface IBaseBiz {
	MyDvrNet mDvrNet = MyDvrNet.newSingletonInstance();
}
