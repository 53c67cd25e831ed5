/*
 * Scales an image to exactly the given width and height by drawing it into a new RGB image with
 * bilinear, quality and antialiasing hints. It returns the new image and leaves the source as it
 * was.
 */
package com.zennoza.qwebreader.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class ResizeImageUtil {

	private ResizeImageUtil() {
	}

	/**
	 * Retorna la imagen escalada a width x height, dibujada con interpolacion bilineal y calidad.
	 */
	public static BufferedImage resizeImageWithHint(BufferedImage image, int width, int height) {
		// Width and height are used as given, so the caller must keep the aspect ratio. The result
		// has no alpha channel, and zero or negative sizes make the constructor throw.
		BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = resized.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return resized;
	}
}
