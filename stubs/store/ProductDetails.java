package store;

// Stand-in: a store product as billing.BillingManager reports it (not Play Billing's ProductDetails).
public class ProductDetails {
    public final String productId;
    public final String title;
    public final double price;
    public final String currencyCode;
    public final String formattedPrice;

    public ProductDetails(String productId, String title, double price, String currencyCode, String formattedPrice) {
        this.productId = productId;
        this.title = title;
        this.price = price;
        this.currencyCode = currencyCode;
        this.formattedPrice = formattedPrice;
    }
}
