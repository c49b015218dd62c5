package com.fleeber.api.domain.provider;

import java.io.Serializable;

/**
 * A provider's client area a profile subscribes to. It travels as the "area" extra to the area
 * screen, which shows its name and picture.
 */
public class ClientArea implements Serializable {
    private Long id;
    private Long providerProfileId;
    private String name;
    private String image;

    public Long getId() {
        return id;
    }

    public Long getProviderProfileId() {
        return providerProfileId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
