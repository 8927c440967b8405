/*
 * Subclass of the AndroidX FileProvider that adds no behaviour of its own.
 */
package com.zb.fileprovider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
