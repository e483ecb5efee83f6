package com.cyveren.webapi.bean;

import java.io.Serializable;

/**
 * Base of the beans that the web API's JSON answers are read into.
 */
public abstract class Bean implements Serializable {
}
