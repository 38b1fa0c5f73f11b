/*
 * Holds the card's item and the order together as one purchase's parameters.
 */
package ag.a24h.api.models.sber;

public class BuyParameters {
    public final CardInfo card_info;
    public final OrderInfo order_info;

    public BuyParameters(CardInfo card_info, OrderInfo order_info) {
        this.card_info = card_info;
        this.order_info = order_info;
    }
}
