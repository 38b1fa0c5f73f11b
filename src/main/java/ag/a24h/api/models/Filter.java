package ag.a24h.api.models;

import ag.common.data.ResponseObject;
import ag.common.models.JObject;

public class Filter extends JObject {
    static Filter[] programFilters = new Filter[0];
    static Filter[] videoFilters = new Filter[0];

    public String name;
    public Filter[] children = new Filter[0];

    public interface Loader extends ResponseObject.LoaderResult {
        void onLoad(Filter[] filters);
    }

    /**
     * The loaded program filter with this id, or the one holding it as a child; null if none.
     */
    public static Filter searchParent(long id) {
        return search(programFilters, id);
    }

    /**
     * The loaded video filter with this id, or the one holding it as a child; null if none.
     */
    public static Filter searchVideo(long id) {
        return search(videoFilters, id);
    }

    private static Filter search(Filter[] filters, long id) {
        for (Filter filter : filters) {
            if (filter.id == id)
                return filter;
            for (Filter child : filter.children)
                if (child.id == id)
                    return filter;
        }
        return null;
    }
}
