package uk.breedrapps.vimeoextractor;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in (stubs/) for the Vimeo extractor library: a video's stream URLs by quality. */
public class VimeoVideo {
    private final Map<String, String> streams = new LinkedHashMap<>();

    public Map<String, String> getStreams() {
        return streams;
    }
}
