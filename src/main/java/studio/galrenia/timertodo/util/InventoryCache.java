/*
 * Caches purchases and SKU details in maps keyed by SKU, so adding an entry whose SKU already
 * exists replaces the old one. getSkusByType scans the stored purchases and collects the SKUs
 * whose item type equals the given string.
 */
package studio.galrenia.timertodo.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InventoryCache {
    Map<String,SkuDetails> skuDetailsMap = new HashMap<>();
    Map<String,Purchase> purchaseMap = new HashMap<>();

    InventoryCache() {}
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
    /**
     * Returns a new list on each call, empty when nothing matches; its order follows HashMap
     * iteration and is unspecified.
     */
    List<String> getSkusByType(String itemType)
    {
        List<String> skuList = new ArrayList();
        for (Purchase purchase : purchaseMap.values()) {
            if (purchase.getItemType().equals(itemType)) {
                skuList.add(purchase.getSku());
            }
        }

        return skuList;
    }

    void addSkuDetails(SkuDetails skuDetails) {
        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
