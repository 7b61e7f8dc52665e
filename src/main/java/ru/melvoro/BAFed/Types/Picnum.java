package ru.melvoro.BAFed.Types;

/**
 * One tile: its size, picanm and pixels stored column by column, pixel (x, y) at
 * data[x * height + y], each an index into the palette.
 */
public class Picnum {

	public int width, height, picanm;
	public byte[] data;
	public boolean isChanged;

	public Picnum()
	{
		// Starts as 0x0 with an empty array, not null, so hasData is false from the start.
		this.data = new byte[0];
	}

	public void changed(boolean bool)
	{
		this.isChanged = bool;
	}

	public boolean hasData()
	{
		// Looks at data only. Width and height are not checked.
		return data != null && data.length > 0;
	}

	/**
	 * Leaves an empty 0x0 tile, marked changed.
	 */
	public void clear()
	{
		width = height = picanm = 0;
		data = new byte[0];
		changed(true);
	}

	/**
	 * Takes src's size, picanm and a copy of its pixels; returns this.
	 */
	public Picnum copy(Picnum src)
	{
		width = src.width;
		height = src.height;
		picanm = src.picanm;
		// Cloned so later edits to either tile leave the other alone. Only this tile is marked
		// changed.
		data = src.data.clone();
		changed(true);
		return this;
	}
}
