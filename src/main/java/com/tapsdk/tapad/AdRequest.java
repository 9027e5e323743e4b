package com.tapsdk.tapad;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.UUID;

/**
 * One ad request: the space, the user and the reward it asks for. Parcelled whole through Java
 * serialisation, like AdInfo.
 */
public class AdRequest implements Parcelable, Serializable {
    public String requestId = UUID.randomUUID().toString();
    public long spaceId;
    public long minaId;
    public String userId;
    public String rewardName;
    public int rewardAmount;
    public String extra1;
    public String query;
    public int expressViewAcceptedWidth;
    public int expressViewAcceptedHeight;
    public boolean fromChangeAd;
    public int changeAdTimes;

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder withSpaceId(long spaceId) {
            request.spaceId = spaceId;
            return this;
        }

        public Builder withUserId(String userId) {
            request.userId = userId;
            return this;
        }

        public Builder withRewardName(String rewardName) {
            request.rewardName = rewardName;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            request.rewardAmount = rewardAmount;
            return this;
        }

        public Builder withExtra1(String extra1) {
            request.extra1 = extra1;
            return this;
        }

        public Builder withQuery(String query) {
            request.query = query;
            return this;
        }

        public Builder withExpressViewAcceptedSize(int width, int height) {
            request.expressViewAcceptedWidth = width;
            request.expressViewAcceptedHeight = height;
            return this;
        }

        public Builder withFromChangeAd(boolean fromChangeAd) {
            request.fromChangeAd = fromChangeAd;
            return this;
        }

        public Builder withChangeAdTimes(int changeAdTimes) {
            request.changeAdTimes = changeAdTimes;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<AdRequest> CREATOR = new Creator<AdRequest>() {
        @Override
        public AdRequest createFromParcel(Parcel in) {
            return (AdRequest) in.readSerializable();
        }

        @Override
        public AdRequest[] newArray(int size) {
            return new AdRequest[size];
        }
    };
}
