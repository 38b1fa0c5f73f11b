/*
 * An order's id and amount, always in roubles since the currency is fixed to RUB.
 */
package ag.a24h.api.models.sber;

public class OrderInfo {
    public final String order_id;
    public final long amount;
    public final String currency = "RUB";

    public OrderInfo(String order_id, long amount) {
        this.order_id = order_id;
        this.amount = amount;
    }
}
