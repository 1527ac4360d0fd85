/*
 * Stand-in for GalleryFinal's FunctionConfig (the photo picker library, not served by any registry
 * reachable here). The stand-in picker always picks one picture, so the values are only kept.
 */
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    private int mutiSelectMaxSize;
    private boolean enablePreview;

    private FunctionConfig(Builder builder) {
        this.mutiSelectMaxSize = builder.mutiSelectMaxSize;
        this.enablePreview = builder.enablePreview;
    }

    public static class Builder {
        private int mutiSelectMaxSize;
        private boolean enablePreview;

        public Builder setMutiSelectMaxSize(int mutiSelectMaxSize) {
            this.mutiSelectMaxSize = mutiSelectMaxSize;
            return this;
        }

        public Builder setEnablePreview(boolean enablePreview) {
            this.enablePreview = enablePreview;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
