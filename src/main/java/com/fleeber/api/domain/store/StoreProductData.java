/*
 * Holds a store product for reading and for editing: name, description, price with currency,
 * category, used flag, ids of media to remove and the media to upload. Every field has a setter,
 * so an instance can be filled by a form or changed after it is received, and media has no getter
 * here, so it is only ever written.
 */
package com.fleeber.api.domain.store;

import com.fleeber.api.domain.media.MediaData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

/**
 * A product sold in the store.
 */
public class StoreProductData implements Serializable {
    private Long id;
    private String name;
    private String description;
    /**
     * BigDecimal keeps the exact amount, but its equals also compares scale, so 2.0 and 2.00 are
     * not equal while compareTo returns 0.
     */
    private BigDecimal price;
    private Currency currency;
    private ProductCategoryData productCategory;
    // Ids of media to delete from the product.
    private List<Long> removeMedias;
    // The kind of media uploaded with the product.
    private MediaData media;
    private boolean used;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public ProductCategoryData getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(ProductCategoryData productCategory) {
        this.productCategory = productCategory;
    }

    /**
     * Null unless it was set or received, so check it before iterating.
     */
    public List<Long> getRemoveMedias() {
        return removeMedias;
    }

    public void setRemoveMedias(List<Long> removeMedias) {
        this.removeMedias = removeMedias;
    }

    public void setMedia(MediaData media) {
        this.media = media;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
