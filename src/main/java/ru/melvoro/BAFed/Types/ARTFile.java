/*
 * Holds one tile archive in memory as Picnum objects in art-local order, each with width, height,
 * a flags word (picanm) and pixel bytes. A file is read whole into a little-endian buffer and
 * parsed by load. save writes the same layout back while driving a progress bar. The editing
 * methods insert, delete, clear, copy and paste tiles and raise isChanged, which checkChanges
 * combines with each tile's own flag. Each structural edit resets numtiles to pics.size(), and
 * save recomputes localtileend from it.
 */
package ru.melvoro.BAFed.Types;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import ru.melvoro.BAFed.BAF;
import ru.melvoro.BAFed.Components.BAFSavingBar;

public class ARTFile {
	/**
	 * The top two bits of picanm's low byte (mask 0xc0) select the animation mode; None means both
	 * bits are clear.
	 */
	public enum AnimType
	{
		Oscil(64),
		Forward(128), 
		Backward(192),
		None(0);
		
		private byte bit;
		AnimType(int bit)
		{
			this.bit = (byte) bit;
		}
		
		/**
		 * The constant is stored as a byte, so 192 becomes -64; masking with 0xff gives 192 back.
		 */
		public int getBit()
		{
			return bit & 0xff;
		}
		
		public boolean hasBit(int picanm)
		{
			return ((picanm & 0xc0) == (bit & 0xff));
		}
	}
	/**
	 * The view mode sits in bits 4 to 6 of picanm's highest byte, so hasBit shifts right by 24
	 * before masking with 0x70; for example, picanm 0x20000000 matches View8.
	 */
	public enum ViewType
	{
		Single(0),
		View5(16),
		View8(32),
		Flat(48),
		Voxel(96),
		SpinVoxel(112);
		
		private byte bit;
		ViewType(int bit)
		{
			this.bit = (byte) bit;
		}
		
		public int getBit()
		{
			return bit & 0xff;
		}
		
		public boolean hasBit(int picanm)
		{
			return ((((picanm >> 24) & 0x70) == (bit & 0xff)));
		}
	}
	
	public int artversion, numtiles, localtilestart, localtileend;
	public ArrayList<Picnum> pics;
	private boolean isChanged = false;
	private final String header = "BUILDART";
	public boolean oldformat = false;
	private File file;

	/**
	 * Builds an archive of blank tiles with version 1 and no backing file; tilestart 256 with
	 * numtiles 256 gives localtileend 511.
	 */
	public ARTFile(int tilestart, int numtiles)
	{
		this.artversion = 1;
		this.localtilestart = tilestart;
		this.localtileend = localtilestart + numtiles - 1;
		this.numtiles = numtiles;
		this.pics = new ArrayList<Picnum>(numtiles);
		for(int i = 0; i < numtiles; i++)
		{
			this.pics.add(i, new Picnum());
		}
		this.file = null;
	}
	
	/**
	 * The path is recorded as last opened before the read, so it is kept even if parsing then
	 * throws.
	 */
	public ARTFile(File file) throws Exception
	{
		this.file = file;
		BAF.cfg.lastOpened.setValue(file.getAbsolutePath());

		byte[] buf;
		try (FileInputStream fis = new FileInputStream(file))
		{
			buf = new byte[(int) fis.getChannel().size()];
			fis.read(buf);
		}
		
		load(buf);
	}
	
	/**
	 * Tiles are added by reference, not copied, so a tile edited through either archive changes in
	 * both. oldformat and isChanged keep their defaults, so a later save writes the signature.
	 */
	public ARTFile(ARTFile src, File file)
	{
		this.file = file;
		this.artversion = src.artversion;
		this.localtilestart = src.localtilestart;
		this.localtileend = src.localtileend;
		this.numtiles = src.numtiles;
		this.pics = new ArrayList<Picnum>(numtiles);

		for(int i = 0; i < numtiles; i++)
		{
			this.pics.add(i, src.getPicnum(i));
		}
	}
	
	/**
	 * True when the archive itself was edited or any tile reports a change; the tile scan is
	 * skipped once the archive flag is set.
	 */
	public boolean checkChanges()
	{
		boolean tileChanged = false;
		if(!this.isChanged)
		{
			for(int i = 0; i < numtiles; i++)
			{
				Picnum pic = getPicnum(i);
				if(pic != null && pic.isChanged)
				{
					tileChanged = true;
					break;
				}
			}
		}
		if(this.isChanged || tileChanged) return true;
		else return false;
	}
	
