// Stand-in for the ad network client library's init configuration.
package com.vivo.mobilead.model;

public class VAdConfig {
    private final String mediaId;
    private final VCustomController customController;

    private VAdConfig(Builder builder) {
        this.mediaId = builder.mediaId;
        this.customController = builder.customController;
    }

    public String getMediaId() {
        return mediaId;
    }

    public static class Builder {
        private String mediaId;
        private VCustomController customController;

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setCustomController(VCustomController controller) {
            this.customController = controller;
            return this;
        }

        public VAdConfig build() {
            return new VAdConfig(this);
        }
    }
}
