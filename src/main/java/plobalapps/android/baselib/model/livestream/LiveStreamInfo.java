package plobalapps.android.baselib.model.livestream;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A live stream, or a section header of the stream list (viewType 0). */
public class LiveStreamInfo {
    private int viewType;
    /** The stream's event id, which its chat goes by. */
    @SerializedName("event_id")
    private String eventId;
    private String name;
    /** "in_progress", "ended" ... */
    private String status;
    /** Seconds since the epoch, as text. */
    private String startTime;
    private long lastModified;
    private List<InfluencerInfo> influencers;

    public LiveStreamInfo() {
    }

    public int getViewType() {
        return viewType;
    }

    public String getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getLastModified() {
        return lastModified;
    }

    public List<InfluencerInfo> getInfluencers() {
        return influencers;
    }

    /** A host of the stream. */
    public static class InfluencerInfo {
        private String name;
        private String designation;

        public String getName() {
            return name;
        }

        public String getDesignation() {
            return designation;
        }
    }
}
