/*
 * A serializable node of a product's screen tree, filled by JSONClient with a title, type, text,
 * alignment, binary attachments and child screens. A link, a video link and like data can also be
 * pulled lazily from markup tags inside the text: [URL]…[/URL], [VIDEO]…[/VIDEO] and
 * [FBLIKE]…[/FBLIKE]. Each getter stores what it extracts in its field, so a later setText does
 * not change a value already found. When no tags match, the getter returns null and searches again
 * on the next call.
 */
package com.mivibex.android.network;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class ProductScreen implements Serializable {

	private static final long serialVersionUID = 6479540682738735206L;
	private static final String TAG = ProductScreen.class.getSimpleName();
	private String mTitle;
	private String mType;
	private String mAlignment;
	private String mText;
	private String mUrl;
	private String mVideoUrl;
	private String[] mContentTypes;
	private String[] mBinaryUrls;
	/**
	 * Set by JSONClient to the length of the binary arrays; it stays 0 for screens without
	 * binaries.
	 */
	private int mBinariesCount = 0;
	private ProductScreen[] mSubScreens;
	private FacebookLike mFbLike = null;
	private boolean mIsExternalPage = false;
	
	public boolean isExternalPage() {
		return mIsExternalPage;
	}
	
	public void setIsExternalPage() {
		this.mIsExternalPage = true;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getText() {

		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}
	
	/**
	 * Uses the first occurrence of each tag. Example: for the text "[URL]abc[/URL]", startindex is
	 * 0 and endindex is 8, so substring(5, 8) gives "abc"; 5 is the length of "[URL]".
	 */
	public String getUrl() {
		
		if (this.mUrl == null && this.mText != null ) {
			// Get url from text
			if (this.mText.contains("[URL]") && this.mText.contains("[/URL]")) {
				int startindex;
				int endindex;
				String url;
				url = this.mText.trim();
				startindex = url.indexOf("[URL]");
				endindex = url.indexOf("[/URL]");

				url = url.substring(startindex+5, endindex);
				this.mUrl = url;
				Log.d(TAG, "mUrl: " + this.mUrl );
			}
		}
		return this.mUrl;
	}
	
	public void setUrl(String url) {
		this.mUrl = url;
	}

	/**
	 * Calling this can run the text extraction in getUrl and cache mUrl as a side effect.
	 */
	public boolean hasUrl() {
		if(this.getUrl()==null) {
			return false;
		} else {
			return true;
		}
	}
	
	public String getVideoUrl() {
		if (this.mVideoUrl == null && this.mText != null) {
			// Get videoUrl from text
			if (this.mText.contains("[VIDEO]") && this.mText.contains("[/VIDEO]")) {
				int startindex;
				int endindex;
				String videoUrl;
				videoUrl = this.mText.trim();
				startindex = videoUrl.indexOf("[VIDEO]");
				endindex = videoUrl.indexOf("[/VIDEO]");

				// 7 is the length of "[VIDEO]".
				videoUrl = videoUrl.substring(startindex + 7, endindex);
				this.mVideoUrl = videoUrl;
				Log.d(TAG, "videoUrl: " + this.mVideoUrl);
			}
		}
		return this.mVideoUrl;
	}
	
	/**
	 * The tag body holds a count, then comments split on "[C]", each written as "comment[U]user".
	 * Example: "[FBLIKE]3[C]nice[U]u1[C]ok[/FBLIKE]" splits into "3", "nice[U]u1" and "ok". That
	 * gives a count of 3 and the comments ("nice", "u1") and ("ok", "").
	 */
	public FacebookLike getFacebookLike() {
		if(this.mFbLike == null && this.mText != null) {
			// Get like count and comments from text
			if (this.mText.contains("[FBLIKE]") && this.mText.contains("[/FBLIKE]")) {
				int startindex;
				int endindex;
				String text;
				text = this.mText.trim();
				startindex = text.indexOf("[FBLIKE]");
				endindex = text.indexOf("[/FBLIKE]");

				text = text.substring(startindex+8, endindex);
				Log.d(TAG, "fblike text: " + text);
				String[] sText = text.split("\\[C\\]");
				this.mFbLike = new FacebookLike();
				try {
					// A non-numeric count leaves count at 0, but the comments are still parsed.
					this.mFbLike.count = Integer.parseInt(sText[0]);
				} catch (NumberFormatException nfe) {

				}
				ArrayList<FacebookLike.Comment> comments = new ArrayList<FacebookLike.Comment>();
				String[] sCommentAndUser;
				for (int i = 1; i < sText.length; i++) {
					sCommentAndUser = sText[i].split("\\[U\\]");
					comments.add(new FacebookLike.Comment(sCommentAndUser[0],
							(sCommentAndUser.length > 1) ? sCommentAndUser[1]
									: ""));
				}
				this.mFbLike.comments = comments
						.toArray(new FacebookLike.Comment[comments.size()]);
				Log.d(TAG, "FacebookLike: " + this.mFbLike);
			}
		}
		return this.mFbLike;
	}

	public String getAlignment() {
		return this.mAlignment;
	}

	public void setAlignment(String alignment) {
		this.mAlignment = alignment;
	}

	public String[] getContentTypes() {
		return mContentTypes;
	}
	public void setContentTypes(String[] contentTypes) {
		this.mContentTypes = contentTypes;
	}
	public String[] getBinaryUrls() {
		return mBinaryUrls;
	}
	public void setBinaryUrls(String[] binaryUrls) {
		this.mBinaryUrls = binaryUrls;
	}
	public int getBinariesCount() {
		return mBinariesCount;
	}
	public void setBinariesCount(int binariesCount) {
		this.mBinariesCount = binariesCount;
	}

	public ProductScreen[] getSubScreens() {
		return mSubScreens;
	}

	/**
	 * Returns the first subscreen whose getUrl equals url, which may extract and cache each
	 * subscreen's URL from its text. It returns null when nothing matches, there are no
	 * subscreens, or url is empty.
	 */
	public ProductScreen getSubScreen(String url) {
		if (mSubScreens != null && !TextUtils.isEmpty(url)) {
			for (ProductScreen ps : mSubScreens) {
				if (url.equals(ps.getUrl())) {
					return ps;
				}
			}
		}
		return null;
	}

	public void setSubScreens(ProductScreen[] subScreens) {
		this.mSubScreens = subScreens;
	}

	@Override
	public String toString() {
		return this.mTitle;
	}

	/**
	 * Holds public mutable fields. liked starts false and no parsing shown here sets it.
	 */
	public static class FacebookLike implements Serializable {

		private static final long serialVersionUID = 0L;

		public static class Comment implements Serializable {

			private static final long serialVersionUID = 0L;

			public String comment;
			public String user;

			public Comment(String comment, String user) {
				this.comment = comment;
				this.user = user;
			}
			
			@Override
			public String toString() {
				return "\""+this.comment+"\" by "+this.user;
			}
		}

		public int count;
		public Comment[] comments;
		public boolean liked = false;
		
		@Override
		public String toString() {
			// With the example above, this prints: 3 people like this. ["nice" by u1, "ok" by ].
			return String.format("%s people like this. %s", String.valueOf(count), Arrays.toString(comments));
		}
	}

}
