package com.welvorix.apis;

/**
 * 功能描述: 服务器消息监听
 * 
 */
public interface IRegisterIOTCListener {
	/**
	 * 收到服务器消息
	 * 
	 * @param cmd
	 *            消息类型(CLTDA_MSG_*)
	 * @param datas
	 *            消息内容(UTF-8 JSON)
	 * @param len
	 *            消息长度
	 */
	void receviceSessionInfo(int cmd, byte[] datas, int len);
}
