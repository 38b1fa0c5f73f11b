package ag.a24h.api.models.sber;

import ag.common.wrapper.SberWrapper;

/**
 * What is bought: the app's item at the packet's price, in kopecks.
 */
public class CardInfo {
    public final String service_id = SberWrapper.PAYLIB_SERVICE_ID;
    public final String item_code = SberWrapper.PAYLIB_ITEM_CODE;
    public final String organisation = SberWrapper.PAYLIB_ORGANISATION;
    public final long packet_id;
    public final long price;

    public CardInfo(long packet_id, long price) {
        this.packet_id = packet_id;
        this.price = price;
    }
}
