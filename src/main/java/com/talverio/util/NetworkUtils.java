/*
 * Groups network and parsing helpers. They POST a form, pull a URL from a JSON string inside an
 * XML <string> element, and convert between date or date-time text and int arrays with zero-based
 * months. They also fill empty Title3rd fields and resolve a file path from a content or file URI.
 * postNameForResult sends a single "name" field through postForm. Errors are printed and come back
 * as null or "" rather than being thrown.
 */
package com.talverio.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talverio.bean.BeanPaper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NetworkUtils {
	
	public static String postNameForResult(final String url, final String name) {
		String html = null;
		try {
			// 设置提交给服务器的参数
			List<NameValuePair> postData = new ArrayList<NameValuePair>(1);
			// String.valueOf turns a null name into the text "null" rather than dropping the
			// field.
			postData.add(new BasicNameValuePair("name", String.valueOf(name)));
			html = postForm(url, postData);
		} catch (Exception e) {
			e.printStackTrace();
			html = null;
		}
		return html;
	}
	
	/**
	 * POST提交内容
	 * @param url		- URL地址
	 * @param param		- 提交内容
	 * @return			- 反馈内容
	 */
	private static String postForm(String url, List<NameValuePair> param) {
		// This stays "" for any non-200 status or exception, so a failure looks the same as an
		// empty body.
		String response = "";
		HttpPost httppost = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httppost = new HttpPost(url);
			if (param != null) {
				httppost.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
			}
			// 设置网络超时参数
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			HttpResponse resp = httpclient.execute(httppost);
			if (resp != null && resp.getStatusLine() != null && resp.getStatusLine().getStatusCode() == 200) {
				response = EntityUtils.toString(resp.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httppost != null) {
				// abort() in finally releases the connection whether or not the body was read.
				httppost.abort();
			}
		}
		return response;
	}
	
	public static String parseValueFromXml(final String content) {
		InputStream is = null;
		String result = null;
		try {
			if (TextUtils.isEmpty(content)) {
				return result;
			}
			is = new ByteArrayInputStream(content.getBytes("utf-8"));
			XmlPullParser xmlParser = XmlPullParserFactory.newInstance().newPullParser();
			xmlParser.setInput(is, "utf-8");
			int eventType = xmlParser.getEventType();
			// index limits extraction to the first <string> element; later ones are passed over.
			int index = 1;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = xmlParser.getName();
					if ("string".equalsIgnoreCase(name) && index == 1) {
						// nextText consumes the text and leaves the parser on the END_TAG, so the
						// next() below moves past the element.
						String text = xmlParser.nextText();
						if (!TextUtils.isEmpty(text)) {
							// The text must be a JSON object holding "URL", so
							// <string>{"URL":"x"}</string> gives "x". Invalid JSON or a missing
							// key throws, is caught below, and leaves result null.
							JSONObject json = new JSONObject(text);
							result = json.getString("URL");
						}
						index++;
					}
					break;
				default:
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * 将类似“2015-2-26”格式的日期字符串转成int数组，数组依次为：年、月（从0开始）、日
	 */
	public static int[] parseDateParts(final String date) {
		int[] dateParts = null;
		if (!TextUtils.isEmpty(date)) {
			// Exactly three dash-separated parts are needed, so "2015-2-26" gives {2015, 1, 26}; a
			// non-numeric part gives null.
			String[] dates = date.split("-");
			if (dates != null && dates.length == 3) {
				try {
					dateParts = new int[3];
					dateParts[0] = Integer.parseInt(dates[0]);
					dateParts[1] = Integer.parseInt(dates[1]) - 1;
					dateParts[2] = Integer.parseInt(dates[2]);
				} catch (Exception e) {
					e.printStackTrace();
					dateParts = null;
				}
			}
		}
		return dateParts;
	}
	
	/**
	 * 根据参数拼出一个日期字符串，格式为：年-月-日（月、日不足两位时以空格补齐）
	 */
	public static String formatDate(int year, int month, int day) {
		// %2d pads with spaces and month is taken zero-based, so (2015, 1, 6) gives "2015- 2- 6".
		return String.format("%4d-%2d-%2d", year, (month + 1), day);
	}
	
	/**
	 * 根据参数拼出日期时间字符串，格式为：yyyy-MM-dd H:mm:ss（小时不足两位时以空格补齐）
	 */
	public static String formatDateTime(final int year, final int month, final int day,
	                                    final int hourOfDay, final int minute, final int second) {
		// Only the hour is space-padded, so (2015, 1, 6, 9, 5, 0) gives "2015-02-06  9:05:00".
		return String.format("%4d-%02d-%02d %2d:%02d:%02d", year, (month + 1), day, hourOfDay, minute, second);
	}
	
	/**
	 * 将服务器返回的日期时间字符串转成int数组，数组依次为：年、月（从0开始）、日、时、分、秒
	 */
	public static int[] parseDateTimeParts(String dateTime) {
		if (!TextUtils.isEmpty(dateTime)) {
			String[] ss = dateTime.split(" ");
			// A one-digit hour written by formatDateTime leaves two spaces, which split(" ") cuts
			// into three pieces. Splitting on the double space then yields the needed two.
			if (ss == null || ss.length != 2) {
				ss = dateTime.split("  ");
			}
			if (ss == null || ss.length != 2 || TextUtils.isEmpty(ss[0]) || TextUtils.isEmpty(ss[1])) {
				return null;
			}
			String[] dateFields = ss[0].split("-");
			String[] timeFields = ss[1].split(":");
			if (dateFields != null && dateFields.length == 3
					&& timeFields != null && timeFields.length == 3) {
				try {
					int[] result = new int[6];
					result[0] = Integer.parseInt(dateFields[0]);
					// The month is stored zero-based, so "2015-02-06 09:05:00" gives {2015, 1, 6,
					// 9, 5, 0}.
					result[1] = Integer.parseInt(dateFields[1]) - 1;
					result[2] = Integer.parseInt(dateFields[2]);
					result[3] = Integer.parseInt(timeFields[0]);
					result[4] = Integer.parseInt(timeFields[1]);
					result[5] = Integer.parseInt(timeFields[2]);
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 用指定内容填充为空的Title3rd字段
	 */
	public static void fillMissingTitle3rd(List<BeanPaper.Question> answerList, String title3rd) {
		// answerList must not be null; entries are changed in place, and ones that already have a
		// Title3rd keep it.
		for (BeanPaper.Question answer : answerList) {
			if (TextUtils.isEmpty(answer.getTitle3rd())) {
				answer.setTitle3rd(title3rd);
			}
		}
	}
	
	/**
	 * 从uri获取文件路径
	 */
	public static String getPathFromUri(final Activity activity, final Uri uri) {
		String path = null;
		// The cursor is managed by the activity, so it is not closed here. A cursor with no rows
		// is treated like no cursor: only a file URI gives a path, anything else "".
		Cursor cursor = activity.managedQuery(uri, new String[] {
				MediaStore.Images.Media.DATA
		}, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			path = cursor.getString(columnIndex);
		} else {
			path = Uri.decode(uri.toString());
			if (!TextUtils.isEmpty(path) && path.startsWith("file://")) {
				path = path.replace("file://", "");
			} else {
				path = "";
			}
		}
		return path;
	}
}
