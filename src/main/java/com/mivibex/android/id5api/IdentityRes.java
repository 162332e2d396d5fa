package com.mivibex.android.id5api;

/**
 * Answer of the ID check: whether the service ran ("YES" or "SUCC"), the check result code and the
 * photo in base64. The strings read "" until set.
 */
public class IdentityRes extends Id5Res {
	private String service = "";
	private String verify_rlt = "";
	private String photo = "";
	private int photot;
	private String photos = "";

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getVerify_rlt() {
		return verify_rlt;
	}

	public void setVerify_rlt(String verify_rlt) {
		this.verify_rlt = verify_rlt;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPhotot(int photot) {
		this.photot = photot;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}
}
