/*
 * Wraps android.util.Log with per-level switches that decide whether each message goes to logcat,
 * to a file on external storage, to both, or nowhere. Every switch starts false, so nothing is
 * logged until logSwitcher parses the settings XML through SettingHandel and copies each level's
 * isprint/iswrite values into the matching pair. The formatted overloads apply String.format only
 * when arguments are passed, then delegate to the plain overload. File output goes through
 * storeLog, which gets the target from openFile and stamps each line with timeFormat.
 */
package com.cmcm.cmcar.util.log;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * 封装了Android自带的Log系统,在封装系统的基础上,日志可以追加保存到SD卡上的日志文件里面
 * 
 */
public abstract class Log {
	
	/**
	 * Tag for this class's own messages from openFile and logSwitcher.
	 */
	private static final String TAG = "Log";
	/** 是否是开发版本 */
	public static final boolean isTest = false;
	public static final boolean isMobile = true;
	/** 上报不能确定的错误 */
	public static final boolean isReportCrash = true;

	/**
	 * Shared by every thread that logs, which is why timeFormat locks on it before formatting.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE); 
	/**
	 * Appended to the external storage root; openFile reads it on every write, so a new value
	 * takes effect on the next storeLog.
	 */
	public static String log_path = "/ShoujiKong/Log";
	/**
	 * Appended to the external storage root each time logSwitcher runs.
	 */
	public static String log_switch_path = "/ShoujiKong/setting.xml";
	private static final String LogName = "android.log";
	/**
	 * Each level has two switches: the Preset flag gates logcat and the SDPreset flag gates the
	 * file. logSwitcher overwrites only levels named in the settings file; other levels keep their
	 * current values.
	 */
	private static boolean isPrintVerboseLogPreset = false;
	private static boolean isPrintVerboseLogSDPreset = false;
	private static boolean isPrintInfoLogPreset = false;
	private static boolean isPrintInfoLogSDPreset = false;
	private static boolean isPrintWarnLogPreset = false;
	private static boolean isPrintWarnLogSDPreset = false;
	private static boolean isPrintErrorLogPreset = false;
	private static boolean isPrintErrorLogSDPreset = false;
	private static boolean isPrintDebugLogPreset = false;
	private static boolean isPrintDebugLogSDPreset = false;

	public static void verbose(String tag, String format) {
		if (isPrintVerboseLogPreset) {
			// The leading space is added for logcat only; file lines carry the message as given.
			android.util.Log.v(tag, " " + format);
		}
		if (isPrintVerboseLogSDPreset) {
			storeLog("v", tag, format);
		}
	}
	
	/** 格式化输出的Log */
	public static void verbose(String tag, String format, Object...args) {
		// With an empty args array the text is used literally, so '%' sequences are neither
		// expanded nor checked.
		if (args.length > 0) {
			format = String.format(format, args);
		}
		verbose(tag, format);
	}
	
	public static void debug(String tag, String format) {
		if (isPrintDebugLogPreset) {
			android.util.Log.d(tag, " " + format);
		}
		if (isPrintDebugLogSDPreset) {
			storeLog("d", tag, format);
		}
	}
	
	/** 格式化输出的Log */
	public static void debug(String tag, String format, Object...args) {
		if (args.length > 0) {
			format = String.format(format, args);
		}
		debug(tag, format);
	}

	/**
	 * Gated by the error switches: logcat receives only error.toString() at info priority, while
	 * the file gets the full stack trace rendered into a StringWriter.
	 */
	public static void printStackTrace(String tag, Throwable error) {
		if (isPrintErrorLogPreset) {
			android.util.Log.i(tag, " " + error);
		}
		if (isPrintErrorLogSDPreset) {
			StringWriter sw = new StringWriter();
			error.printStackTrace(new PrintWriter(sw));
			storeLog("e", tag, sw.toString());
		}
	}

	public static void info(String tag, String format) {
		if (isPrintInfoLogPreset) {
			android.util.Log.i(tag, " " + format);
		}
		if (isPrintInfoLogSDPreset) {
			storeLog("i", tag, format);
		}
	}
	
