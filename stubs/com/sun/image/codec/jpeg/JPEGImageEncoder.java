/*
 * Stand-in for the old JDK's com.sun.image.codec.jpeg.JPEGImageEncoder, which this JDK no longer
 * has: writes an image as JPEG.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {
	void encode(BufferedImage image) throws IOException;
}
