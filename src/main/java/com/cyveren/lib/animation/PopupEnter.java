/*
 * Empty Animation subclass that adds no behaviour of its own.
 */
package com.cyveren.lib.animation;

import android.view.animation.Animation;

public class PopupEnter extends Animation{
}
