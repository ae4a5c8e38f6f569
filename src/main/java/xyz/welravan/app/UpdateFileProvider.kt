/*
 * A FileProvider subclass that adds nothing to its parent.
 */
package xyz.welravan.app

import androidx.core.content.FileProvider

class UpdateFileProvider : FileProvider()