	/** 格式化输出的Log */
	public static void info(String tag, String format, Object...args) {
		if (args.length > 0) {
			format = String.format(format, args);
		}
		info(tag, format);
	}
	
	public static void warn(String tag, String format) {
		if (isPrintWarnLogPreset) {
			android.util.Log.w(tag, " " + format);
		}
		if (isPrintWarnLogSDPreset) {
			storeLog("w", tag, format);
		}
	}

	/** 格式化输出的Log */
	public static void warn(String tag, String format, Object...args) {
		if (args.length > 0) {
			format = String.format(format, args);
		}
		warn(tag, format);
	}
	
	/**
	 * The throwable reaches logcat only; the file line holds just the format text.
	 */
	public static void warn(String tag, String format, Throwable tr) {
		if (isPrintWarnLogPreset) {
			android.util.Log.w(tag, " " + format, tr);
		}
		if (isPrintWarnLogSDPreset) {
			storeLog("w", tag, format);
		}
	}
	
	/**
	 * Same switches, logcat priority and file label as error(tag, format).
	 */
	public static void msgLst(String tag, String format) {
		if (isPrintErrorLogPreset) {
			android.util.Log.e(tag, " " + format);
		}
		if (isPrintErrorLogSDPreset) {
			storeLog("e", tag, format);
		}

	}
	
	public static void error(String tag, String format) {
		if (isPrintErrorLogPreset) {
				android.util.Log.e(tag, " " + format);
		}

		if (isPrintErrorLogSDPreset) {
			storeLog("e", tag, format);
		}

	}

	/** 格式化输出的Log */
	public static void error(String tag, String format, Object...args) {
		if (args.length > 0) {
			format = String.format(format, args);
		}
		
		error(tag, format);
	}
	
	public static void error(String tag, String format, Throwable tr) {
		if (isPrintErrorLogPreset) {
			android.util.Log.e(tag, " " + format, tr);
		}

		if (isPrintErrorLogSDPreset) {
			storeLog("e", tag, format);
		}

	}


