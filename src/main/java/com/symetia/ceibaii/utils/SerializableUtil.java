package com.symetia.ceibaii.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * 对象序列化为字符串(Base64)，用于保存到SharedPreferences
 */
public class SerializableUtil {

	/**
	 * 将list序列化为字符串
	 * 
	 * @param list
	 *            元素须可序列化
	 * @return String
	 * @throws IOException
	 */
	public static String list2String(List<?> list) throws IOException {
		return obj2Str(list);
	}

	/**
	 * 将字符串还原为list
	 * 
	 * @param str
	 *            list2String得到的字符串
	 * @return List，字符串为空时返回空list
	 * @throws StreamCorruptedException
	 * @throws IOException
	 */
	public static List<?> string2List(String str) throws StreamCorruptedException, IOException {
		// A non-empty string that holds anything but a List throws ClassCastException at the cast.
		Object obj = str2Obj(str);
		if (obj == null) {
			return new ArrayList<Object>();
		}
		return (List<?>) obj;
	}

	/**
	 * 将对象序列化为字符串
	 * 
	 * @param obj
	 *            可序列化的对象
	 * @return String
	 * @throws IOException
	 */
	public static String obj2Str(Object obj) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		try {
			oos.writeObject(obj);
		} finally {
			// Closing flushes the object stream, so baos is complete only after this.
			oos.close();
		}
		// DEFAULT breaks lines in the output; str2Obj decodes with the same flag.
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 将字符串还原为对象
	 * 
	 * @param str
	 *            obj2Str得到的字符串
	 * @return Object，字符串为空时返回null
	 * @throws StreamCorruptedException
	 * @throws IOException
	 */
	public static Object str2Obj(String str) throws StreamCorruptedException, IOException {
		if (str == null || str.length() == 0) {
			return null;
		}
		byte[] bytes = Base64.decode(str, Base64.DEFAULT);
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return ois.readObject();
		} catch (ClassNotFoundException e) {
			// Wrapped so callers handle a single IOException for any failed restore.
			throw new IOException(e);
		} finally {
			ois.close();
		}
	}
}
