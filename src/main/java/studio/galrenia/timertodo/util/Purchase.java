package studio.galrenia.timertodo.util;

/**
 * A purchase as InventoryCache keeps it: its item type and SKU.
 */
public class Purchase {
    private String itemType;
    private String sku;

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}
