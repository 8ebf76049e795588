/*
 * Fills Request's static fields once at startup: whether the device is a phone, a device id, the
 * model and OS string, the app version, and channel settings read from ChannelInfo.xml in assets.
 */
package org.veltelix;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.makeapp.android.util.PackageUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.MapUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.veltelix.util.Request;
import org.xmlpull.v1.XmlPullParser;

public class MyApplication extends Application {

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// These calls run before any activity exists, so Request's fields are ready when screens
		// first use them.
		isPhone();
		setDeviceId();
		setDeviceInfo();
		Request.appversion_value = PackageUtil.getPackageVersionName(this);

		List<Map> list = readAssetsXML(this, "ChannelInfo.xml");
		// If the list passes CollectionUtil's check, the channel settings come from the "enable"
		// and "id" attributes of the first recorded element.
		if (CollectionUtil.isValid(list)) {
			Request.isChannelEnable = MapUtil.getBoolean(list.get(0), "enable");
			Request.channelid_value = MapUtil.getInt(list.get(0), "id");
		}

	}

	private void isPhone() {
		// LARGE or XLARGE screen sizes count as tablets; SMALL and NORMAL count as phones.
		boolean tabletSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		Request.isPhone = !tabletSize;
	}

	private void setDeviceId() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Request.udid_value = tm.getDeviceId();
		// Falls back to ANDROID_ID when the telephony id is rejected by StringUtil.isInvalid.
		if (StringUtil.isInvalid(Request.udid_value)) {
			Request.udid_value = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

	private void setDeviceInfo() {
		// The two strings are joined with no separator; model "X1" with release "9" gives "X19".
		Request.uadetail_value = Build.MODEL + Build.VERSION.RELEASE;
	}

	private List<Map> readAssetsXML(Context context, String fileName) {
		List<Map> list = null;
		Map map = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			InputStream inStream = context.getAssets().open(fileName);
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<Map>();
					break;

				case XmlPullParser.START_TAG:
					// Each start tag replaces any pending map. For example, in <a><b/></a> the map
					// for a is lost, and only b's attributes are added, when b ends.
					map = new HashMap();
					int number = parser.getAttributeCount();
					for (int i = 0; i < number; i++) {
						map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					break;

				case XmlPullParser.END_TAG:
					// Adds the pending map once, at the first end tag after its start tag, so
					// parent elements whose children were recorded are skipped.
					if (map != null) {
						list.add(map);
						map = null;
					}
					break;
				}
				eventType = parser.next();
			}

			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}
}
