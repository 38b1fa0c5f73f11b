package ag.a24h.api.models;

import ag.common.models.JObject;

/**
 * One image of a program or video: its type (cover, poster...), aspect ratio and address.
 */
public class Image extends JObject {
    public String type;
    public String ar;
    public String src;

    /**
     * The first image of the type, and of the aspect ratio where one is given; "" if none.
     */
    public static String find(Image[] images, String type, String ar) {
        if (images != null)
            for (Image image : images)
                if (type.equals(image.type) && (ar == null || ar.equals(image.ar)))
                    return image.src;
        return "";
    }
}
