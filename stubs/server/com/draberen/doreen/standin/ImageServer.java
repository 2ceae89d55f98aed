/*
 * Part of the content server stand-in: every image the app asks for, made on request as a plain
 * PNG at the size its path names (images/W/H/.., gallery/W/H/.., product/W/H/N/.. and so on; 64 by
 * 64 where the path names none), in one colour taken from the image's own name.
 */
package com.draberen.doreen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

class ImageServer implements HttpHandler {

	private static final List<String> IMAGE_FOLDERS = Arrays.asList("images", "icons", "gallery", "product",
			"productcategory", "branchimage", "advertisement", "assets", "shopimages");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().substring(1).split("/");
		if (parts.length < 2 || !IMAGE_FOLDERS.contains(parts[0])) {
			StandInServer.send(exchange, 404, "text/plain", "Not found");
			return;
		}
		int width = 64;
		int height = 64;
		for (int index = 1; index + 1 < parts.length; index++) {
			if (parts[index].matches("\\d+") && parts[index + 1].matches("\\d+")) {
				// 0/0 means no size was asked for
				if (Integer.parseInt(parts[index]) > 0 && Integer.parseInt(parts[index + 1]) > 0) {
					width = Math.min(1000, Integer.parseInt(parts[index]));
					height = Math.min(1000, Integer.parseInt(parts[index + 1]));
				}
				break;
			}
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int colour = 0x404040 | (parts[parts.length - 1].hashCode() & 0xBFBFBF);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		StandInServer.send(exchange, 200, "image/png", out.toByteArray());
	}
}
