/*
 * One entry of a Video's episodes, with its series value.
 */
package ag.a24h.api.models;

import ag.common.models.JObject;

public class Episode extends JObject {
    public int series;
}
