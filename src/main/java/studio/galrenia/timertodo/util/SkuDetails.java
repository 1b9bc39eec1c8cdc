package studio.galrenia.timertodo.util;

/**
 * A product's details as InventoryCache keeps them, keyed by SKU.
 */
public class SkuDetails {
    private String sku;

    public String getSku() {
        return sku;
    }
}
