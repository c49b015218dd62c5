package com.fleeber.api.domain.store;

import java.io.Serializable;

/**
 * A product category of the store.
 */
public class ProductCategoryData implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    // The category list shows this text.
    @Override
    public String toString() {
        return name;
    }
}
