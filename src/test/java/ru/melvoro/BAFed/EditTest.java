/*
 * Tests the tile-editing operations in Global and how each moves, empties or removes the matching
 * voxel and surface entries. blood(count) writes small VOXEL.DAT and SURFACE.DAT files and
 * attaches them to the shared frame's BloodData. detachBlood clears both change flags and closes
 * both files after each test, so no attached file or pending change reaches the next test.
 */
package ru.melvoro.BAFed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import ru.melvoro.BAFed.Types.ARTFile;
import ru.melvoro.BAFed.Types.BloodData;
import ru.melvoro.BAFed.Types.Picnum;
import ru.melvoro.BAFed.Types.UserData;

public class EditTest {

	/**
	 * Attaches a VOXEL.DAT with voxel 100 + i and a SURFACE.DAT with surface 1 + i for tile i.
	 */
	static BloodData blood(int count) throws Exception
	{
		// Two bytes per voxel entry, one per surface entry; only the first byte of each voxel pair
		// is set, and the tests expect 100 + i, so that byte is read as the low one.
		byte[] vox = new byte[2 * count], surf = new byte[count];
		for(int i = 0; i < count; i++) {
			vox[2 * i] = (byte) (100 + i);
			surf[i] = (byte) (1 + i);
		}
		File voxFile = Started.temp("VOXEL.DAT"), surfFile = Started.temp("SURFACE.DAT");
		Files.write(voxFile.toPath(), vox);
		Files.write(surfFile.toPath(), surf);
		BloodData blood = Started.frame().user.getBloodData();
		blood.loadVoxels(voxFile);
		blood.loadSurfaces(surfFile);
		return blood;
	}

	@After
	public void detachBlood() throws Exception
	{
		BloodData blood = Started.frame().user.getBloodData();
		blood.voxelsChanged(false);
		blood.surfacesChanged(false);
		blood.closeVoxels();
		blood.closeSurfaces();
	}

	@Test
	public void insertedTilesTakeTheirBloodEntries() throws Exception
	{
		UserData user = Started.frame().user;
		ARTFile art = Started.art(4);
		BloodData blood = blood(8);
		user.setCurrent(1);
		// Inserting before tile 1 of 4: a new empty tile takes index 1, the old tile 1 (width 2)
		// moves to 2, and blood entry 1 becomes empty (-1) while 101 and surface 2 move to index
		// 2.
		Global.InsertBeforeChoosed(user);
		assertEquals(5, art.numtiles);
		assertFalse(art.getPicnum(1).hasData());
		assertEquals(2, art.getPicnum(2).width);
		assertEquals(-1, blood.getVoxel(1));
		assertEquals(101, blood.getVoxel(2));
		assertEquals(2, blood.getSurface(2));

		user.setCurrent(2);
		// After the first insert, entry 3 holds 102; inserting after tile 2 puts an empty entry at
		// 3 and moves 102 to 4.
		Global.InsertAfterChoosed(user);
		assertEquals(6, art.numtiles);
		assertFalse(art.getPicnum(3).hasData());
		assertEquals(101, blood.getVoxel(2));
		assertEquals(-1, blood.getVoxel(3));
		assertEquals(102, blood.getVoxel(4));
	}

	@Test
	public void shiftSwapsWithNeighbourButNotPastTheEnds() throws Exception
	{
		UserData user = Started.frame().user;
		ARTFile art = Started.art(3);
		// Tile 0 cannot move left, so width 1 stays at index 0.
		Global.ShiftLeft(user);
		assertEquals(1, art.getPicnum(0).width);
		// Tiles 0 and 1 swap, and the selection follows the moved tile to index 1.
		Global.ShiftRight(user);
		assertEquals(2, art.getPicnum(0).width);
		assertEquals(1, art.getPicnum(1).width);
		assertEquals(1, user.getCurrent());
		assertEquals(1, user.getLast());
		Global.ShiftRight(user);
		// The tile is already last (index 2 of 3), so this shift changes nothing.
		Global.ShiftRight(user);
		assertEquals(1, art.getPicnum(2).width);
		assertEquals(2, user.getCurrent());
	}

	@Test
	public void deleteAndClearTheSelection() throws Exception
	{
		UserData user = Started.frame().user;
		ARTFile art = Started.art(5);
		BloodData blood = blood(8);
		user.setCurrent(1);
		user.setLast(3);
		// Removing tiles 1 to 3 of 5 leaves 2; old tile 4 (width 5, voxel 104) drops to index 1,
		// and both blood tables shrink from 8 to 5.
		Global.DeleteChoosedPics(user);
		assertEquals(2, art.numtiles);
		assertEquals(5, art.getPicnum(1).width);
		assertEquals(104, blood.getVoxel(1));
		assertEquals(5, blood.getVoxSize());
		assertEquals(5, blood.getSurfSize());

		art = Started.art(5);
		blood = blood(8);
		user.setCurrent(1);
		user.setLast(3);
		// Clearing keeps the tile count: each selected tile becomes 0 wide, its voxel -1 and its
		// surface 0, while tile 4 is untouched.
		Global.ClearChoosedPics(user);
		for(int i = 1; i <= 3; i++) {
			assertEquals(0, art.getPicnum(i).width);
			assertEquals(-1, blood.getVoxel(i));
			assertEquals(0, blood.getSurface(i));
		}
		assertEquals(5, art.getPicnum(4).width);
		assertEquals(104, blood.getVoxel(4));
	}

	@Test
	public void resizeScalesNearestNeighbour()
	{
		Picnum pic = new Picnum();
		pic.width = pic.height = 2;
		pic.data = new byte[] { 0, 1, 2, 3 };
		// Columns [0,1] and [2,3] become four columns [0,1],[0,1],[2,3],[2,3]; scaling that to 2 x
		// 1 keeps columns 0 and 2, top row only: {0, 2}.
		Global.ScalePic(pic, 4, 2);
		assertArrayEquals(new byte[] { 0, 1, 0, 1, 2, 3, 2, 3 }, pic.data);
		Global.ScalePic(pic, 2, 1);
		assertArrayEquals(new byte[] { 0, 2 }, pic.data);
	}
}