	/**
	 * Appends one line whose label is chosen by type ("e", "d", "i", "w", "v", "f"). Any other
	 * type still opens the file, creating it if absent, but writes nothing. Any exception is
	 * caught and printed, so logging never throws to callers.
	 */
	public static void storeLog(String type, String strModule, String strErrMsg) {
		File file = null;
		FileOutputStream fos = null;
		PrintWriter out = null;

		try {
			// openFile returns null when storage is not mounted or the directory can't be made;
			// fos then stays null and the write is skipped.
			file = openFile(LogName);
			if (file != null) {
				fos = new FileOutputStream(file, true);
			}

			if (fos != null) {
				out = new PrintWriter(fos);
				if (out != null) {
					// Passing 0 makes timeFormat use the current time.
					String dateNowStr = timeFormat(0);

					// For example, type "e", module "Net", message "timeout" gives "<time>
					// Error:>>Net<<  timeout", then "\r" and println's line separator; Error and
					// Debug put two spaces after "<<", the others three.
					if (type.equals("e")) {
						out.println(dateNowStr + " Error:>>" + strModule
								+ "<<  " + strErrMsg + "\r");
					} else if (type.equals("d")) {
						out.println(dateNowStr + " Debug:>>" + strModule
								+ "<<  " + strErrMsg + "\r");
					} else if (type.equals("i")) {
						out.println(dateNowStr + " Info:>>" + strModule
								+ "<<   " + strErrMsg + "\r");
					} else if (type.equals("w")) {
						out.println(dateNowStr + " Warning:>>" + strModule
								+ "<<   " + strErrMsg + "\r");
					} else if (type.equals("v")) {
						out.println(dateNowStr + " Verbose:>>" + strModule
								+ "<<   " + strErrMsg + "\r");
					} else if (type.equals("f")) {
						out.println(dateNowStr + " File:>>" + strModule + "<<   "
								+ strErrMsg + "\r");
					}
				}
				// Pushes the buffered text into fos before finally closes the streams.
				out.flush();
			}
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 取指定毫秒数的时间字符串
	 * 
	 * @param ms 毫秒
	 * @return 时间字符串
	 */
	public static String timeFormat(long ms) {
		String dateNowStr = "";
		Date dateNow = null;
		// Any ms of zero or less means now; for example timeFormat(1000) formats one second past
		// the epoch in the device's default time zone.
		if (ms > 0) {
			dateNow = new Date(ms);
		} else {
			dateNow = new Date();
		}

		// SimpleDateFormat keeps internal state while formatting, so concurrent callers must not
		// share it unlocked.
		synchronized (dateFormat) {
			dateNowStr = dateFormat.format(dateNow);
		}
		return dateNowStr;
	}

	/**
	 * Resolves the external root plus log_path, creating missing directories, and returns the File
	 * without creating the file itself.
	 */
	private static File openFile(final String name) {
		String logFileDir = null;
		String status = Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(status)) {
			logFileDir = android.os.Environment.getExternalStorageDirectory()
					+ log_path;
		}
		if (logFileDir != null) {
			File fileDir = new File(logFileDir);
			if (fileDir != null && !fileDir.exists()) {
				android.util.Log.i(TAG, "fileDir is no exists!");
				// A failed mkdirs yields null, which storeLog treats as nothing to write.
				if (fileDir != null && !fileDir.mkdirs()) {
					return null;
				}
			}
			File file = new File(logFileDir, name);
			return file;
		}
		return null;
	}

	/**
	 * Must run before any level produces output. If storage is unmounted or the file is absent,
	 * every switch keeps its current value.
	 */
	public static void logSwitcher() {
		String switch_filePath = null;
		String status = Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(status)) {
			switch_filePath = android.os.Environment.getExternalStorageDirectory()
					+ log_switch_path;
		}
		if (switch_filePath != null) {
			InputStream inputStream = null;
			try {
				File file = new File(switch_filePath);
				if (file.exists()) {
					inputStream = new FileInputStream(
							switch_filePath);
					if (inputStream != null) {
						SAXParserFactory factory = SAXParserFactory.newInstance();
						// SettingHandel matches elements by their local name, which only a namespace-aware parser reports.
						factory.setNamespaceAware(true);
						try {
							// Turning off external entity expansion limits the parse to the file's
							// own content.
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception ignored) {
							// 解析器不支持这些特性时照常解析
						}
						SAXParser parser = factory.newSAXParser();
						SettingHandel settingHandel = new SettingHandel();
						parser.parse(inputStream, settingHandel);
						List<Setting> list = settingHandel.getSettingLists();
						// Switches change only after the whole document parses, so a parse error
						// leaves them as they were; a later entry for the same type overrides an
						// earlier one, and unknown types are ignored.
						for (Setting setting : list) {
							if (setting.getType().equals("debug")){
								isPrintDebugLogPreset = setting.isIsprint();
								isPrintDebugLogSDPreset = setting.isIswrite();
							}else if (setting.getType().equals("info")) {
								isPrintInfoLogPreset = setting.isIsprint();
								isPrintInfoLogSDPreset = setting.isIswrite();
							}else if (setting.getType().equals("warn")) {
								isPrintWarnLogPreset = setting.isIsprint();
								isPrintWarnLogSDPreset = setting.isIswrite();
							}else if (setting.getType().equals("error")) {
								isPrintErrorLogPreset = setting.isIsprint();
								isPrintErrorLogSDPreset = setting.isIswrite();
							}else if (setting.getType().equals("verbose")) {
								isPrintVerboseLogPreset = setting.isIsprint();
								isPrintVerboseLogSDPreset = setting.isIswrite();
							}
						}
					}
				}
			} catch (FileNotFoundException e) {
				// These reports go through printStackTrace, which is itself gated by the error
				// switches, so with the default settings parse failures produce no output.
				printStackTrace(TAG, e);
			} catch (ParserConfigurationException e) {
				printStackTrace(TAG, e);
			} catch (SAXException e) {
				printStackTrace(TAG, e);
			} catch (IOException e) {
				printStackTrace(TAG, e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						printStackTrace(TAG, e);
					}
				}
			}
		}
	}
}