	/**
	 * The signature check uses absolute reads, which leave the position alone; with no match the
	 * position stays 0 and the four ints are read from the start of the buffer. The sizes for all
	 * tiles form one block, then the picanm words, then each tile's width*height pixel bytes in
	 * order.
	 */
	private void load(byte[] buf)
	{
		ByteBuffer bb = ByteBuffer.wrap(buf);
		bb.order(ByteOrder.LITTLE_ENDIAN);

		oldformat = false;
		int h;
		for(h = 0; h < header.length(); h++)
		{
			if(!(header.charAt(h) == bb.get(h)))
			{
				oldformat = true;
				break;
			}
		}
		if(!oldformat)
			bb.position(h);

		artversion = bb.getInt();
		numtiles = bb.getInt();
		localtilestart = bb.getInt();
		localtileend = bb.getInt();
		// The stored count is replaced; for example, start 0 and end 255 give 256 tiles whatever
		// count the file holds.
		numtiles = (localtileend - localtilestart + 1);
		
	    short tilesizx[] = new short[numtiles];
	    short tilesizy[] = new short[numtiles];

	    pics = new ArrayList<Picnum>(numtiles);
	    for(int i = localtilestart; i <= localtileend; i++)
		    tilesizx[i-localtilestart] = bb.getShort();
	    for(int i = localtilestart; i <= localtileend; i++)
		    tilesizy[i-localtilestart] = bb.getShort();
	    for(int i = localtilestart; i <= localtileend; i++)
	    {
	    	pics.add(i-localtilestart, new Picnum());
	    	pics.get(i-localtilestart).picanm = bb.getInt();
	    }
	    
	    for(int i = localtilestart; i <= localtileend; i++)
	    {
	    	int index = i - localtilestart;
	    	int dasiz = tilesizx[index]*tilesizy[index];
	    		
			Picnum pic = pics.get(index);
			pic.data = new byte[dasiz];
			pic.width = tilesizx[index];
			pic.height = tilesizy[index];
		    bb.get(pic.data);
	    }
	    
	    isChanged = false;
	}

	/**
	 * Returns false after printing the error on any exception, and the bar is closed in every
	 * case. Progress runs from 5 to 20 for the tables and from 20 to 100 for the pixels.
	 */
	public boolean save(String path, BAFSavingBar bar)
	{
		bar.open();
		try
		{
			// The size is the optional 8-byte signature, four 4-byte ints, 2+2 size bytes per tile
			// and 4 picanm bytes per tile. The pixels go straight to the stream.
			ByteBuffer bb = ByteBuffer.allocate((oldformat ? 0 : header.length()) + 16 + 4 * numtiles + 4 * numtiles);
			bb.order(ByteOrder.LITTLE_ENDIAN);

			if(!oldformat)
				bb.put(header.getBytes());

			bb.putInt(artversion);
			bb.putInt(numtiles);
			bb.putInt(localtilestart);
			// Recomputed because inserts and deletes change numtiles but not localtileend.
			localtileend = localtilestart + numtiles - 1;
			bb.putInt(localtileend);
			
			for(int i = 0; i < numtiles; i++)
			{
				short out = (getPicnum(i) != null) ? (short) pics.get(i).width : 0;
				bb.putShort(out);
				bar.setProgress(5 + 5 * i / numtiles);
			}
			for(int i = 0; i < numtiles; i++)
			{
				short out = (getPicnum(i) != null) ? (short) pics.get(i).height : 0;
				bb.putShort(out);
				bar.setProgress(10 + 5 * i / numtiles);
			}
			for(int i = 0; i < numtiles; i++)
			{
				int picanm = (getPicnum(i) != null) ? pics.get(i).picanm: 0;
				bb.putInt(picanm);
				bar.setProgress(15 + 5 * i / numtiles);
			}
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path)))
			{
				out.write(bb.array());
				
				for(int i = 0; i < numtiles; i++)
				{
					Picnum pic = getPicnum(i);
					bar.setProgress(20 + 80 * i / numtiles);
					// Only tiles holding data add pixel bytes after the tables.
					if(pic != null && pic.hasData())
						out.write(pic.data);
				}
			}
			// The tiles count as saved only once all of them are written.
			for(Picnum pic : pics)
				pic.changed(false);
			
			// Only an archive with no file takes the save path; an existing file reference is
			// kept.
			if(getFile() == null)
				this.file = new File(path);
			
			this.isChanged = false;
			System.out.println("Saving complete");
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}finally{
			bar.close();
		}
	}
	
	public Picnum getPicnum(int num)
	{
		if(num >= 0 && num < pics.size())
			return pics.get(num);
		
		return null;
	}
	
	public void clearPic(int num)
	{
		Picnum pic = getPicnum(num);
		if(pic != null)
			pic.clear();
	}
	
	public void deletePic(int num)
	{
		Picnum pic = getPicnum(num);
		if(pic == null) return;
		
		pics.remove(pic);
		this.numtiles = pics.size();
		this.isChanged = true;
	}
	
	/**
	 * num must be in 0..size, or ArrayList.add throws; later tiles shift up by one.
	 */
	public void insertBefore(int num)
	{
		pics.add(num, new Picnum());
		this.numtiles = pics.size();
		this.isChanged = true;
	}
	/**
	 * num must be in -1..size-1; the blank tile lands right after num.
	 */
	public void insertAfter(int num)
	{
		pics.add(num + 1, new Picnum());
		this.numtiles = pics.size();
		this.isChanged = true;
	}
	/**
	 * Returns a detached copy, so later edits to the tile do not reach it.
	 */
	public Picnum copyPic(int num)
	{
		Picnum pic = getPicnum(num);
		if(pic == null) return null;
		
		return new Picnum().copy(pic);
	}
	/**
	 * The archive is flagged as changed even when num is out of range and nothing is pasted.
	 */
	public void pastePic(int num, Picnum pic)
	{
		if(pic == null) return;
		
		Picnum dst = getPicnum(num);
		if(dst != null)
		{
			dst.clear();
			dst.copy(pic);
		}
		
		this.isChanged = true;
	}
	/**
	 * The slot stays as a cleared tile, so the tile numbering does not shift.
	 */
	public Picnum cutPic(int num)
	{
		Picnum pic = getPicnum(num);
		if(pic == null) return null;
		
		Picnum out = new Picnum().copy(pic);
		pic.clear();
		this.isChanged = true;
		
		return out;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
}
