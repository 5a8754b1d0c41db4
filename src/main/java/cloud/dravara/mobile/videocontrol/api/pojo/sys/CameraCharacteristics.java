/*
 * Mirrors the nested JSON of the stream info answer with one small class per level, each holding
 * only the field for the next level down. The size is read as
 * getOrign().getMessage().getCodec().getVideo().getWidth(). A level missing from the answer stays
 * null, and a missing width or height stays 0.
 */
package cloud.dravara.mobile.videocontrol.api.pojo.sys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer of stream/info/{devcode}, read by Gson:
 * {"orign":{"message":{"codec":{"video":{"width":W,"height":H}}}}}. Only the source video size
 * is read.
 */
public class CameraCharacteristics {
    /**
     * The JSON key is spelled orign, and the annotation has to keep that spelling for Gson to
     * match it.
     */
    @Expose
    @SerializedName("orign")
    private Orign orign;

    public Orign getOrign() {
        return orign;
    }

    public static class Orign {
        @Expose
        @SerializedName("message")
        private Message message;

        public Message getMessage() {
            return message;
        }
    }

    public static class Message {
        @Expose
        @SerializedName("codec")
        private Codec codec;

        public Codec getCodec() {
            return codec;
        }
    }

    public static class Codec {
        @Expose
        @SerializedName("video")
        private Video video;

        public Video getVideo() {
            return video;
        }
    }

    public static class Video {
        @Expose
        @SerializedName("width")
        private int width;
        @Expose
        @SerializedName("height")
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
