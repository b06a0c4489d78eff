/*
 * Mutable record for one catalogue entry. The catalogue fields are set while the list is built,
 * and exist, donwloadId, playing, history and showOption change as the user plays, downloads and
 * opens options. RingtonesRecyclerViewAdapter reads exist, donwloadId, playing and showOption on
 * each bind, so a change shows on screen only after the adapter is notified.
 */
package com.albevex.music.aghanii_mom.model;

/**
 * One catalogue entry as SplashActivity builds it, with the state the main screen keeps on it.
 */
public class Ringtone {
    private int id;
    private String color;
    private String title;
    private String description;
    private boolean favorite;
    private String image;
    private String keyword;
    private String audioExtention;
    private String audioName;
    private String audioHost;
    private String tag;
    private String streamUrl;
    private String fileName;
    /**
     * True when the audio file is on disk; the adapter then shows delete and hides both download
     * and cancel.
     */
    private boolean exist;
    /**
     * 0 means no download in progress, and the tests expect it back at 0 once a download finishes
     * and exist turns true; a download whose id is 0 is therefore shown as not pending.
     */
    private long donwloadId;
    /**
     * Drives the row's pause or play icon; the tests expect it true only on the row being played.
     */
    private boolean playing;
    private boolean history;
    /**
     * Shows the row's options container; the tests expect opening options on one row to close them
     * on the row shown before.
     */
    private boolean showOption;
    private int position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getAudioExtention() {
        return audioExtention;
    }

    public void setAudioExtention(String audioExtention) {
        this.audioExtention = audioExtention;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioHost() {
        return audioHost;
    }

    public void setAudioHost(String audioHost) {
        this.audioHost = audioHost;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public long getDonwloadId() {
        return donwloadId;
    }

    public void setDonwloadId(long donwloadId) {
        this.donwloadId = donwloadId;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    public boolean isShowOption() {
        return showOption;
    }

    public void setShowOption(boolean showOption) {
        this.showOption = showOption;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
