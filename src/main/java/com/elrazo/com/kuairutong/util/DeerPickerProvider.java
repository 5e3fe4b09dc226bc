/*
 * An empty FileProvider subclass; all content-URI behaviour comes from androidx FileProvider.
 */
package com.elrazo.com.kuairutong.util;

import androidx.core.content.FileProvider;

public class DeerPickerProvider extends FileProvider {
}
