package ag.a24h.api.models;

import ag.common.models.JObject;

/**
 * A content item shown on the home screen's rows.
 */
public class Content extends JObject {
}
