/*
 * Serializable rating of a product variant: a star count and text content keyed by the same pid,
 * color and model triple that Product uses for identity.
 */
package com.belvilor.android.general_child.market.model;

import java.io.Serializable;

public class ProductGrade implements Serializable {

    public String pid;
    public String model;
    public String color;

    public int star;

    public String content;

    /**
     * Equal when the joined pid&color&model keys match, as in Product.equals; star and content are
     * ignored, and null fields compare as the text "null".
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ProductGrade product = (ProductGrade) o;
        return (pid + "&" + color + "&" + model).equals(product.pid + "&" + product.color + "&" + product.model);
    }

    private static final long serialVersionUID = -1227939717518142102L;
}
