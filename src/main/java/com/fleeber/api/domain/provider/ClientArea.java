package com.fleeber.api.domain.provider;

import java.io.Serializable;

/**
 * A provider's client area a profile subscribes to. It travels as the "area" extra; no field
 * of it is read in the app yet.
 */
public class ClientArea implements Serializable {
}
