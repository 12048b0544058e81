/*
 * Supplies product search results to the shared dictionary dialog, searching either all products
 * or only the given ids.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.adapters;

import android.content.Context;

import java.util.List;

import pl.melrito.railsmobile.coreprovider.adapters.DictionaryDialogAdapter;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Product;

/**
 * Dictionary dialog rows for products: name and NHM code. Given product ids limit the search to
 * those products (the products of a panel).
 */
public class ProductDialogAdapter extends DictionaryDialogAdapter<Product> {
    /**
     * When this is null the search covers all products through findProducts; otherwise
     * findProductsByIds limits it to these ids.
     */
    private final String[] productIds;

    public ProductDialogAdapter(Context context) {
        this(context, null);
    }

    public ProductDialogAdapter(Context context, String[] productIds) {
        // The list starts empty and is only filled by the first onSelected call.
        super(context, new Product[0]);
        this.productIds = productIds;
    }

    @Override
    public void onSelected(String value) {
        // The typed text is wrapped as a LIKE pattern, so "wheat" becomes "%wheat%" and matches
        // anywhere in the text; any % or _ that the user types also acts as a wildcard.
        String pattern = "%" + value + "%";
        List<Product> products = productIds == null
                ? DictionaryManager.findProducts(pattern, true)
                : DictionaryManager.findProductsByIds(pattern, productIds);
        items = products.toArray(new Product[products.size()]);
    }

    @Override
    public String getTitle(Product item) {
        return item.getName();
    }

    @Override
    public String getSubtitle(Product item) {
        return item.getNhm();
    }

    @Override
    public String getIdText(Product item) {
        return item.getId();
    }
}
