/*
 * Stand-in for the old JDK's com.sun.image.codec.jpeg.JPEGCodec, which this JDK no longer has:
 * its encoder writes through ImageIO.
 */
package com.sun.image.codec.jpeg;

import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {
	private JPEGCodec() {
	}

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return image -> {
			if (!ImageIO.write(image, "jpg", out)) {
				throw new IOException("No JPEG writer for this image");
			}
		};
	}
}
