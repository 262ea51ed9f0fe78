package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The picker's image engine: the app loads images with Glide (the picker asks nothing of it now).
 */
public class GlideEngine implements ImageEngine {
}
