/*
 * Wraps the id of an invoice as one immutable field.
 */
package ag.a24h.api.models.sber;

public class SberInvoice {
    public final int invoice_id;

    public SberInvoice(int invoice_id) {
        this.invoice_id = invoice_id;
    }
}
