package com.norlerel.android.common;

import android.database.Cursor;
import android.text.TextUtils;
import android.widget.SectionIndexer;

/**
 * Section indexer of the contact list in a Japanese locale: names are grouped by their first
 * letter into "#" (digits and signs), A to Z, then the kana rows あ か さ た な は ま や ら わ
 * (katakana counts as its hiragana). The cursor must be sorted by the indexed column.
 */
public class JapaneseContactListIndexer implements SectionIndexer {

	private static final String KANA_ROWS = "あかさたなはまやらわ";
	private static final String[] SECTIONS = new String[1 + 26 + KANA_ROWS.length()];
	static {
		SECTIONS[0] = "#";
		for (int i = 0; i < 26; i++)
			SECTIONS[1 + i] = String.valueOf((char) ('A' + i));
		for (int i = 0; i < KANA_ROWS.length(); i++)
			SECTIONS[27 + i] = String.valueOf(KANA_ROWS.charAt(i));
	}

	private final int mColumnIndex;
	private Cursor mCursor;

	public JapaneseContactListIndexer(Cursor cursor, int sortColumnIndex) {
		mColumnIndex = sortColumnIndex;
		mCursor = cursor;
	}

	public void setCursor(Cursor cursor) {
		mCursor = cursor;
	}

	@Override
	public Object[] getSections() {
		return SECTIONS;
	}

	/** The first row whose name falls in this section or a later one (the row count if none). */
	@Override
	public int getPositionForSection(int section) {
		if (mCursor == null)
			return 0;
		int saved = mCursor.getPosition();
		try {
			for (int row = 0; mCursor.moveToPosition(row); row++)
				if (sectionOf(mCursor.getString(mColumnIndex)) >= section)
					return row;
			return mCursor.getCount();
		} finally {
			mCursor.moveToPosition(saved);
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		if (mCursor == null)
			return 0;
		int saved = mCursor.getPosition();
		try {
			return mCursor.moveToPosition(position) ? sectionOf(mCursor.getString(mColumnIndex)) : 0;
		} finally {
			mCursor.moveToPosition(saved);
		}
	}

	static int sectionOf(String name) {
		if (TextUtils.isEmpty(name))
			return 0;
		char c = name.charAt(0);
		if (c >= '\u30A1' && c <= '\u30F6')
			c -= 0x60; // katakana to hiragana
		if (c >= '\u3041' && c <= '\u3096') {
			int row = 0;
			while (row + 1 < KANA_ROWS.length() && KANA_ROWS.charAt(row + 1) <= c)
				row++;
			return 27 + row;
		}
		c = Character.toUpperCase(c);
		return c >= 'A' && c <= 'Z' ? 1 + c - 'A' : 0;
	}
}
