package ru.melvoro.BAFed.Components;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import ru.melvoro.BAFed.Types.Picnum;

/**
 * The 256 colours tiles are drawn with. Every tile turned into an image, or an image into a tile,
 * goes through toImage and toPicnum.
 */
public class BAFPalette {

	/**
	 * Photoshop: 256 x (R, G, B) bytes, 0..255 each.
	 */
	public enum Format { Photoshop }

	private final int[] rgb = new int[256];

	public BAFPalette()
	{
		// A grey ramp until a palette loads: index i is (i, i, i), so 0x80 is 0x808080.
		for(int i = 0; i < 256; i++)
			rgb[i] = i * 0x010101;
	}

	/**
	 * Reads 768 bytes and closes the stream. False, with the colours unchanged, when the stream
	 * is null, unreadable or shorter.
	 */
	public boolean load(InputStream in, Format format)
	{
		if(in == null) return false;
		try (InputStream is = in) {
			byte[] buf = is.readNBytes(768);
			if(buf.length < 768) return false;
			for(int i = 0; i < 256; i++)
				rgb[i] = (buf[3 * i] & 0xff) << 16 | (buf[3 * i + 1] & 0xff) << 8 | (buf[3 * i + 2] & 0xff);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void save(File file, Format format) throws IOException
	{
		byte[] buf = new byte[768];
		for(int i = 0; i < 256; i++) {
			// The cast keeps the low 8 bits of each channel.
			buf[3 * i] = (byte) (rgb[i] >> 16);
			buf[3 * i + 1] = (byte) (rgb[i] >> 8);
			buf[3 * i + 2] = (byte) rgb[i];
		}
		Files.write(file.toPath(), buf);
	}

	public int getRGB(int index)
	{
		// Masked so a signed tile byte maps to 0..255, -128 to 128.
		return rgb[index & 0xff];
	}

	/**
	 * The index of the palette colour nearest to a colour.
	 */
	public int getIndex(int color)
	{
		int best = 0, bestDist = Integer.MAX_VALUE;
		// Stops at an exact match (distance 0); on a tie the lower index wins.
		for(int i = 0; i < 256 && bestDist > 0; i++) {
			int dr = (rgb[i] >> 16 & 0xff) - (color >> 16 & 0xff);
			int dg = (rgb[i] >> 8 & 0xff) - (color >> 8 & 0xff);
			int db = (rgb[i] & 0xff) - (color & 0xff);
			// Squared distance, at most 3 * 255 * 255 = 195075, well inside int.
			int dist = dr * dr + dg * dg + db * db;
			if(dist < bestDist) {
				best = i;
				bestDist = dist;
			}
		}
		return best;
	}

	/**
	 * The tile as an image through the palette; null for a missing or empty tile.
	 */
	public BufferedImage toImage(Picnum pic)
	{
		if(pic == null || !pic.hasData()) return null;
		// Tile data is column-major: in a 4 x 3 tile, pixel (1, 2) is data[1 * 3 + 2] = data[5].
		BufferedImage img = new BufferedImage(pic.width, pic.height, BufferedImage.TYPE_INT_RGB);
		for(int x = 0; x < pic.width; x++)
			for(int y = 0; y < pic.height; y++)
				img.setRGB(x, y, getRGB(pic.data[x * pic.height + y]));
		return img;
	}

	/**
	 * The image as a tile, each pixel the nearest palette colour.
	 */
	public Picnum toPicnum(BufferedImage img)
	{
		Picnum pic = new Picnum();
		pic.width = img.getWidth();
		pic.height = img.getHeight();
		pic.data = new byte[pic.width * pic.height];
		for(int x = 0; x < pic.width; x++)
			for(int y = 0; y < pic.height; y++)
				pic.data[x * pic.height + y] = (byte) getIndex(img.getRGB(x, y));
		return pic;
	}
}
