package com.valrorio.baitu.okhttpfinal.jar;

/**
 * One download task: an FM item (or the update APK) with its file, progress and state.
 * State: 0 waiting, 1 downloading, 2 paused (also after an error), 3 finished.
 */
public class DownloadInfo {

	private String fmId;
	private String url;
	private String title;
	private String imageUrl;
	private boolean isFv;
	private String onlineNum;
	private String fileName;
	private String targetFolder;
	private String targetPath;
	private int progress;
	private long totalLength;
	private long downloadLength;
	private int state;
	/** Order in which the tasks were added; keeps the list order across restarts. */
	long addTime;
	/** The worker that currently downloads this task, so a paused and resumed task has one. */
	transient Object worker;

	public String getFmId() {
		return fmId;
	}

	public void setFmId(String fmId) {
		this.fmId = fmId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isFv() {
		return isFv;
	}

	public void setIsFv(boolean isFv) {
		this.isFv = isFv;
	}

	public String getOnlineNum() {
		return onlineNum;
	}

	public void setOnlineNum(String onlineNum) {
		this.onlineNum = onlineNum;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTargetFolder() {
		return targetFolder;
	}

	public void setTargetFolder(String targetFolder) {
		this.targetFolder = targetFolder;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public int getProgress() {
		return progress;
	}

	void setProgress(int progress) {
		this.progress = progress;
	}

	public long getTotalLength() {
		return totalLength;
	}

	void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	public long getDownloadLength() {
		return downloadLength;
	}

	void setDownloadLength(long downloadLength) {
		this.downloadLength = downloadLength;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
