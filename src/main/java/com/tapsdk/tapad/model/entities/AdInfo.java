/*
 * Holds one ad: its creative, app, click behaviour, prices, times, and the URLs and headers for
 * monitor calls. The JSON constructor fills it from a bid response; fields it does not read, such
 * as the header lists, stay null unless set elsewhere. To cross a Parcel, writeToParcel
 * Java-serialises the whole object graph and createFromParcel reads it back, which gives a new
 * copy each time.
 */
package com.tapsdk.tapad.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One ad as the server describes it. It is parcelled as a whole through Java serialisation, so
 * every field it holds is Serializable (or transient).
 */
public class AdInfo implements Parcelable, Serializable {
    public String trackId;
    public AppInfo appInfo;
    public InteractionInfo btnInteractionInfo;
    public InteractionInfo viewInteractionInfo;
    public TrackBackData trackBackData;
    /**
     * Transient, so it is dropped when the ad is parcelled and comes back null on the other side.
     */
    public transient TapADTrackerObject tapADTrackerObject;
    public List<String> clickMonitorUrls;
    public List<String> downloadStartMonitorUrls;
    public List<String> dpSuccessMonitorUrlsList;
    public List<String> dpFailedMonitorUrlsList;
    public List<String> openDeeplinkMonitorUrls;
    public List<String> installedMonitorUrls;
    public List<DynamicHeader> clickMonitorHeaders;
    public List<DynamicHeader> downloadStartMonitorHeaders;
    public List<DynamicHeader> landingHeaders;
    public List<DynamicHeader> openDeepLinkMonitorHeaders;
    public List<DynamicHeader> installedMonitorHeaders;
    /** 0 opens a web page in the SDK's dialog, anything else in the system browser. */
    public int defaultOpenWebMode;
    /** 1 hands the click's download presenter to the inner browser. */
    public int innerWebViewIsSelf;

    public long mediaId;
    public long minaId;
    public Long spaceId;
    public long bidPrice;
    /** Seconds since the epoch. */
    public long expireTime;
    /** Seconds of play that earn the reward. */
    public int incentiveTime;
    public MaterialInfo materialInfo;
    public RenderStyles renderStyles;
    public List<String> viewMonitorUrls;
    public List<String> videoViewMonitorUrls;
    public List<String> winNoticeUrls;
    public List<DynamicHeader> viewMonitorHeaders;
    public List<DynamicHeader> videoViewMonitorHeaders;
    /**
     * Its values travel with the serialised ad, so each must be Serializable for writeToParcel to
     * succeed.
     */
    public HashMap<String, Object> mediaExtraInfoMap = new HashMap<>();

    public AdInfo() {
    }

