/*
 * Keeps two per-tile tables that go with the art archive: a surface byte and a voxel short for
 * each tile, where -1 means no voxel and 0 means no surface. Both are indexed by global tile
 * number, so the public tile methods add the current archive's localtilestart to the art-local
 * index they get. Each table has its own file and changed flag, and every flag update refreshes
 * the main window title. Setting a tile past a table's end grows the table with default values.
 * Saves write raw little-endian entries with no header.
 */
package ru.melvoro.BAFed.Types;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import ru.melvoro.BAFed.BAF;
import ru.melvoro.BAFed.Global;

public class BloodData {

	/**
	 * Null until a file is loaded or a value is set.
	 */
	public ArrayList<Byte> surfaces;
	public ArrayList<Short> voxels;
	public File surfFile, voxFile;
	public final String[] surfNames = 
		{ "None", "Stone", "Metal", "Wood", "Flesh", "Water", "Dirt", "Clay", "Snow", "Ice", "Leaves", "Cloth", "Plant", "Goo", "Lava" };
	protected UserData user;
	
	private boolean isVoxChanged, isSurfChanged;
	
	public BloodData(UserData user)
	{
		this.isVoxChanged = this.isSurfChanged = false;
		
		this.user = user;
	}
	
	public boolean isLoaded()
	{
		if((voxFile == null) && (surfFile == null)) { return false; }
		else return true;
	}
	
	public String getVoxelsName()
	{
		return voxFile != null ? voxFile.getName() : null;
	}
	
	public String getSurfacesName()
	{
		return surfFile != null ? surfFile.getName() : null;
	}
	
	/**
	 * Reports 4096 when no table is loaded.
	 */
	public int getVoxSize()
	{
		return voxels != null ? voxels.size() : 4096;
	}

	public int getSurfSize()
	{
		return surfaces != null ? surfaces.size() : 4096;
	}
	
	public boolean isVoxelsChanged()
	{
		return isVoxChanged;
	}

	public boolean isSurfacesChanged()
	{
		return isSurfChanged;
	}
	
	/**
	 * Sets the flag and refreshes the main window title.
	 */
	public void voxelsChanged(boolean bool)
	{
		this.isVoxChanged = bool;
		BAF.frmBAF.updateTitle();
	}
	
	public void surfacesChanged(boolean bool)
	{
		this.isSurfChanged = bool;
		BAF.frmBAF.updateTitle();
	}
	
