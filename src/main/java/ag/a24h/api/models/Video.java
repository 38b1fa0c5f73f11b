/*
 * A video with its episodes and images, plus the requests around videos: one video by id, the
 * video filters, all sources, and the sources open to the user. episodes starts as an empty array
 * rather than null. Of these requests, only filters also stores its result, in the static list
 * that Filter.searchVideo reads.
 */
package ag.a24h.api.models;

import ag.common.data.HTTPTransport;
import ag.common.data.ResponseObject;
import ag.common.models.JObject;

public class Video extends JObject {
    public String name;
    public String description;
    public int age;
    public Episode[] episodes = new Episode[0];
    public Image[] images;

    public interface LoaderOne extends ResponseObject.LoaderResult {
        void onLoad(Video video);
    }

    public static class Source extends JObject {
        public String name;

        public interface Loader extends ResponseObject.LoaderResult {
            void onLoad(Source[] sources);
        }
    }

    public String getImage(String type) {
        return Image.find(images, type, null);
    }

    public static void one(long id, LoaderOne loader) {
        // The id goes straight into the path; for example, 42 gives /videos/42.
        HTTPTransport.get("/videos/" + id, Video.class, loader::onLoad, loader);
    }

    /**
     * The video filters, kept for Filter.searchVideo.
     */
    public static void filters(Filter.Loader loader) {
        HTTPTransport.get("/videos/filters", Filter[].class, result -> {
            // Stored before the callback, so Filter.searchVideo already finds these filters while
            // the loader runs.
            Filter.videoFilters = result;
            loader.onLoad(result);
        }, loader);
    }

    public static void sources(Source.Loader loader) {
        HTTPTransport.get("/videos/sources", Source[].class, loader::onLoad, loader);
    }

    /**
     * The sources open to the user.
     */
    public static void userSources(Source.Loader loader) {
        HTTPTransport.get("/users/self/sources", Source[].class, loader::onLoad, loader);
    }
}
