/*
 * Holds one location (entity SIP URI, latitude and longitude, accuracy radius, label, free text
 * and validity time) and converts it among three forms: an Android Parcel, a flat JSON string
 * keyed by field name, and a namespaced push-location XML document. The converters come in
 * writer/reader pairs: writeToParcel with the private Parcel constructor, toJSONString with
 * fromJSONString, and toGeolocationPushPullXml with fromGeolocationPushPullXml. The XML pair drops
 * a validity time that has already passed. Conversion failures are printed and returned as null
 * rather than thrown.
 */
package com.norlerel.android.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class Geolocation implements Parcelable {
	public static final String EXTRA_GEOLOCATION = "EXTRA_GEOLOCATION";
	public static final String EXTRA_GEOLOCATIONS = "EXTRA_GEOLOCATIONS";
	
	/**
	 * Namespace URIs that the XML writer binds to prefixes and the reader matches tags against;
	 * the reader compares URIs, never prefixes.
	 */
	private static final String NS_GEOLOCATION = "urn:gsma:params:xml:ns:rcs:rcs:geolocation";
	private static final String NS_RPID = "urn:ietf:params:xml:ns:pidf:rpid";
	private static final String NS_GP = "urn:ietf:params:xml:ns:pidf:geopriv10";
	private static final String NS_GML = "http://www.opengis.net/gml";
	private static final String NS_GS = "http://www.opengis.net/pidflo/1.0";

	private String mEntitySipUri = null;
	private double mLatitude = 0;
	private double mLongitude = 0;
	/**
	 * Radius written to and read from gs:radius; the reader rounds a fractional radius and resets
	 * it to 0 for a gml:Point.
	 */
	private int mAccuracy = 0;
	private String mLabel = null;
	private String mText = null;
	/**
	 * Expiry in epoch milliseconds; 0 means unset, and the XML writer emits it only when it is
	 * later than now.
	 */
	private long mValidityTime = 0;

	public String getEntitySipUri() {
		return mEntitySipUri;
	}

	public void setEntitySipUri(String entitySipUri) {
		mEntitySipUri = entitySipUri;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setAccuracy(int accuracy) {
		mAccuracy = accuracy;
	}

	public int getAccuracy() {
		return mAccuracy;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public long getValidityTime() {
		return mValidityTime;
	}

	public void setValidityTime(long validityTime) {
		mValidityTime = validityTime;
	}

	@Override
	public String toString() {
		// The validity time is formatted in the default locale even when unset, so 0 prints as the
		// epoch instant.
		return "Geolocation {" + "entity=" + mEntitySipUri + ", lat=" + mLatitude + ", long=" + mLongitude + ", accuracy=" + mAccuracy + ", label=" + mLabel + ", text=" + mText + ", mValidityTime=" + DateFormat.getDateTimeInstance().format(new Date(mValidityTime)) + "}";
	}

	public Geolocation() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering one side without the
	 * other shifts every later value.
	 */
	private Geolocation(Parcel source) {
		mEntitySipUri = source.readString();
		mLatitude = source.readDouble();
		mLongitude = source.readDouble();
		mAccuracy = source.readInt();
		mLabel = source.readString();
		mText = source.readString();
		mValidityTime = source.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mEntitySipUri);
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);
		dest.writeInt(mAccuracy);
		dest.writeString(mLabel);
		dest.writeString(mText);
		dest.writeLong(mValidityTime);
	}

	public static final Parcelable.Creator<Geolocation> CREATOR = new Parcelable.Creator<Geolocation>() {
		public Geolocation createFromParcel(Parcel source) {
			return new Geolocation(source);
		}

		public Geolocation[] newArray(int size) {
			return new Geolocation[size];
		}
	};

	/**
	 * Returns null if put rejects a value, e.g. a NaN or infinite latitude, since JSONObject
	 * refuses non-finite doubles. A null String field is left out by put, and the null fallback in
	 * fromJSONString restores it.
	 */
	public String toJSONString() {
		JSONObject json = new JSONObject();
		String ret = null;
		try {
			json.put("mEntitySipUri", mEntitySipUri);
			json.put("mLatitude", mLatitude);
			json.put("mLongitude", mLongitude);
			json.put("mAccuracy", mAccuracy);
			json.put("mLabel", mLabel);
			json.put("mText", mText);
			json.put("mValidityTime", mValidityTime);
			ret = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Missing keys fall back to the field defaults; null or malformed input yields null.
	 */
	public static Geolocation fromJSONString(String jsonString) {

		if (null == jsonString) {
			return null;
		}

		try {
			Geolocation geolocation = new Geolocation();
			JSONObject json = new JSONObject(jsonString);
			geolocation.mEntitySipUri = json.optString("mEntitySipUri", null);
			geolocation.mLatitude = json.optDouble("mLatitude", 0);
			geolocation.mLongitude = json.optDouble("mLongitude", 0);
			geolocation.mAccuracy = json.optInt("mAccuracy", 0);
			geolocation.mLabel = json.optString("mLabel", null);
			geolocation.mText = json.optString("mText", null);
			geolocation.mValidityTime = json.optLong("mValidityTime", 0);
			return geolocation;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String toGeolocationPushPullXml() {
		String xml = null;
		try {
			Calendar cal = Calendar.getInstance();
			String timestamp = MingleUtils.Date.formatInternetDateTime(cal.getTimeInMillis());
			// Offset from UTC in whole minutes at this instant, e.g. UTC+2 gives 7200000 / 60000 =
			// 120; written as the time-offset text.
			String timezone = (cal.getTimeZone().getOffset(cal.getTimeInMillis()) / (60 * 1000)) + "";
			String validityTime = null;
			// A validity time at or before now counts as absent, so place-type gets no until
			// attribute and time-offset and retention-expiry are left out.
			if (mValidityTime > System.currentTimeMillis()) {
				validityTime = MingleUtils.Date.formatInternetDateTime(mValidityTime);
			}

			StringWriter writer = new StringWriter(1280);
			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			// The empty prefix makes the geolocation namespace the default, so rcsenvelope and its
			// own children are written unprefixed.
			serializer.setPrefix("", NS_GEOLOCATION);
			serializer.setPrefix("rpid", NS_RPID);
			serializer.setPrefix("gp", NS_GP);
			serializer.setPrefix("gml", NS_GML);
			serializer.setPrefix("gs", NS_GS);

			serializer.startTag(NS_GEOLOCATION, "rcsenvelope");
			serializer.attribute(null, "entity", mEntitySipUri);
			
			serializer.startTag(NS_GEOLOCATION, "rcspushlocation");
			// The id is the current time in milliseconds, so two documents built in the same
			// millisecond share it.
			serializer.attribute(null, "id", "" + System.currentTimeMillis());
			
			if (!TextUtils.isEmpty(mLabel)) {
				serializer.attribute(null, "label", mLabel);
			}
			
			if (!TextUtils.isEmpty(mText)) {
				serializer.startTag(NS_RPID, "place-type");
				if (validityTime != null) {
					serializer.attribute(NS_RPID, "until", validityTime);
				}
				serializer.text(mText);
				serializer.endTag(NS_RPID, "place-type");
			}

			if (validityTime != null) {
				serializer.startTag(NS_RPID, "time-offset");
				serializer.attribute(NS_RPID, "until", validityTime);
				serializer.text(timezone);
				serializer.endTag(NS_RPID, "time-offset");
			}

			serializer.startTag(NS_GP, "geopriv");
			{
				serializer.startTag(NS_GP, "location-info");
				 {
					 // Position is always written as a gs:Circle with latitude then longitude in
					 // gml:pos and accuracy as the radius, even when accuracy is 0; the reader
					 // accepts a circle only with this same srsName and uom.
					 serializer.startTag(NS_GS, "Circle");
					 serializer.attribute(null, "srsName", "urn:ogc:def:crs:EPSG::4326");
					 serializer.startTag(NS_GML, "pos");
					 serializer.text("" + mLatitude + " " + mLongitude);
					 serializer.endTag(NS_GML, "pos");
					 serializer.startTag(NS_GS, "radius");
					 serializer.attribute(null, "uom", "urn:ogc:def:uom:EPSG::9001");
					 serializer.text(mAccuracy + "");
					 serializer.endTag(NS_GS, "radius");
					 serializer.endTag(NS_GS, "Circle");
				}
				serializer.endTag(NS_GP, "location-info");

				serializer.startTag(NS_GP, "usage-rules");
				if (validityTime != null) {
					serializer.startTag(NS_GP, "retention-expiry");
					serializer.text(validityTime);
					serializer.endTag(NS_GP, "retention-expiry");
				}
				serializer.endTag(NS_GP, "usage-rules");
			}
			serializer.endTag(NS_GP, "geopriv");
			
			serializer.startTag(NS_GEOLOCATION, "timestamp");
			serializer.text(timestamp);
			serializer.endTag(NS_GEOLOCATION, "timestamp");
			
			serializer.endTag(NS_GEOLOCATION, "rcspushlocation");
			serializer.endTag(NS_GEOLOCATION, "rcsenvelope");

			serializer.endDocument();
			// Any serializer failure jumps to the catches below and leaves xml null.
			xml = writer.toString();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xml;
	}

	/**
	 * Returns null for null or empty input or a parse or IO error; otherwise any field not found
	 * in the document keeps its default.
	 */
	public static Geolocation fromGeolocationPushPullXml(String xml) {
		Geolocation geolocation = null;
		if (!TextUtils.isEmpty(xml)) {
			try {
				geolocation = new Geolocation();

				XmlPullParserFactory parserFactory;
				parserFactory = XmlPullParserFactory.newInstance();
				// Namespace awareness is required because every tag is matched by the URI from
				// getNamespace.
				parserFactory.setNamespaceAware(true);
				XmlPullParser parser = parserFactory.newPullParser();
				parser.setInput(new StringReader(xml));

				// namespace and name hold the most recent start tag and are not updated on end
				// tags, so each TEXT event is attributed to the last opened element.
				String namespace = null, name = null;
				int eventType = parser.getEventType();
				// isPoint and isCircle mark that a following pos lies inside a Point or Circle
				// with the expected srsName; isRadius records whether the latest radius carried
				// the expected uom.
				boolean isPoint = false;
				boolean isCircle = false;
				boolean isRadius = false;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType != XmlPullParser.START_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG) {
							namespace = parser.getNamespace();
							name = parser.getName();

							if (namespace.equals(NS_GEOLOCATION) && name.equals("rcsenvelope")) {
								geolocation.mEntitySipUri = parser.getAttributeValue(null, "entity");
							} else if (namespace.equals(NS_GEOLOCATION) && name.equals("rcspushlocation")) {
								geolocation.mLabel = parser.getAttributeValue(null, "label");
							} else if (namespace.equals(NS_GML) && name.equals("Point")) {
								String srsName = parser.getAttributeValue(null, "srsName");
								if ("urn:ogc:def:crs:EPSG::4326".equals(srsName)) {
									isPoint = true;
								}
							} else if (namespace.equals(NS_GS) && name.equals("Circle")) {
								String srsName = parser.getAttributeValue(null, "srsName");
								if ("urn:ogc:def:crs:EPSG::4326".equals(srsName)) {
									isCircle = true;
								}
							} else if (namespace.equals(NS_GS) && name.equals("radius")) {
								String uom = parser.getAttributeValue(null, "uom");
								isRadius = "urn:ogc:def:uom:EPSG::9001".equals(uom);
							}
						} else if (eventType == XmlPullParser.END_TAG) {
							if (namespace.equals(NS_GML) && name.equals("Point")) {
								isPoint = false;
							}
							if (namespace.equals(NS_GS) && name.equals("Circle")) {
								isCircle = false;
							}
						} else if (eventType == XmlPullParser.TEXT && !parser.isWhitespace()) {
							if (namespace.equals(NS_RPID) && name.equals("place-type")) {
								geolocation.mText = parser.getText();
							} else if (namespace.equals(NS_GP) && name.equals("retention-expiry")) {
								Date validityTime = MingleUtils.Date.parseInternetDateTime(parser.getText());
								if (validityTime != null) {
									geolocation.mValidityTime = validityTime.getTime();
								}
							} else if (namespace.equals(NS_GML) && name.equals("pos")) {
								if (isPoint) {
									// A plain point carries no radius, so accuracy is reset to 0
									// before its coordinates are read.
									geolocation.mAccuracy = 0;
								}
								if (isPoint || isCircle) {
									try {
										// Trims, then splits on runs of whitespace, e.g. " 48.85
										// 2.35 " gives latitude 48.85 and longitude 2.35; fewer
										// than two tokens leaves both unchanged, and a non-numeric
										// longitude is printed while an already parsed latitude
										// stays.
										String[] latlong = parser.getText().trim().split("\\s+");
										if (latlong != null && latlong.length >= 2) {
											geolocation.mLatitude = Double.parseDouble(latlong[0]);
											geolocation.mLongitude = Double.parseDouble(latlong[1]);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else if (namespace.equals(NS_GS) && name.equals("radius")) {
								if (isCircle && isRadius) {
									try {
										double accuracy = Double.parseDouble(parser.getText());
										// A fractional radius is rounded to the nearest int, e.g.
										// 12.5 becomes 13.
										geolocation.mAccuracy = (int) Math.round(accuracy);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// A partly filled object is discarded rather than returned on a parse or read
				// error.
				geolocation = null;
			} catch (IOException e) {
				e.printStackTrace();
				geolocation = null;
			}
		}

		return geolocation;
	}
}
