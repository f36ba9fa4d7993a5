/*
 * View-side state holding ad hoc Author4 entries and avatar bitmaps keyed by string; both
 * collections start empty and are changed directly by callers.
 */
package com.norlerel.androidui.model.view;

import android.graphics.Bitmap;

import com.norlerel.androidui.model.domain.Author4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthorViewModel {

    public List<Author4> allAdhocAuthors = new ArrayList<Author4>();
    public Map<String, Bitmap> avatarMap = new HashMap<String, Bitmap>();

}
