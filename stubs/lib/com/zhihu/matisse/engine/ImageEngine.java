package com.zhihu.matisse.engine;

/**
 * Stand-in for Matisse (not served): the image loader Matisse's own gallery would draw its
 * thumbnails with. The stand-in opens the system picker, which draws its own, so nothing is asked
 * of it.
 */
public interface ImageEngine {
}