    /** An ad of a bid response (the server's JSON names). */
    public AdInfo(TapAdResp$AdObject object, TrackBackData trackBackData) {
        // Every read below uses the opt methods, so a missing key gives 0, the given default, or
        // null instead of an exception.
        org.json.JSONObject json = object.json;
        this.trackBackData = trackBackData;
        trackId = object.getTrackId();
        // trackBackData must be non-null, because its spaceId is read here and boxed into this
        // ad's Long.
        spaceId = trackBackData.spaceId;
        bidPrice = json.optLong("bid_price");
        expireTime = json.optLong("expire_time");
        incentiveTime = json.optInt("incentive_time");
        org.json.JSONObject material = json.optJSONObject("material");
        // Without a material object, materialInfo stays null. With one, its image and video lists
        // start empty and get one entry per array element.
        if (material != null) {
            materialInfo = new MaterialInfo();
            materialInfo.materialType = material.optInt("material_type");
            materialInfo.templateType = material.optInt("template_type");
            org.json.JSONArray images = material.optJSONArray("images");
            for (int i = 0; images != null && i < images.length(); i++) {
                ImageInfo image = new ImageInfo();
                image.imageUrl = images.optJSONObject(i).optString("image_url");
                image.width = images.optJSONObject(i).optInt("width");
                image.height = images.optJSONObject(i).optInt("height");
                materialInfo.images.add(image);
            }
            org.json.JSONArray videos = material.optJSONArray("videos");
            for (int i = 0; videos != null && i < videos.length(); i++) {
                VideoInfo video = new VideoInfo();
                video.videoUrl = videos.optJSONObject(i).optString("video_url");
                // A video without expire_time keeps -1, the same no-expiry value as VideoInfo's
                // default.
                video.expireTime = videos.optJSONObject(i).optLong("expire_time", -1L);
                materialInfo.videos.add(video);
            }
        }
        // Always created, so renderStyles is never null for a parsed ad; a missing orientation
        // reads as 0, which is portrait.
        renderStyles = new RenderStyles();
        renderStyles.orientation = json.optInt("orientation");
        org.json.JSONObject app = json.optJSONObject("app_info");
        // Without app_info, appInfo stays null, and the inner browser then shows no app banner.
        if (app != null) {
            appInfo = new AppInfo();
            // The null default keeps absent strings null instead of empty text.
            appInfo.packageName = app.optString("package_name", null);
            appInfo.appName = app.optString("app_name", null);
            appInfo.appDescription = app.optString("app_description", null);
            appInfo.iconUrl = app.optString("icon_url", null);
            appInfo.fileSize = app.optLong("file_size");
            // apkUrlInfo is always created when app_info is present, with a null url when apk_url
            // is missing.
            appInfo.apkUrlInfo = new ApkUrlInfo(app.optString("apk_url", null));
        }
        org.json.JSONObject interaction = json.optJSONObject("btn_interaction");
        // Only btn_interaction is read; viewInteractionInfo stays null after this constructor.
        if (interaction != null) {
            btnInteractionInfo = new InteractionInfo();
            btnInteractionInfo.interactionType = interaction.optInt("interaction_type");
            btnInteractionInfo.landingUrl = interaction.optString("landing_url", null);
            btnInteractionInfo.deepLinkUrl = interaction.optString("deep_link_url", null);
            btnInteractionInfo.landingType = interaction.optInt("landing_type");
        }
        // Each list is non-null: an absent key gives an empty list.
        viewMonitorUrls = strings(json.optJSONArray("view_monitor_urls"));
        videoViewMonitorUrls = strings(json.optJSONArray("video_view_monitor_urls"));
        winNoticeUrls = strings(json.optJSONArray("win_notice_urls"));
        clickMonitorUrls = strings(json.optJSONArray("click_monitor_urls"));
        installedMonitorUrls = strings(json.optJSONArray("installed_monitor_urls"));
    }

    private static List<String> strings(org.json.JSONArray array) {
        List<String> list = new ArrayList<>();
        // A null array gives an empty list, and each element is added as the text optString
        // returns for it.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * This and the other header getters return the field itself, possibly null, not a copy.
     */
    public List<DynamicHeader> getViewMonitorHeaderListWrapper() {
        return viewMonitorHeaders;
    }

    public List<DynamicHeader> getVideoViewMonitorHeaderListWrapper() {
        return videoViewMonitorHeaders;
    }

    public List<DynamicHeader> getClickMonitorHeaderListWrapper() {
        return clickMonitorHeaders;
    }

    public List<DynamicHeader> getDownloadStartMonitorHeaderListWrapper() {
        return downloadStartMonitorHeaders;
    }

    public List<DynamicHeader> getLandingHeaderListWrapper() {
        return landingHeaders;
    }

    public List<DynamicHeader> getOpenDeepLinkMonitorHeaderListWrapper() {
        return openDeepLinkMonitorHeaders;
    }

    public int getDefaultOpenWebMode() {
        return defaultOpenWebMode;
    }

    public int getInnerWebViewIsSelf() {
        return innerWebViewIsSelf;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole reachable graph, so every non-transient field must serialise; the
        // transient tracker is left out.
        dest.writeSerializable(this);
    }

    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel in) {
            // Java deserialisation builds a new AdInfo rather than returning the object that was
            // written.
            return (AdInfo) in.readSerializable();
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };
}
