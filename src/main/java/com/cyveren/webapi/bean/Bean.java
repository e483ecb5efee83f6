package com.cyveren.webapi.bean;

import java.io.Serializable;

/**
 * Base of the beans that the web API's JSON answers are read into; itself, an answer with no
 * content.
 */
public class Bean implements Serializable {
}
