/*
 * Parcelable record for one posted moment, with its location, counts, content, author, time and
 * image links. writeToParcel and the CREATOR read and write the fields in the same fixed order,
 * with the two URL lists last, so both sides must change together. getImgUrls and getThumbnailUrls
 * do not return stored lists: each builds a one-element list from imageUrl or thumbnailUrl and
 * overwrites its field. hyperlink is not parcelled, not set by the full constructor and not
 * printed by toString.
 */
package com.cysarix.databeans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CheckFindMomentBean implements Parcelable {

	/**
	 * Set by setImgUrls or by the CREATOR, but replaced by each getImgUrls call; whatever it holds
	 * when writeToParcel runs is what gets parcelled.
	 */
	private ArrayList<String> imgUrls;
	private ArrayList<String> thumbnailUrls;

	/**
	 * Returns a new list holding only imageUrl, e.g. imageUrl "a.jpg" gives ["a.jpg"] and a null
	 * imageUrl gives [null]. Because it overwrites the field, a list passed to setImgUrls is
	 * discarded.
	 */
	public List<String> getImgUrls() {
		imgUrls = new ArrayList<String>();
		imgUrls.add(imageUrl);
		return imgUrls;
	}

	public void setImgUrls(ArrayList<String> imgUrls) {
		this.imgUrls = imgUrls;
	}

	/**
	 * Works like getImgUrls but builds the list from thumbnailUrl and overwrites thumbnailUrls.
	 */
	public ArrayList<String> getThumbnailUrls() {
		thumbnailUrls = new ArrayList<String>();
		thumbnailUrls.add(thumbnailUrl);
		return thumbnailUrls;
	}

	public void setThumbnailUrls(ArrayList<String> thumbnailUrls) {
		this.thumbnailUrls = thumbnailUrls;
	}

	/**
	 * Not written by writeToParcel, so after a round trip through a Parcel it is null.
	 */
	public String hyperlink;

	public String getHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(String hyperlink) {
		this.hyperlink = hyperlink;
	}

	/**
	 * 经度
	 */
	public double lng;
	/**
	 * 纬度
	 */
	public double lat;
	/**
	 * 广告
	 */
	public int advise;
	public String areaCode;
	/**
	 * 评论数量
	 */
	public int commentNum;
	/**
	 * 投诉
	 */
	public int complaintNum;
	/**
	 * 说说内容
	 */
	public String content;
	/**
	 * id
	 */
	public long id;
	/**
	 * 图片url
	 */
	public String imageUrl;
	/**
	 * 赞的数量
	 */
	public int likeNum;
	/**
	 * 发布人
	 */
	public String postPerson;
	/**
	 * 发布人头像
	 */
	public String postPersonHeadImage;
	/**
	 * 发布时间
	 */
	public long publishTime;
	/**
	 * 是否显示地址#
	 */
	public boolean showAddr;
	/**
	 * 状态
	 */
	public int status;
	/**
	 * 缩略图尺寸
	 */
	public String thumbnailSize;
	/**
	 * 缩略图
	 */
	public String thumbnailUrl;
	/**
	 * 是否点而过了赞
	 */
	public boolean youLike;

	/**
	 * Leaves every field at its default value (0, false or null); the CREATOR uses it and then
	 * assigns the fields directly.
	 */
	public CheckFindMomentBean() {
		super();

	}

	/**
	 * Sets every scalar field; hyperlink, imgUrls and thumbnailUrls stay null.
	 */
	public CheckFindMomentBean(double lng, double lat, int advise,
			String areaCode, int commentNum, int complaintNum, String content,
			long id, String imageUrl, int likeNum, String postPerson,
			String postPersonHeadImage, long publishTime, boolean showAddr,
			int status, String thumbnailSize, String thumbnailUrl,
			boolean youLike) {
		super();
		this.lng = lng;
		this.lat = lat;
		this.advise = advise;
		this.areaCode = areaCode;
		this.commentNum = commentNum;
		this.complaintNum = complaintNum;
		this.content = content;
		this.id = id;
		this.imageUrl = imageUrl;
		this.likeNum = likeNum;
		this.postPerson = postPerson;
		this.postPersonHeadImage = postPersonHeadImage;
		this.publishTime = publishTime;
		this.showAddr = showAddr;
		this.status = status;
		this.thumbnailSize = thumbnailSize;
		this.thumbnailUrl = thumbnailUrl;
		this.youLike = youLike;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public int getAdvise() {
		return advise;
	}

	public void setAdvise(int advise) {
		this.advise = advise;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getComplaintNum() {
		return complaintNum;
	}

	public void setComplaintNum(int complaintNum) {
		this.complaintNum = complaintNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public String getPostPerson() {
		return postPerson;
	}

	public void setPostPerson(String postPerson) {
		this.postPerson = postPerson;
	}

	public String getPostPersonHeadImage() {
		return postPersonHeadImage;
	}

	public void setPostPersonHeadImage(String postPersonHeadImage) {
		this.postPersonHeadImage = postPersonHeadImage;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public boolean isShowAddr() {
		return showAddr;
	}

	public void setShowAddr(boolean showAddr) {
		this.showAddr = showAddr;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getThumbnailSize() {
		return thumbnailSize;
	}

	public void setThumbnailSize(String thumbnailSize) {
		this.thumbnailSize = thumbnailSize;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public boolean isYouLike() {
		return youLike;
	}

	public void setYouLike(boolean youLike) {
		this.youLike = youLike;
	}

	@Override
	public String toString() {
		// Prints only the scalar fields; hyperlink and the two URL lists are left out.
		return "CheckFindMomentBean [lng=" + lng + ", lat=" + lat + ", advise="
				+ advise + ", areaCode=" + areaCode + ", commentNum="
				+ commentNum + ", complaintNum=" + complaintNum + ", content="
				+ content + ", id=" + id + ", imageUrl=" + imageUrl
				+ ", likeNum=" + likeNum + ", postPerson=" + postPerson
				+ ", postPersonHeadImage=" + postPersonHeadImage
				+ ", publishTime=" + publishTime + ", showAddr=" + showAddr
				+ ", status=" + status + ", thumbnailSize=" + thumbnailSize
				+ ", thumbnailUrl=" + thumbnailUrl + ", youLike=" + youLike
				+ "]";
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This write order is the wire format: createFromParcel reads the same fields in the same
		// order, so adding, removing or moving a field here needs the matching change there.
		parcel.writeDouble(lng);
		parcel.writeDouble(lat);
		parcel.writeInt(advise);
		parcel.writeString(areaCode);
		parcel.writeInt(commentNum);
		parcel.writeInt(complaintNum);
		parcel.writeString(content);
		parcel.writeLong(id);
		parcel.writeString(imageUrl);
		parcel.writeInt(likeNum);
		parcel.writeString(postPerson);
		parcel.writeString(postPersonHeadImage);
		parcel.writeLong(publishTime);
		parcel.writeInt(showAddr ? 1 : 0);
		parcel.writeInt(status);
		parcel.writeString(thumbnailSize);
		parcel.writeString(thumbnailUrl);
		parcel.writeInt(youLike ? 1 : 0);
		// Writes the current list fields; if the getters ran first, each one holds a single URL.
		parcel.writeList(imgUrls);
		parcel.writeList(thumbnailUrls);
	}

	@SuppressWarnings({ "unchecked" })
	public static final Creator<CheckFindMomentBean> CREATOR = new Creator<CheckFindMomentBean>() {
		private ArrayList<String> imgUrls;
		private ArrayList<String> thumbnailUrls;

		@Override
		public CheckFindMomentBean createFromParcel(Parcel source) {
			// Fills a fresh instance by reading the values back in the order writeToParcel wrote
			// them.
			CheckFindMomentBean mDatas = new CheckFindMomentBean();
			mDatas.lng = source.readDouble();
			mDatas.lat = source.readDouble();
			mDatas.advise = source.readInt();
			mDatas.areaCode = source.readString();
			mDatas.commentNum = source.readInt();
			mDatas.complaintNum = source.readInt();
			mDatas.content = source.readString();
			mDatas.id = source.readLong();
			mDatas.imageUrl = source.readString();
			mDatas.likeNum = source.readInt();
			mDatas.postPerson = source.readString();
			mDatas.postPersonHeadImage = source.readString();
			mDatas.publishTime = source.readLong();
			mDatas.showAddr = source.readByte() == 1;
			mDatas.status = source.readInt();
			mDatas.thumbnailSize = source.readString();
			mDatas.thumbnailUrl = source.readString();
			mDatas.youLike = source.readByte() == 1;
			// Fresh lists are created first because readList adds into the list it is given; the
			// class loader is the one of the CREATOR's anonymous class.
			mDatas.imgUrls = new ArrayList<String>();
			source.readList(mDatas.imgUrls, getClass().getClassLoader());
			mDatas.thumbnailUrls = new ArrayList<String>();
			source.readList(mDatas.thumbnailUrls, getClass().getClassLoader());
			return mDatas;
		}

		@Override
		public CheckFindMomentBean[] newArray(int size) {
			// Required by Parcelable.Creator; the array's slots start out null.
			return new CheckFindMomentBean[size];
		}
	};

}
