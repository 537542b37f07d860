package com.welsaro;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * @brief 7z解压缩 类
 * 
 * 为外界提供解压缩接口，封装了结合JNI所实现的功能的native方法
 */
public class UnLzma {
	private native int unLzma(String inFile, String outFile);

	private static native int unLzmaDirectly(String outFile);

	/**
	 * One static stream shared by all instances; the native side reads it through readData and
	 * closeFile, so only one direct extraction can run at a time.
	 */
	private static InputStream gInputStream = null;

	/**
	 * 静态从库段加载对应运行lib库
	 * 
	 * 固定从libkcmlzma.so读取实现的功能，如果没有找到相关lib库，则抛出异常
	 */
	static {
		try {
			System.loadLibrary("kcmlzma");
		} catch (RuntimeException re) {
		}
	}

	/**
	 * 解压7Z文件，封装JNI的方法
	 * 
	 * @param inPath
	 *            指定inPath路径作为文件输入路径
	 * @param outPath
	 *            指定outPath路径作为解压缩后输出路径
	 * @return 返回此次解压7z文件之后的状态
	 */
	public int extract7z(String inPath, String outPath) {
		// 1002 is returned when the native call throws; 1001 is returned for a null path.
		int ilzmaStatus = 1002;
		if ((inPath == null) || (outPath == null)) {
			return 1001;
		}
		try {
			ilzmaStatus = unLzma(inPath, outPath);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ilzmaStatus;
	}

	/**
	 * 直接根据InputStream的方法解压7Z文件
	 * 
	 * @param am
	 *            AssetManager 类型数据
	 * @param inPath
	 *            要解压的7z路径
	 * @param outPath
	 *            输出路径
	 * @return 返回此次解压7z文件之后的状态
	 */
	public int extract7zDirectly(AssetManager am, String inPath, String outPath) {
		int ilzmaStatus = 1002;
		if ((inPath == null) || (outPath == null)) {
			return 1001;
		}

		try {
			gInputStream = am.open(inPath);
		} catch (IOException e1) {
			e1.printStackTrace();
			// An asset that can't be opened also reports 1001.
			return 1001;
		}

		try {
			ilzmaStatus = unLzmaDirectly(outPath);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ilzmaStatus;
	}

	/**
	 * 读取数据固定位数的7Z压缩数据，批量读取固定大小size字节的数据，提供给在native层使用
	 * 
	 * @param size
	 *            要读取的数据的字节数大小
	 * @return 返回读取的字节数组
	 */
	public static byte[] readData(int size) {
		// Returns at most size bytes, capped by available(), and cut to what one read gave. At the
		// end of the stream the array is empty, and on an IO error it is null. The stream must
		// already be open.
		byte[] data = null;
		try {
			int dataleft = gInputStream.available();
			int count;
			if (size < dataleft) {
				data = new byte[size];
				count = gInputStream.read(data, 0, size);
			} else {
				data = new byte[dataleft];
				count = gInputStream.read(data, 0, dataleft);
			}
			if (count < data.length) {
				data = Arrays.copyOf(data, Math.max(count, 0));
			}
		} catch (IOException e) {
			data = null;
		}
		return data;
	}

	/**
	 * 关闭文件方法实现
	 */
	public static void closeFile() {
		try {
			gInputStream.close();
		} catch (IOException e) {
		}
	}
}
