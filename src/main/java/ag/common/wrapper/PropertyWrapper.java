package ag.common.wrapper;

import ag.common.data.HTTPTransport;
import ag.common.tools.GlobalVar;

public class PropertyWrapper extends Wrapper {

    /**
     * Where channel images are served: the "media_domain" setting, by default the API's media
     * path.
     */
    public static String mediaDomain() {
        String domain = GlobalVar.GlobalVars().getPrefStr("media_domain");
        return domain.isEmpty() ? HTTPTransport.getBaseUrl() + "/media/" : domain;
    }
}
