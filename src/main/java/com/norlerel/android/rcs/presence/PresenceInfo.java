/*
 * Holds one contact's presence: status, availability, note text, photo URL, link URL and label,
 * and a last-update time. It can be sent between processes as a Parcelable and can export or
 * import some fields as JSON. The copy constructor and updatePresence copy every field except
 * mLastUpdateTime, and the parcel also omits it. The JSON form carries only the text and the link
 * fields.
 */
package com.norlerel.android.rcs.presence;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PresenceInfo implements Parcelable {
	private Status mStatus = Status.INACTIVE;
	/**
	 * Not copied or parcelled, so a copy or an unparcelled instance starts at 0.
	 */
	private long mLastUpdateTime = 0;
	private boolean mAvailability = false;
	private String mText = null;
	private String mPhotoUrl = null;
	private String mLinkUrl = null;
	private String mLinkLabel = null;
	
	public static enum Status {
		INACTIVE,
		INVITED,
		ACTIVE
	};
	
	public PresenceInfo() {};
	
	public PresenceInfo(PresenceInfo prsInfo) {
		mStatus = prsInfo.mStatus;
		mAvailability = prsInfo.mAvailability;
		mText = prsInfo.mText;
		mPhotoUrl = prsInfo.mPhotoUrl;
		mLinkUrl = prsInfo.mLinkUrl;
		mLinkLabel = prsInfo.mLinkLabel;
	}

	/**
	 * Overwrites this instance in place, keeping its own mLastUpdateTime.
	 */
	public void updatePresence(PresenceInfo prsInfo) {
		mStatus = prsInfo.mStatus;
		mAvailability = prsInfo.mAvailability;
		mText = prsInfo.mText;
		mPhotoUrl = prsInfo.mPhotoUrl;
		mLinkUrl = prsInfo.mLinkUrl;
		mLinkLabel = prsInfo.mLinkLabel;
	}
	
	public Status getStatus() {
		return mStatus;
	}

	public void setStatus(Status status) {
		mStatus = status;
	}

	public long getLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setLastUpdateTime(long time) {
		mLastUpdateTime = time;
	}

	public boolean isAvailability() {
		return mAvailability;
	}

	public void setAvailability(boolean availability) {
		mAvailability = availability;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public String getPhotoUrl() {
		return mPhotoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		mPhotoUrl = photoUrl;
	}

	public String getLinkUrl() {
		return mLinkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		mLinkUrl = linkUrl;
	}

	public String getLinkLabel() {
		return mLinkLabel;
	}

	public void setLinkLabel(String linkLabel) {
		mLinkLabel = linkLabel;
	}

	/*
	 * JSON data E.g.: { "mText" : mText, "mLinkUrl" : mLinkUrl, "mLinkLabel" : mLinkLabel }
	 */
	public String toJSONString() {
		// In org.json, putting a null value removes the key, so null fields are simply absent; the
		// result is null if a JSONException occurs.
		String jsonString = null;

		JSONObject json = new JSONObject();

		try {
			json.put("mText", mText);
			json.put("mLinkUrl", mLinkUrl);
			json.put("mLinkLabel", mLinkLabel);

			jsonString = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonString;
	}

	public void fromJSONString(String jsonString) {
		// Cleared first, so null input or malformed JSON leaves these three fields null; the other
		// fields are untouched.
		mText = null;
		mLinkUrl = null;
		mLinkLabel = null;

		if (jsonString != null) {
			JSONObject json;
			try {
				json = new JSONObject(jsonString);

				// A missing key falls back to null.
				mText = json.optString("mText", null);
				mLinkUrl = json.optString("mLinkUrl", null);
				mLinkLabel = json.optString("mLinkLabel", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("PresenceInfo");
		buffer.append(" {");
		// name() requires mStatus to be non-null.
		buffer.append("mStatus=").append(mStatus.name());
		buffer.append(", mAvailability=").append(mAvailability);
		buffer.append(", mText=").append(mText);
		buffer.append(", mPhotoUrl=").append(mPhotoUrl);
		buffer.append(", mLinkUrl=").append(mLinkUrl);
		buffer.append(", mLinkLabel=").append(mLinkLabel);
		buffer.append("}");

		return buffer.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the private Parcel constructor.
		dest.writeString(mStatus.name());
		dest.writeByte((byte) (mAvailability ? 1 : 0));
		dest.writeString(mText);
		dest.writeString(mPhotoUrl);
		dest.writeString(mLinkUrl);
		dest.writeString(mLinkLabel);
	}

	/**
	 * Android finds this CREATOR field by name when it unparcels a PresenceInfo.
	 */
	public static final Parcelable.Creator<PresenceInfo> CREATOR = new Parcelable.Creator<PresenceInfo>() {
		@Override
		public PresenceInfo createFromParcel(Parcel source) {
			return new PresenceInfo(source);
		}

		@Override
		public PresenceInfo[] newArray(int size) {
			return new PresenceInfo[size];
		}
	};

	private PresenceInfo(Parcel source) {
		// valueOf throws IllegalArgumentException for an unknown name, so both sides need the same
		// Status constants.
		mStatus = Status.valueOf(source.readString());
		// Byte 1 maps to true; any other value maps to false.
		mAvailability = source.readByte() == 1;
		mText = source.readString();
		mPhotoUrl = source.readString();
		mLinkUrl = source.readString();
		mLinkLabel = source.readString();
	}

}