	/**
	 * A missing file is ignored. Read errors are printed, and the surfaces, surfFile and the changed
	 * flag are left as they were.
	 */
	public void loadSurfaces(File surfFile)
	{
		if (surfFile.exists())
		{
			try (FileInputStream fis = new FileInputStream(surfFile)) {

				byte[] surfaces = new byte[(int) fis.getChannel().size()];
				
				fis.read(surfaces);
				
				this.surfaces = new ArrayList<Byte>(4096);
				
				for(int i = 0; i < surfaces.length; i++)
				{
					this.surfaces.add(i, surfaces[i]);
				}
				
				surfacesChanged(false);
				this.surfFile = surfFile;
			
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
	/**
	 * Reads the file as little-endian shorts; an odd trailing byte is dropped because the short
	 * view holds length / 2 values. As with surfaces, a missing file is ignored and a read error
	 * leaves the old state.
	 */
	public void loadVoxels(File voxFile)
	{
		if (voxFile.exists())
		{
			try (FileInputStream fis = new FileInputStream(voxFile)) {

				byte[] data = new byte[(int) fis.getChannel().size()];
				fis.read(data);
				
				ShortBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
				short[] voxels = new short[bb.capacity()];
				this.voxels = new ArrayList<Short>(4096);

				bb.get(voxels);
				for(int i = 0; i < voxels.length; i++)
				{
					this.voxels.add(i, voxels[i]);
				}
				
				voxelsChanged(false);
				this.voxFile = voxFile;
			
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
	/**
	 * Writes the first tiles entries, 2 bytes each. tiles must not exceed the list length. With no
	 * list loaded, it is first filled with -1. Returns false when the file could not be written.
	 */
	public boolean saveVoxels(String path, int tiles)
	{
		ByteBuffer bb = ByteBuffer.allocate(2 * tiles);
		bb.order(ByteOrder.LITTLE_ENDIAN);

		if (voxels == null) {
			voxels = new ArrayList<Short>(tiles);
			// increase fills the list to tiles + 1 entries, so every index written below exists.
			increase(voxels, (short) -1, tiles);
		}
		
		for (int i = 0; i < tiles; i++)
		{
			bb.putShort(voxels.get(i));
		}
		
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
			
			out.write(bb.array());
			
			if(voxFile == null)
				voxFile = new File(path);

			voxelsChanged(false);
			System.out.println("Saving complete");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * When Global.SaveQuestion returns false, the table and file are dropped and true is returned;
	 * otherwise nothing changes and false is returned.
	 */
	public boolean closeVoxels()
	{
		if(!Global.SaveQuestion(user, null, Global.SaveVox))
		{
			this.voxels = null;
			this.voxFile = null;
			
			voxelsChanged(false);
			return true;
		}
		return false;
	}

	/**
	 * Writes the first tiles surface bytes, one per tile; as with voxels, a missing table is first
	 * filled with 0, and tiles must not exceed the list length.
	 */
	public boolean saveSurfaces(String path, int tiles)
	{
		ByteBuffer bb = ByteBuffer.allocate(tiles);
		bb.order(ByteOrder.LITTLE_ENDIAN);

		if (surfaces == null) {
			surfaces = new ArrayList<Byte>(tiles);
			increase(surfaces, (byte) 0, tiles);
		}
		
		for (int i = 0; i < tiles; i++)
		{
			bb.put(surfaces.get(i));
		}
		
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
			
			out.write(bb.array());
			
			if(surfFile == null)
				surfFile = new File(path);
			
			surfacesChanged(false);
			System.out.println("Saving complete");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean closeSurfaces()
	{
		if(!Global.SaveQuestion(user, null, Global.SaveSurf))
		{
			this.surfaces = null;
			this.surfFile = null;
			
			surfacesChanged(false);
			return true;
		}
		return false;
	}
	
	/**
	 * Each selected list is written to its own current file at its full length. Returns false when
	 * a file could not be written.
	 */
	public boolean save(int flags)
	{
		boolean saved = true;
		if(voxels != null && (flags & Global.SaveVox) != 0)
		{
			saved = saveVoxels(voxFile.getAbsolutePath(), voxels.size());
		}	

		if(surfaces != null && (flags & Global.SaveSurf) != 0)
		{
			// &= does not short-circuit, so surfaces are still saved after a failed voxel save.
			saved &= saveSurfaces(surfFile.getAbsolutePath(), surfaces.size());
		}
		return saved;
	}

	/**
	 * tile is art-local; for example, tile 3 in an archive starting at 256 sets entry 259, growing
	 * the table if needed.
	 */
	public void setVoxel(int tile, int value) {
		
		tile += user.getArt().localtilestart;

		addVoxel(tile, value);
	}
	
	public void setSurface(int tile, int value) {
		
		tile += user.getArt().localtilestart;

		addSurface(tile, value);
	}
	
	/**
	 * Sets no voxel (-1) and no surface (0). A flag is raised only for a table whose value
	 * actually changes, and a tile past a table's end is skipped because its getter already
	 * returns the default.
	 */
	public void clear(int tile)
	{
		tile += user.getArt().localtilestart;

		if(getVoxel(tile) != -1)
		{
			voxels.set(tile, (short) -1);
			voxelsChanged(true);
		}
		if(getSurface(tile) != 0)
		{
			surfaces.set(tile, (byte) 0);
			surfacesChanged(true);
		}
	}
	
	/**
	 * Removing the entry shifts later tiles down, as a tile deletion does in the archive; a table
	 * shorter than the tile is left alone.
	 */
	public void delete(int tile)
	{
		tile += user.getArt().localtilestart;
		
		if(surfaces != null && tile < surfaces.size()) 
		{
			surfaces.remove(tile);
			surfacesChanged(true);
		}
		if(voxels != null && tile < voxels.size()) 
		{
			voxels.remove(tile);
			voxelsChanged(true);
		}
	}
	
	/**
	 * Inserts a default entry at tile and shifts later entries up; nothing is added when tile is
	 * at or past a table's end.
	 */
	public void insert(int tile)
	{
		tile += user.getArt().localtilestart;
		
		if(surfaces != null && tile < surfaces.size()) 
		{
			surfaces.add(tile, (byte)0);
			surfacesChanged(true);
		}
		if(voxels != null && tile < voxels.size()) 
		{
			voxels.add(tile, (short)-1);
			voxelsChanged(true);
		}
	}
	
	/**
	 * Unloaded tables and tiles past the end read as -1.
	 */
	public short getVoxel(int tile) {
		return voxels != null && tile < voxels.size() ? voxels.get(tile) : (short) -1;
	}

	public byte getSurface(int tile) {
		return surfaces != null && tile < surfaces.size() ? surfaces.get(tile) : 0;
	}
	
	/**
	 * Grows the table with -1 until index tile exists; for example, an empty table and tile 5 end
	 * with 6 entries, indices 0 to 5.
	 */
	protected void addVoxel(int tile, int value) {
		if (voxels == null)
			voxels = new ArrayList<Short>();
		
		if(tile >= voxels.size())
			increase(voxels, (short) -1, tile);
		
		voxels.set(tile, (short) value);
		
		voxelsChanged(true);
	}

	protected void addSurface(int tile, int value) {
		if (surfaces == null)
			surfaces = new ArrayList<Byte>();
		
		if(tile >= surfaces.size())
			increase(surfaces, (byte)0, tile);
		
		surfaces.set(tile, (byte)value);
		
		surfacesChanged(true);
	}
	
	/**
	 * Appends fillValue until the list holds size + 1 entries; a list that is already longer is
	 * left unchanged.
	 */
	protected <T> void increase(ArrayList<T> list, T fillValue, int size)
	{
		list.ensureCapacity(size);

		while(size >= list.size())
		{
			list.add(fillValue);
		}
	}
}
