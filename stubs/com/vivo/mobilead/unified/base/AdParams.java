// Stand-in for the ad network's client library: the request parameters of one ad position.
package com.vivo.mobilead.unified.base;

public class AdParams {
    private final String positionId;
    private final int videoPolicy;
    private final int refreshIntervalSeconds;
    private final int fetchTimeout;
    private final int splashOrientation;

    private AdParams(Builder builder) {
        positionId = builder.positionId;
        videoPolicy = builder.videoPolicy;
        refreshIntervalSeconds = builder.refreshIntervalSeconds;
        fetchTimeout = builder.fetchTimeout;
        splashOrientation = builder.splashOrientation;
    }

    public String getPositionId() {
        return positionId;
    }

    @Override
    public String toString() {
        return "AdParams{positionId=" + positionId + ", videoPolicy=" + videoPolicy
                + ", refreshIntervalSeconds=" + refreshIntervalSeconds + ", fetchTimeout=" + fetchTimeout
                + ", splashOrientation=" + splashOrientation + "}";
    }

    public static class Builder {
        private final String positionId;
        private int videoPolicy;
        private int refreshIntervalSeconds;
        private int fetchTimeout;
        private int splashOrientation = 1;

        public Builder(String positionId) {
            this.positionId = positionId;
        }

        public Builder setVideoPolicy(int videoPolicy) {
            this.videoPolicy = videoPolicy;
            return this;
        }

        public Builder setRefreshIntervalSeconds(int seconds) {
            this.refreshIntervalSeconds = seconds;
            return this;
        }

        public Builder setFetchTimeout(int timeoutMs) {
            this.fetchTimeout = timeoutMs;
            return this;
        }

        public Builder setSplashOrientation(int orientation) {
            this.splashOrientation = orientation;
            return this;
        }

        public AdParams build() {
            return new AdParams(this);
        }
    }
}
