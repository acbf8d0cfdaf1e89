/*
 * Callbacks through which a product view reports card actions and product clicks, purchases and
 * collects, and reads the listener's current product list.
 */
package unnamed;

import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.market.model.Product;

import java.util.List;

public interface ProductActionListener {

    /**
     * 处理卡片点击
     */
    void onCardAction(CardContent.Card card);

    /**
     * 获取集合中当前的Products
     */
    List<Product> getProducts();

    void onProductClick(Product product);

    void onProductBuy(Product product);

    void onProductCollect(Product product);
}
