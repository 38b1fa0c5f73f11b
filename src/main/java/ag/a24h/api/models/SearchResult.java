package ag.a24h.api.models;

/**
 * One search hit: a program or a video.
 */
public class SearchResult {
    public Program program;
    public Video video;
}
