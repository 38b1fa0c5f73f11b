/*
 * A guide program with its images. The two getters pick an image by type, with or without an
 * aspect ratio, through Image.find, and filters25 loads the program filters.
 */
package ag.a24h.api.models;

import ag.common.data.HTTPTransport;
import ag.common.models.JObject;

public class Program extends JObject {
    public String name;
    public String description;
    public int age;
    public Image[] images;

    public String getImage(String type) {
        return Image.find(images, type, null);
    }

    public String getImageTypeAr(String type, String ar) {
        return Image.find(images, type, ar);
    }

    /**
     * The program filters, kept for Filter.searchParent.
     */
    public static void filters25(Filter.Loader loader) {
        HTTPTransport.get("/programs/filters", Filter[].class, result -> {
            // Stored before the callback, so Filter.searchParent already finds these filters while
            // the loader runs.
            Filter.programFilters = result;
            loader.onLoad(result);
        }, loader);
    }
}
